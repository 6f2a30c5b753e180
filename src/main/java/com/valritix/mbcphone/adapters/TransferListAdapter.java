/*
 * Shows a grouped list of transfer documents: an optional categories block, date headers,
 * currency-transfer rows, cancellation-request rows and a trailing loading row. getItemViewType
 * picks the row type from the position, the loading flag and the item's class or type name, and
 * onCreateViewHolder and onBindViewHolder follow the same numbering. The categories listener and
 * the side margin live in fields and reach rows only when the rows are created.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.viewholders.CurTransferViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.view.NonScrollableListView;
import com.valritix.mbcphone.widget.presenter.GroupedListPresenter;

import java.util.HashMap;
import java.util.List;

import app.account.PaymentFormatUtils;
import app.model.AmountGroup;
import app.model.CountedItem;
import requests.RequestViewHolder;

public class TransferListAdapter extends AbstractMergingGroupAdapter {

    private GroupedListPresenter.ItemSelectListener listener;
    /**
     * Zero until onAttachedToRecyclerView reads page_side_margin.
     */
    private int sideMargin;

    static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;

        DateHeaderViewHolder(View container) {
            super(container);

            dateView = container.findViewById(R.id.date);
        }
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        NonScrollableListView listView;
        GroupedListPresenter  presenter;

        CategoriesViewHolder(final View itemView, final GroupedListPresenter.ItemSelectListener listener) {
            super(itemView);

            listView = (NonScrollableListView) itemView;
            presenter = new GroupedListPresenter(listView);
            presenter.setListener(listener);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        LoadMoreViewHolder(View container) {
            super(container);
        }
    }

    private void applySideMargins(View itemView) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Relies on the view having been inflated with the RecyclerView as parent, which makes its
        // layout params RecyclerView.LayoutParams.
        lp.leftMargin = lp.rightMargin = sideMargin;
    }

    @Override
    protected boolean shouldMerge(String key) {
        return "Items".equals(key);
    }

    public void setListener(GroupedListPresenter.ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the categories block only when there are two or more groups, and this
        // check comes before the loading check.
        if ((data.size() > 1) && (position == 0)) {
            return 3;
        }

        // E.g. if getItemCount() is 4 and loading is true, position 3 is the loading row and
        // getItem is not called for it.
        if (position == getItemCount() - 1 && loading) {
            return 1; // Индикатор загрузки
        }

        Object item = getItem(position);

        if (item instanceof AmountGroup) {
            return 2; // Интервал времени
        }
        else {
            BaseStructure doc = (BaseStructure) item;

            // Only the type name "CurTransfer" gives the currency-transfer row; every other
            // BaseStructure becomes type 0.
            if ("CurTransfer".equals(doc.getTypeName())) { // Валютный перевод
                return 4;
            }

            return 0; // Элемент списка
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        sideMargin = recyclerView.getResources().getDimensionPixelSize(R.dimen.page_side_margin);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            // Type 0 items must be CancellationRequest instances for this cast to hold.
            case 0: // Элемент списка
                ((RequestViewHolder) holder).bind((CancellationRequest) getItem(position));
                break;

            case 2: // Интервал времени
                DateHeaderViewHolder h = (DateHeaderViewHolder) holder;

                AmountGroup dateGrp = (AmountGroup) getItem(position);

                h.dateView.setText(dateGrp.getLabel());
                break;

            case 3: // Категории
                CategoriesViewHolder ch = (CategoriesViewHolder) holder;

                HashMap<String, List<CountedItem>> categoryGroup = (HashMap<String, List<CountedItem>>) getItem(position);

                // The presenter receives the map from category name to counted items.
                ch.presenter.showGroups(categoryGroup);

                break;

            case 4: // Валютный перевод

                CurTransferViewHolder cth = (CurTransferViewHolder) holder;
                CurTransfer curTransfer = (CurTransfer) getItem(position);
                cth.bind(curTransfer);

                // Builds the customer line from the document type title, a spaced dash and the
                // beneficiary name, e.g. title "A" and name "B" give "A - B"; it is set after
                // bind, so it replaces anything bind put in that view.
                String customer = String.format("%s - %s",
                        PaymentFormatUtils.getDocumentTypeTitle(holder.itemView.getContext(), curTransfer.getTypeName()),
                        curTransfer.getStringValue("BenefName"));
                cth.customer.setText(customer);

                break;

            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (i == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_load_more, parent, false);
            LoadMoreViewHolder h = new LoadMoreViewHolder(v);

            return h;
        }

        if (i == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_docs_header_list_item, parent, false);
            return new DateHeaderViewHolder(v);
        }

        if (i == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_docs_count_layout, parent, false);
            // Margins are applied once, when the row is created, so sideMargin must already have
            // been read on attachment.
            applySideMargins(v);
            // The listener is passed at creation, so setListener affects only category holders
            // made afterwards.
            return new CategoriesViewHolder(v, listener);
        }

        if (i == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cur_transfer_list_item, parent, false);
            return new CurTransferViewHolder(v);
        }

        // Any other type, type 0 included, gets the cancellation-request layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellation_request_list_item, parent, false);
        return new RequestViewHolder(v);

    }

}
