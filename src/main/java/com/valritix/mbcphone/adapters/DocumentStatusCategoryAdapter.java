/*
 * A ListView adapter for document categories. Each item's title serves as a category key: it is
 * turned into a display name and an icon, and shown with a count badge. getItem returns that key
 * rather than the whole item. setCategories only swaps the list, so the caller has to notify the
 * list afterwards.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.PaymentFormatUtils;
import app.model.CountedItem;
import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;

import java.util.List;

public class DocumentStatusCategoryAdapter extends BaseAdapter {

    private List<CountedItem> documents;
    private Context context;

    public DocumentStatusCategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Image id 0 means the category has no icon, and the null drawable then clears any icon left
     * in a reused row.
     */
    private Drawable loadIcon(String category) {
        int imageId = PaymentFormatUtils.getCategoryImage(category);
        return (imageId != 0 ? ThemeUtils.loadIconDrawable(context, imageId) : null);
    }

    @Override
    public String getItem(int position) {
        return documents.get(position).getTitle();
    }

    /**
     * No refresh is triggered here.
     */
    public void setCategories(List<CountedItem> items) {
        documents = items;
    }

    @Override
    public int getCount() {
        // No list yet counts as empty.
        return (documents != null ? documents.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.document_status_category, parent, false);
        }

        if (convertView != null) {
            CountedItem item = documents.get(position);
            // The raw title is shown only after being turned into a display name.
            String categoryName = PaymentFormatUtils.getDocumentCategoryName(context, item.getTitle());

            TextView txtView = convertView.findViewById(R.id.DocumentsCategoryLabel);
            txtView.setText(categoryName);

            txtView = convertView.findViewById(R.id.DocumentsCategoryCount);
            int total = item.getTotal();
            // Zero or less hides the badge, so a reused row never keeps a stale count.
            if (total > 0) {
                txtView.setText(String.valueOf(total));
                txtView.setVisibility(View.VISIBLE);
            } else {
                txtView.setVisibility(View.GONE);
            }

            ImageView imageView = convertView.findViewById(R.id.category_image);

            imageView.setImageDrawable(loadIcon(item.getTitle()));
        }

        return convertView;
    }

}
