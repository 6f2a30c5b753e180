/*
 * Lists invoice goods in a RecyclerView with swipe-to-delete, an optional divider and an add
 * button. Each updateVisibility reloads the model's goods into the adapter, and editing is allowed
 * only while the field is enabled. The add button reports to the FieldsListener. Row actions and
 * removals go to the AttachmentEventListener with the row's adapter position.
 */
package com.valritix.mbcphone.widget.fields;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.adapter.InvoiceGoodsWidgetRVAdapter;

import d2.InvoiceGoodsField;

import app.ui2.SwipeDeleteCallback;

import listeners.AttachmentActionListener;
import listeners.AttachmentEventListener;
import listeners.FieldsListener;

public class InvoiceGoodsFieldView extends BaseFieldView implements View.OnClickListener,
        AttachmentActionListener {

    private RecyclerView itemsView;
    private View addButtonLayout;
    private SwipeDeleteCallback wrapper;
    private AttachmentEventListener callback;
    private DividerDecoration divider;

    public InvoiceGoodsFieldView(Context context, InvoiceGoodsField invoiceFormField,
                                 FieldsListener fieldsListener, AttachmentEventListener callback) {
        super(context, invoiceFormField, fieldsListener);
        // callback is set after the base constructor has already run bindViews and
        // updateVisibility, so it is still null during those calls.
        this.callback = callback;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_invoice_goods;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        TextView labelView = findViewById(R.id.fieldLabel);
        labelView.setText(formField.getCaption());
        // The label is hidden when the caption is empty.
        labelView.setVisibility(TextUtils.isEmpty(formField.getCaption()) ? GONE : VISIBLE);
        addButtonLayout = findViewById(R.id.add_invoice_goods_layout);
        itemsView = findViewById(R.id.invoiceGoodsList);

        InvoiceGoodsWidgetRVAdapter adapter = new InvoiceGoodsWidgetRVAdapter();
        // The adapter reports to this view through both listener setters; click events land in
        // onClick and are told apart by view id.
        adapter.setItemClickListener(this);
        adapter.setClickListener(this);
        itemsView.setAdapter(adapter);
        // The swipe callback wraps the adapter and is attached only once, here; updateVisibility
        // later only toggles it.
        wrapper = new SwipeDeleteCallback(adapter);
        new ItemTouchHelper(wrapper).attachToRecyclerView(itemsView);

        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        wrapper.setSwipeEnabled(formField.isEnabled());
        updateDivider();

        if (itemsView.getAdapter() != null) {
            InvoiceGoodsWidgetRVAdapter ada = (InvoiceGoodsWidgetRVAdapter) itemsView.getAdapter();
            // The adapter is cleared before it is refilled from the model, so repeated calls do
            // not duplicate rows.
            ada.clear();
            ada.setData(((InvoiceGoodsField) formField).getGoods());
        }

        // The add button is shown and clickable only for enabled fields.
        addButtonLayout.setOnClickListener(formField.isEnabled() ? this : null);
        addButtonLayout.setVisibility(formField.isEnabled() ? VISIBLE : GONE);
    }

    private void updateDivider() {
        if (((InvoiceGoodsField) formField).isDividerVisible()) {
            // The divider is created and added at most once, and it is removed and nulled when
            // hidden, so repeated updates never stack decorations.
            if (divider == null) {
                int dividerColor = ThemeUtils.resolveThemeColor(itemsView.getContext(), R.string.key_dividerColor, R.color.lightGreyBlue);
                divider = new DividerDecoration.Builder(itemsView.getContext())
                        .setDivider(R.drawable.divider, dividerColor)
                        .setShowLastDivider(true)
                        .build();
                itemsView.addItemDecoration(divider);
            }
        } else {
            if (divider != null) {
                itemsView.removeItemDecoration(divider);
                divider = null;
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_invoice_goods_layout) {
            // The context must be an Activity. Focus and the keyboard are cleared before the
            // listener is told.
            Keyboard.clearFocusAndHideKeyboard((Activity) view.getContext());
            listener.onClick(this);
        } else {
            if (callback != null) {
                // Any other click comes from a view inside a row, which is mapped to its adapter
                // position. Clicks outside a row, or with NO_POSITION (for example, a row being
                // removed), are ignored.
                View v = itemsView.findContainingItemView(view);
                if (v == null)
                    return;
                int position = itemsView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    callback.onActionButtonClick(this, position);
                }
            }
        }
    }

    @Override
    public void onRemoveItem(int position) {
        if (callback != null) {
            // Removal by position is forwarded to the callback; with no callback, it is dropped.
            callback.onDeleteButtonClick(this, position);
        }
    }

}
