/*
 * Shows a grouped list of fast-payment documents: an optional categories block at the top, date
 * headers, payment rows with a pick icon, other document rows and a trailing loading row, each
 * chosen by getItemViewType. Data arrives through setData and replaceOrAppendItem, which also pass
 * new or appended payments to an optional SbpPaymentSelector so its selection state stays in step
 * with the list. The icons and the side margin are read in onAttachedToRecyclerView and used later
 * when rows are created and bound.
 */
package com.valritix.mbcphone.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.viewholders.SbpCreateQRCodePetitionViewHolder;
import com.valritix.mbcphone.adapters.viewholders.SbpPaymentViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.view.NonScrollableListView;
import com.valritix.mbcphone.widget.presenter.GroupedListPresenter;

import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.model.AmountGroup;
import pair.NameValuePair;
import app.payment.SbpPaymentSelector;

public class SbpPaymentsAdapter extends AbstractMergingGroupAdapter {

    private GroupedListPresenter.ItemSelectListener listener;
    /**
     * Pixel size of page_side_margin; it stays zero until the adapter is attached.
     */
    private int sideMargin;

    private Drawable checkIcon;
    private Drawable ringIcon;

    /**
     * Optional; every use in this class checks it for null first.
     */
    private SbpPaymentSelector callback;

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

    @Override
    public void setData(List<NameValuePair<String, Object>> data) {
        // A fresh data set deactivates the selector, after the data has been replaced.
        super.setData(data);

        if (callback != null) {
            callback.deactivate();
        }
    }

    @Override
    public void replaceOrAppendItem(int position, Object value) {
        super.replaceOrAppendItem(position, value);

        // Only the last group, at index size - 1, feeds the selector; replacing an earlier group
        // does nothing here.
        if (position == data.size() - 1 && callback != null) {
            // A null or empty page resets the selector's selection-made state before matching
            // runs.
            if ((value == null) || ((value instanceof List) && ((List) value).size() == 0)) {
                callback.resetSelectionMade();
            }

            // Passes the last group's value as it stands after the super call, not the raw value
            // argument.
            callback.selectMatching((List<Object>) data.get(position).value);

            // Eligible payments are added only while the selector is active.
            if (callback.isActive()) {
                callback.addEligible((List<Object>) data.get(position).value);
            }
        }
    }

    private void bindPickIcon(ImageView pickIcon, SbpPayment item) {
        int visibility;

        // The icon stays hidden unless a selector is set, allows selection, is waiting for one and
        // accepts this payment; the null check comes first, so the later calls never run on null.
        boolean hide = callback == null || !callback.isSelectable() || !callback.isPendingSelection()
                || !callback.isEligiblePayment(item);

        if (hide) {
            visibility = View.GONE;
        }
        else {
            // While the selector is active, every shown icon is checked; otherwise only selected
            // payments are checked.
            boolean checked = callback.isActive() || callback.isSelected(item);

            if (checked) {
                pickIcon.setImageDrawable(checkIcon);
            }
            else {
                pickIcon.setImageDrawable(ringIcon);
            }

            visibility = View.VISIBLE;
        }

        // Visibility is set on every path because the holder may have shown the icon for another
        // payment.
        pickIcon.setVisibility(visibility);
    }

    @Override
    protected boolean shouldMerge(String key) {
        return "Items".equals(key);
    }

    public void setListener(GroupedListPresenter.ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setCallback(SbpPaymentSelector callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // With more than one group, position 0 is the categories block, and this check runs before
        // the loading check. With a single group, position 0 is an ordinary row.
        if ((data.size() > 1) && (position == 0)) {
            return 3;
        }

        // E.g. if getItemCount() is 5 and loading is true, position 4 is the loading row and never
        // reaches getItem.
        if (position == getItemCount() - 1 && loading) {
            return 1; // Индикатор загрузки
        }

        Object item = getItem(position);

        if (item instanceof AmountGroup) {
            return 2; // Интервал времени
        }
        else {
            // Any item that is not an AmountGroup must be a BaseStructure for this cast to hold.
            BaseStructure doc = (BaseStructure) item;

            if ("SystemFastPay".equals(doc.getTypeName())
                    || "SystemFastPayBack".equals(doc.getTypeName())) {
                return 4;
            }

            return 0; // Элемент списка
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Resources come from the RecyclerView, so the margin and both icons stay zero or null
        // until the adapter is attached.
        sideMargin = recyclerView.getResources().getDimensionPixelSize(R.dimen.page_side_margin);

        checkIcon = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_item_check);
        ringIcon = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_ring);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            // Type 0 rows are cast to CreateQRCodePetition; getItemViewType only checked that they
            // are a BaseStructure with a type name other than the two fast-payment names.
            case 0: // Элемент списка
                ((SbpCreateQRCodePetitionViewHolder) holder)
                        .bind((CreateQRCodePetition) getItem(position));
                break;

            case 2: // Интервал времени
                DateHeaderViewHolder h = (DateHeaderViewHolder) holder;

                AmountGroup dateGrp = (AmountGroup) getItem(position);

                h.dateView.setText(dateGrp.getLabel());
                break;

            case 3: // Категории
                CategoriesViewHolder ch = (CategoriesViewHolder) holder;

                HashMap<String, Object> categoryGroup = (HashMap<String, Object>) getItem(position);

                ch.presenter.showGroups((HashMap) categoryGroup);

                break;

            case 4: // Платеж СБП
                SbpPaymentViewHolder rh = (SbpPaymentViewHolder) holder;
                SbpPayment sbpPayment = (SbpPayment) getItem(position);
                rh.bind(sbpPayment);

                // Bound after the row itself, so the icon reflects the selector's state at the
                // moment of this bind.
                bindPickIcon(rh.pickIcon, sbpPayment);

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
            // inflate with the RecyclerView as parent gives the view RecyclerView layout params,
            // which the cast in applySideMargins relies on.
            applySideMargins(v);
            // The listener is handed over at creation, so a listener set later reaches only
            // holders created after that.
            return new CategoriesViewHolder(v, listener);
        }

        if (i == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbp_payment_list_item, parent, false);
            return new SbpPaymentViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbp_create_qr_code_petition_list_item, parent, false);
        return new SbpCreateQRCodePetitionViewHolder(v);
    }

    private void applySideMargins(View itemView) {
        // Left and right both get sideMargin; top and bottom keep the values from inflation.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lp.leftMargin = lp.rightMargin = sideMargin;
    }

}
