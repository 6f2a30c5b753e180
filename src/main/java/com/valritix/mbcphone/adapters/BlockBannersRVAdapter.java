package com.valritix.mbcphone.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.BitmapUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Banner;

import java.util.List;

/**
 * Banner cards of the home screen's banner block: image on the banner's background colour, with a
 * close button. Taps and closes go to the listener with the adapter position.
 */
public class BlockBannersRVAdapter extends RecyclerView.Adapter<BlockBannersRVAdapter.BannerViewHolder> {

    public interface BannerActionListener {
        void onCloseClicked(int position);

        void onItemClicked(int position);
    }

    private final BannerActionListener listener;
    private List<Banner> banners;

    public BlockBannersRVAdapter(BannerActionListener listener) {
        this.listener = listener;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public int getItemCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_banner_item, parent, false);
        return new BannerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        Banner banner = banners.get(position);
        holder.title.setText(banner.getName());
        holder.image.setImageDrawable(BitmapUtils.drawableFromDataUri(banner.getImage()));
        String color = banner.getBackgroundColor();
        if (!TextUtils.isEmpty(color)) {
            holder.itemView.setBackground(new ColorDrawable(Color.parseColor(color.startsWith("#") ? color : "#" + color)));
        } else {
            holder.itemView.setBackground(holder.defaultBackground);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final Drawable defaultBackground;

        BannerViewHolder(View view) {
            super(view);
            defaultBackground = view.getBackground();
            image = view.findViewById(R.id.banner_image);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClicked(getAdapterPosition());
            });
            view.findViewById(R.id.banner_close).setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onCloseClicked(getAdapterPosition());
            });
        }
    }
}
