/*
 * Looks up each view field of an InvoiceGoodsViewHolder in a row view by its id. If a required
 * view is missing, Butter Knife raises an error that quotes the field name. The two text fields
 * are also checked to be TextViews. unbind does nothing, so the holder keeps its view references.
 */
package com.valritix.mbcphone.widget.fields.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class InvoiceGoodsWidgetRVAdapter$InvoiceGoodsViewHolder_ViewBinding implements Unbinder {
  public InvoiceGoodsWidgetRVAdapter$InvoiceGoodsViewHolder_ViewBinding(InvoiceGoodsWidgetRVAdapter.InvoiceGoodsViewHolder target,
      View source) {
    target.invoiceGoodsLayout = Utils.findRequiredView(source, R.id.invoice_goods_layout, "field 'invoiceGoodsLayout'");
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.invoice_goods_name, "field 'nameTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.invoice_goods_description, "field 'descriptionTextView'", TextView.class);
    target.deleteButtonContainer = Utils.findRequiredView(source, R.id.delete_btn_container, "field 'deleteButtonContainer'");
    target.deleteButton = Utils.findRequiredView(source, R.id.icon_delete, "field 'deleteButton'");
  }

  @Override
  public void unbind() {
  }
}
