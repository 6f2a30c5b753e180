/*
 * Connects ContactsFragment's view fields to the inflated contacts layout. The constructor looks
 * up each of the eleven ids under the given root view and casts the result to TextView.
 * Utils.findRequiredViewAsType fails with an error naming the field if a view is missing or has
 * another type, so the layout must contain every id.
 */
package com.valritix.mbcphone.fragments;

import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactsFragment_ViewBinding implements Unbinder {
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    // Only this lookup uses the imported R; the others spell out the same class with its full
    // package name.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.itemCall = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.item_call, "field 'itemCall'", TextView.class);
    target.itemCallback = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.item_callback, "field 'itemCallback'", TextView.class);
    target.itemEmail = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.item_email, "field 'itemEmail'", TextView.class);
    target.itemChat = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.item_chat, "field 'itemChat'", TextView.class);
    target.labelFirstPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.label_first_contact_phone, "field 'labelFirstPhone'", TextView.class);
    target.firstPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.first_contact_phone, "field 'firstPhone'", TextView.class);
    target.labelSecondPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.label_second_contact_phone, "field 'labelSecondPhone'", TextView.class);
    target.secondPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.second_contact_phone, "field 'secondPhone'", TextView.class);
    target.labelBankEmail = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.label_bank_email, "field 'labelBankEmail'", TextView.class);
    target.bankEmail = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.bank_email, "field 'bankEmail'", TextView.class);
  }

  /**
   * Leaves the target's fields set, so they keep their views after unbinding.
   */
  @Override
  public void unbind() {
  }
}
