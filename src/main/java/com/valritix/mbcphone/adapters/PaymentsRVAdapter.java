/*
 * Shows payment orders grouped under day headers, with a trailing load-more row while loading, on
 * top of AbstractMergingListAdapter. getItemViewType maps each position to code 0 (payment), 1
 * (load more) or 3 (AmountGroup header), and onCreateViewHolder and onBindViewHolder act on the
 * same codes. Icons and the side margin are loaded in onAttachedToRecyclerView, which must run
 * before rows are created and bound. A PaymentOrderSelector, when set, controls a pick icon on
 * each payment row, receives the new data in setData and is deactivated in clear; a
 * DownloadListener receives row clicks.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.StatusColors;
import app.model.AmountGroup;
import app.payment.PaymentOrderSelector;
import app.util.BitmapUtils;
import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.view.TextViewMasked;

import androidx.core.content.ContextCompat;

import listeners.DownloadListener;

/**
 * Адаптер для списка платежек
 */
public class PaymentsRVAdapter extends AbstractMergingListAdapter<Object> {

    /**
     * Holder for payment rows, type code 0.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.customer)
        TextView customer;
        @BindView(R.id.account)
        TextView account;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.ground)
        TextView ground;
        @BindView(androidx.appcompat.R.id.image)
        ImageView icon;
        @BindView(R.id.amount)
        TextViewMasked amount;
        @BindView(R.id.pick_icon)
        ImageView pickIcon;
        @BindView(R.id.status_indicator)
        ImageView statusIndicator;

        PaymentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for day header rows, type code 3; only the date and the debit total are shown, and
     * credit is always hidden.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.credit)
        TextViewMasked credit;
        @BindView(R.id.debit)
        TextViewMasked debit;
        @BindView(R.id.date)
        TextView date;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row icon loaded through ThemeUtils from the key_paymentItemIcon key and the ic_operation
     * drawable; it stays null until the adapter is attached.
     */
    private Drawable defaultIcon;

    // иконки для пометки элемента
    private Drawable ringIcon;
    /**
     * Shown for a marked order; ringIcon is shown for an unmarked one.
     */
    private Drawable checkIcon;

    // боковые отступы карточки
    private int sideMargin;
    /**
     * Sets equal left and right margins on an inflated card. The cast holds because the view was
     * inflated with the RecyclerView as its parent, which gives it RecyclerView.LayoutParams; the
     * params object is edited in place before the view is attached.
     */
    private void applyMargins(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
        lp.leftMargin = lp.rightMargin = sideMargin;
    }

    /**
     * Controls whether and how orders can be picked; it may be null, and each use copies it into a
     * local first.
     */
    private PaymentOrderSelector selectionCallback;

    public void setSelectionCallback(PaymentOrderSelector pickProcessor) {
        selectionCallback = pickProcessor;
    }

    private DownloadListener clickListener;
    public void setClickListener(DownloadListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Hides the icon unless a selector is set that reports selectable, pending selection and the
     * order as cached. Otherwise it shows the check icon when the selector is active or the order
     * is selected, and the ring icon if not. Example: selectable, pending, cached, inactive and
     * not selected gives a visible ring.
     */
    private void bindPickIcon(ImageView pickIcon, PaymentOrder order, int position) {
        PaymentOrderSelector selectionCallback = this.selectionCallback;
        if ((selectionCallback == null) || // пометка недоступна
                !selectionCallback.isSelectable() ||
                !selectionCallback.isPendingSelection() ||
                !selectionCallback.isCached(order)
            ) {
            pickIcon.setVisibility(View.GONE);
        } else {
            boolean mark = selectionCallback.isActive() || selectionCallback.isSelected(order);
            pickIcon.setImageDrawable(mark ? checkIcon : ringIcon);
            pickIcon.setVisibility(View.VISIBLE);
        }
        // The tag and handler are set even when the icon is hidden, so a tap on the icon once it
        // is shown reaches the pick branch of the handler.
        pickIcon.setTag(R.id.ITEM_INDEX, position);
        pickIcon.setOnClickListener(itemClickHandler);
    }

    @Override
    public void setData(Object data) {
        // super.setData runs first, so an active selector is handed this.data only after the base
        // class has taken the new data.
        super.setData(data);
        PaymentOrderSelector selectionCallback = this.selectionCallback;
        if (selectionCallback != null && selectionCallback.isActive()) {
            // данные обновлены - передать их процессору пометки
            selectionCallback.selectOrders(this.data);
        }
    }

    @Override
    public void clear() {
        // After the base class clears its items, any set selector is deactivated, whether or not
        // it was active.
        super.clear();
        PaymentOrderSelector selectionCallback = this.selectionCallback;
        if (selectionCallback != null) {
            // освободить процессор пометки
            selectionCallback.deactivate();
        }
    }

    @Override
    public int getItemViewType(int position) {
       // While loading, the last position is the load-more row. Example: with 21 items and loading
       // true, position 20 gives 1 without its item being read. AmountGroup items give 3, and any
       // other item, including null, gives 0.
       if ((position == getItemCount() - 1) && loading) {
           return 1;
       }
       Object item = getItem(position);
       if (item instanceof AmountGroup)
           return 3;
       return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        // All four values are read from the RecyclerView's context and resources, so they follow
        // its theme.
        sideMargin = recyclerView.getResources().getDimensionPixelSize(R.dimen.page_side_margin);
        defaultIcon = ThemeUtils.loadDrawable(context, R.string.key_paymentItemIcon, R.drawable.ic_operation);
        checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_item_check);
        ringIcon = ContextCompat.getDrawable(context, R.drawable.ic_ring);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The cast throws if code 0 is given to an item that is neither a PaymentOrder nor
                // null, since getItemViewType gives 0 to every item that is not an AmountGroup.
                PaymentViewHolder viewHolder = (PaymentViewHolder)holder;
                PaymentOrder item = (PaymentOrder)getItem(position);

                // For a null item no text, icon or pick state is set; only the tag and click
                // handler below are applied.
                if (item != null) {
                    String status =  StatusColors.getStatusLabelWithSuffix(item.getStatus(), item.getTypeName());
                    int color = StatusColors.getDocStatusBgColor(holder.itemView.getContext(), item.getStatus());

                    viewHolder.account.setText(AccountUtils.maskMiddle(item.getPayerAccount(), false));
                    viewHolder.customer.setText(item.getReceiver());
                    viewHolder.ground.setText(item.getGround());
                    viewHolder.icon.setImageDrawable(defaultIcon);
                    viewHolder.status.setText(status);

                    // Tints the status indicator's drawable with the background colour
                    // StatusColors gives for the order's status.
                    BitmapUtils.tintDrawable(viewHolder.statusIndicator.getDrawable(), color);

                    String sign = "-"; // платежи показываем со знаком "-"
                    // цвет суммы всегда основного текста
                    AmountTextFormatter.setAmountTextColored(viewHolder.amount, item.getAmount(), sign, Currency.DEFAULT,
                            R.color.primary_text_color);

                    // рисуем значок пометки (если активна)
                    bindPickIcon(viewHolder.pickIcon, item, position);
                }
                // The handler reports a click only if the clicked view's id is item_content, so
                // the id of the payment layout's root decides whether row clicks reach
                // clickListener.
                viewHolder.itemView.setTag(R.id.ITEM_INDEX, position);
                viewHolder.itemView.setOnClickListener(itemClickHandler);
                break;
            case 3:
                AmountGroup dayGroup = (AmountGroup)getItem(position);
                HeaderViewHolder dh = (HeaderViewHolder)holder;
                // getAmountC supplies the debit total; the credit view is never filled and is
                // hidden below.
                Double debit = dayGroup.getAmountC();
                if (debit != null) {
                    // A nonzero total gets a minus sign and zero gets none: 1500.0 gives "-" and
                    // 0.0 gives null. A null total leaves the text unset, and the view is hidden
                    // below.
                    String sign = debit.doubleValue() != 0 ? "-" : null;
                    AmountTextFormatter.setAmountText(dh.debit, dayGroup.getAmountC(), sign, Currency.DEFAULT);
                }
                dh.date.setText(dayGroup.getLabel());
                dh.debit.setVisibility(dayGroup.getAmountC() != null? View.VISIBLE : View.GONE);
                dh.credit.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The null default is never returned, because the default label sits before case 0 and
        // every code reaches one of the cases.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Unknown codes fall through into case 0 and get a payment row.
            default:
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_list_item, parent, false);
                applyMargins(view);
                holder = new PaymentViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false);
                // The load-more row uses BaseDataAdapter's holder and, unlike the other rows, gets
                // no side margins.
                holder = new BaseDataAdapter.LoadMoreViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_header_list_item, parent, false);
                applyMargins(view);
                holder = new HeaderViewHolder(view);
                break;
        }
        return holder;
    }

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is the one stored at bind time on the row view or on the pick icon.
            int position = (int)v.getTag(R.id.ITEM_INDEX);
            int id = v.getId();
            // Dispatches on the clicked view's id: item_content passes the position to
            // clickListener, and pick_icon toggles that order in the selector.
            if (id == R.id.item_content) {
                // нажатие на документ
                DownloadListener listener = clickListener;
                if (listener != null) {
                    listener.onItemClick(position);
                }
            } else if (id == R.id.pick_icon) {
                // нажатие на значок пометки
                PaymentOrderSelector pickCallback = selectionCallback;
                if (pickCallback != null) {
                    // The cast expects the tagged position to still hold a PaymentOrder, as it did
                    // when the pick icon was bound.
                    PaymentOrder order = (PaymentOrder)getItem(position);

                    // Toggles the order in the selector, then notifyItemChanged rebinds this row
                    // so that bindPickIcon redraws the check or ring icon.
                    if (pickCallback.isSelected(order)) {
                        pickCallback.removeOrder(order);
                    } else {
                        pickCallback.addOrder(order);
                    }

                    // обновить view
                    PaymentsRVAdapter.this.notifyItemChanged(position);
                }
            }
        }
    };
}
