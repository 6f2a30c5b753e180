/*
 * Shows a fixed list of service entries, each a title and a type, in a RecyclerView with one row
 * layout. On bind, each row gets its title and an icon chosen by type. Only the SBP type gets a
 * themed icon, loaded with a default drawable.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

/**
 * Адаптер списка сервисов
 */

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ServiceViewHolder> {

    /**
     * Kept as passed, so getItemCount and binding read the list's current contents.
     */
    private List<ServiceItem> services;

    public ServicesAdapter(List<ServiceItem> services) {
        this.services = services;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_list_item, parent, false);
        return new ServiceViewHolder(view);
    }

    /**
     * Returns null for every type but SBP. Setting that null clears any icon a recycled row still
     * shows.
     */
    private Drawable resolveIcon(Context context, ServiceItem serviceItem) {
        Drawable icon;
        switch (serviceItem.getType()) {
            case SBP:
                // Loads the themed SBP icon, with ic_circle_sbp passed as the default.
                icon = ThemeUtils.loadDrawable(context, R.string.key_sbpServiceIcon, R.drawable.ic_circle_sbp);
                break;
            default:
                icon = null;
        }
        return icon;
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        ServiceItem serviceItem = services.get(position);
        holder.title.setText(serviceItem.getTitle());
        holder.image.setImageDrawable(resolveIcon(holder.itemView.getContext(), serviceItem));
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Uses the appcompat image id, matching the lookup in ServiceViewHolder_ViewBinding.
         */
        @BindView(androidx.appcompat.R.id.image)
        public ImageView image;

        @BindView(R.id.title)
        public TextView title;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(ServiceViewHolder.this, itemView);
        }
    }

    /**
     * Holds a service's feature type, which chooses the icon, and its display title. Both are
     * fixed at construction.
     */
    public static class ServiceItem {
        private ClientProfile.SbpFeature type;
        private String title;

        public ServiceItem(ClientProfile.SbpFeature type, String title) {
            this.type = type;
            this.title = title;
        }

        public ClientProfile.SbpFeature getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }
}
