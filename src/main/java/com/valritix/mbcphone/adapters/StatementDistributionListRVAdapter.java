/*
 * Lists statement e-mail distributions on top of the selectable-list base. Each row shows the
 * address, period label and format label read from the item's metadata, and tapping a row reports
 * its position to an optional listener. Rows of view type 1 get the base load-more holder and are
 * not bound. Removal drops an item from both the selection and the data and tells the RecyclerView
 * about that single position.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ExportFormatLabels;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.StatementDistribution;

import listeners.DownloadListener;

/**
 * Адаптер для списка рассылок выписок на e-mail
 */

public class StatementDistributionListRVAdapter extends SelectableListAdapter<StatementDistribution> {

    /**
     * May be null; row clicks are wired only when it is set.
     */
    private DownloadListener itemClickListener2;

    /**
     * Reads the row position from the ITEM_INDEX tag set in bindStatementDistribution and passes
     * it on.
     */
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemClickListener2.onItemClick((int) v.getTag(R.id.ITEM_INDEX));
        }
    };

    /**
     * Удаляет рассылку из адаптера
     *
     * @param item элемент для удаления
     */
    public void removeDistribution(StatementDistribution item) {
        // The item is removed from the selection even if it is not in data. indexOf uses equals
        // and removes only the first match; a missing item leaves data unchanged and sends no
        // notification.
        selectedItems.remove(item);
        int index = data.indexOf(item);
        if (index >= 0) {
            data.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Возвращает элемент по позиции
     */
    @Override
    public StatementDistribution getItem(int position) {
        // Reads data directly, so a position outside 0 to size minus one throws.
        return data.get(position);
    }

    /**
     * Устанавливает слушатель нажатия на элементы списка
     */
    public void setItemClickListener(DownloadListener itemClickListener) {
        this.itemClickListener2 = itemClickListener;
    }

    private void bindStatementDistribution(RecyclerView.ViewHolder holder, int position) {
        StatementDistributionViewHolder dh = (StatementDistributionViewHolder) holder;

        StatementDistribution distribution = getItem(position);

        // Missing metadata falls back to "", and the period and format codes are mapped to label
        // resources by ExportFormatLabels.
        dh.exportEmail.setText(distribution.getMetaField("ExportEmail").getStringValue(""));

        String periodCode = distribution.getMetaField("ExportPeriodCode").getStringValue("");
        dh.exportPeriod.setText(ExportFormatLabels.getDistributionLabelRes(periodCode));

        String formatCode = distribution.getMetaField("ExportFormatCode").getStringValue("");
        dh.exportFormat.setText(ExportFormatLabels.getFormatLabelRes(formatCode));

        // The click goes on the content layout, not on the whole item view, with the position as
        // its tag.
        if (itemClickListener2 != null) {
            dh.distributionItemLayout.setTag(R.id.ITEM_INDEX, position);
            dh.distributionItemLayout.setOnClickListener(clickListener2);
        }

        // The base adapter's binding runs after the fields are filled, using this holder's content
        // and check views.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            // Type 1 reuses BaseDataAdapter's load-more holder; every other type gets a
            // distribution row.
            case 1:
                view = layoutInflater.inflate(R.layout.list_item_load_more, parent, false);
                return new BaseDataAdapter.LoadMoreViewHolder(view);
            default:
                view = layoutInflater.inflate(R.layout.statement_distributions_list_item, parent, false);
                return new StatementDistributionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The load-more row is skipped because the cast in bindStatementDistribution needs a
        // distribution holder.
        if (getItemViewType(position) != 1) {
            bindStatementDistribution(holder, position);
        }
    }

    /**
     * Exposes the content layout and the delete button through SelectableItemViews.
     */
    static class StatementDistributionViewHolder extends RecyclerView.ViewHolder implements SelectableListAdapter.SelectableItemViews {

        @BindView(R.id.distribution_item_layout)
        public View distributionItemLayout;

        @BindView(R.id.delete_distribution_btn)
        public View deleteDistributionBtn;

        @BindView(R.id.exportEmail)
        TextView exportEmail;

        @BindView(R.id.exportPeriod)
        TextView exportPeriod;

        @BindView(R.id.exportFormat)
        TextView exportFormat;

        StatementDistributionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(StatementDistributionViewHolder.this, itemView);
        }

        /**
         * The row layout is the content view, and the delete button serves as the check view for
         * the base adapter.
         */
        @Override
        public View getContentView() {
            return distributionItemLayout;
        }

        @Override
        public View getCheckView() {
            return deleteDistributionBtn;
        }
    }

}
