/*
 * Connects a CurTransferViewHolder to the views of an already inflated layout. It looks up each
 * resource id under the source view and stores the match in the holder's field of the same name.
 * All the work happens in the constructor, which must run after the layout is inflated and before
 * the holder reads any of those fields. unbind leaves every field in place.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

/**
 * ButterKnife.bind finds this class by adding _ViewBinding to the target's class name and then
 * calls the two-argument constructor. The class name and the constructor signature must stay as
 * they are, or that lookup fails.
 */
public class CurTransferViewHolder_ViewBinding implements Unbinder {
  /**
   * Each lookup searches source and its descendants by id. If the id is absent, the call throws an
   * IllegalStateException whose message quotes the field description. If the view found is of
   * another class, the cast fails with the same description. Lookups run in order, so the first
   * failure stops the constructor and the fields after it stay unset.
   */
  public CurTransferViewHolder_ViewBinding(CurTransferViewHolder target, View source) {
    // The quoted string names the target field, not the resource id, and the ids mix snake_case
    // and camelCase. Renaming a field therefore means changing both the assignment and its
    // description.
    target.dateAndNumber = Utils.findRequiredViewAsType(source, R.id.date_and_number, "field 'dateAndNumber'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.receiverName = Utils.findRequiredViewAsType(source, R.id.receiverName, "field 'receiverName'", TextView.class);
    target.ground = Utils.findRequiredViewAsType(source, R.id.ground, "field 'ground'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // mainActionBtn must be a Button or a subclass of it in the layout, or the typed lookup
    // throws.
    target.mainActionBtn = Utils.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
    // actionsContainer is typed only as ViewGroup, so any container class carrying
    // actions_container is accepted.
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    target.payerAccount = Utils.findRequiredViewAsType(source, R.id.payerAccount, "field 'payerAccount'", TextView.class);
    target.payerBankSWIFT = Utils.findRequiredViewAsType(source, R.id.payerBankSWIFT, "field 'payerBankSWIFT'", TextView.class);
    target.payerBankName = Utils.findRequiredViewAsType(source, R.id.payerBankName, "field 'payerBankName'", TextView.class);
    target.labelTransferUrgent = Utils.findRequiredViewAsType(source, R.id.label_transfer_urgent, "field 'labelTransferUrgent'", TextView.class);
    target.transferUrgent = Utils.findRequiredViewAsType(source, R.id.transfer_urgent, "field 'transferUrgent'", TextView.class);
    target.payUntil = Utils.findRequiredViewAsType(source, R.id.payUntil, "field 'payUntil'", TextView.class);
    // labelCurPayerInfo and curPayerInfoContainer use the untyped lookup, so any View class
    // passes. Only the presence of the id is required.
    target.labelCurPayerInfo = Utils.findRequiredView(source, R.id.label_cur_payer_info, "field 'labelCurPayerInfo'");
    target.curPayerInfoContainer = Utils.findRequiredView(source, R.id.cur_payer_info_container, "field 'curPayerInfoContainer'");
    target.payerBEICode = Utils.findRequiredViewAsType(source, R.id.payerBEICode, "field 'payerBEICode'", TextView.class);
    target.payerName = Utils.findRequiredViewAsType(source, R.id.payerName, "field 'payerName'", TextView.class);
    target.payerAddress = Utils.findRequiredViewAsType(source, R.id.payerAddress, "field 'payerAddress'", TextView.class);
    target.payerCity = Utils.findRequiredViewAsType(source, R.id.payerCity, "field 'payerCity'", TextView.class);
    target.payerCountry = Utils.findRequiredViewAsType(source, R.id.payerCountry, "field 'payerCountry'", TextView.class);
    target.crossRateType = Utils.findRequiredViewAsType(source, R.id.crossRateType, "field 'crossRateType'", TextView.class);
    target.labelCrossRate = Utils.findRequiredViewAsType(source, R.id.labelCrossRate, "field 'labelCrossRate'", TextView.class);
    target.crossRate = Utils.findRequiredViewAsType(source, R.id.crossRate, "field 'crossRate'", TextView.class);
    target.labelCurrencyUnit = Utils.findRequiredViewAsType(source, R.id.labelCurrencyUnit, "field 'labelCurrencyUnit'", TextView.class);
    target.currencyUnit = Utils.findRequiredViewAsType(source, R.id.currencyUnit, "field 'currencyUnit'", TextView.class);
    target.labelDocSum = Utils.findRequiredViewAsType(source, R.id.labelDocSum, "field 'labelDocSum'", TextView.class);
    target.docSum = Utils.findRequiredViewAsType(source, R.id.docSum, "field 'docSum'", TextView.class);
    target.benefAccount = Utils.findRequiredViewAsType(source, R.id.benefAccount, "field 'benefAccount'", TextView.class);
    target.benefAddress = Utils.findRequiredViewAsType(source, R.id.benefAddress, "field 'benefAddress'", TextView.class);
    target.benefCity = Utils.findRequiredViewAsType(source, R.id.benefCity, "field 'benefCity'", TextView.class);
    target.benefCountry = Utils.findRequiredViewAsType(source, R.id.benefCountry, "field 'benefCountry'", TextView.class);
    target.benefSWIFTCode = Utils.findRequiredViewAsType(source, R.id.benefSWIFTCode, "field 'benefSWIFTCode'", TextView.class);
    target.benefClearCode = Utils.findRequiredViewAsType(source, R.id.benefClearCode, "field 'benefClearCode'", TextView.class);
    target.benefBankName = Utils.findRequiredViewAsType(source, R.id.benefBankName, "field 'benefBankName'", TextView.class);
    target.benefBankAddress = Utils.findRequiredViewAsType(source, R.id.benefBankAddress, "field 'benefBankAddress'", TextView.class);
    target.benefBankCity = Utils.findRequiredViewAsType(source, R.id.benefBankCity, "field 'benefBankCity'", TextView.class);
    target.benefBankCountry = Utils.findRequiredViewAsType(source, R.id.benefBankCountry, "field 'benefBankCountry'", TextView.class);
    // The intermediary bank fields are required like the rest, so the layout must contain every
    // one of these ids even if the holder hides them.
    target.intermediaryBankSWIFTCode = Utils.findRequiredViewAsType(source, R.id.intermediaryBankSWIFTCode, "field 'intermediaryBankSWIFTCode'", TextView.class);
    target.intermediaryBankClearCode = Utils.findRequiredViewAsType(source, R.id.intermediaryBankClearCode, "field 'intermediaryBankClearCode'", TextView.class);
    target.intermediaryBankName = Utils.findRequiredViewAsType(source, R.id.intermediaryBankName, "field 'intermediaryBankName'", TextView.class);
    target.benefBankCorrAccount = Utils.findRequiredViewAsType(source, R.id.benefBankCorrAccount, "field 'benefBankCorrAccount'", TextView.class);
    target.intermediaryBankAddress = Utils.findRequiredViewAsType(source, R.id.intermediaryBankAddress, "field 'intermediaryBankAddress'", TextView.class);
    target.intermediaryBankCity = Utils.findRequiredViewAsType(source, R.id.intermediaryBankCity, "field 'intermediaryBankCity'", TextView.class);
    target.intermediaryBankCountry = Utils.findRequiredViewAsType(source, R.id.intermediaryBankCountry, "field 'intermediaryBankCountry'", TextView.class);
    target.detailsOfCharge = Utils.findRequiredViewAsType(source, R.id.detailsOfCharge, "field 'detailsOfCharge'", TextView.class);
    target.labelChargeAccount = Utils.findRequiredViewAsType(source, R.id.labelChargeAccount, "field 'labelChargeAccount'", TextView.class);
    target.chargesAccount = Utils.findRequiredViewAsType(source, R.id.chargesAccount, "field 'chargesAccount'", TextView.class);
    target.labelConvChargesAccount = Utils.findRequiredViewAsType(source, R.id.labelConvChargesAccount, "field 'labelConvChargesAccount'", TextView.class);
    target.convChargesAccount = Utils.findRequiredViewAsType(source, R.id.convChargesAccount, "field 'convChargesAccount'", TextView.class);
    target.taxConfirmPayDoc = Utils.findRequiredViewAsType(source, R.id.taxConfirmPayDoc, "field 'taxConfirmPayDoc'", TextView.class);
    target.intermediaryInfo = Utils.findRequiredViewAsType(source, R.id.intermediaryInfo, "field 'intermediaryInfo'", TextView.class);
    // The notify-about-payment label and container are also fetched untyped, so their view class
    // in the layout is free to change.
    target.labelNotifyAboutPayment = Utils.findRequiredView(source, R.id.label_notify_about_payment, "field 'labelNotifyAboutPayment'");
    target.notifyAboutPaymentContainer = Utils.findRequiredView(source, R.id.notify_about_payment_container, "field 'notifyAboutPaymentContainer'");
    target.labelEmail = Utils.findRequiredViewAsType(source, R.id.labelEmail, "field 'labelEmail'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.labelPhone = Utils.findRequiredViewAsType(source, R.id.labelPhone, "field 'labelPhone'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.labelSenderOfficials = Utils.findRequiredViewAsType(source, R.id.labelSenderOfficials, "field 'labelSenderOfficials'", TextView.class);
    target.senderOfficials = Utils.findRequiredViewAsType(source, R.id.senderOfficials, "field 'senderOfficials'", TextView.class);
    target.labelPhoneOfficials = Utils.findRequiredViewAsType(source, R.id.labelPhoneOfficials, "field 'labelPhoneOfficials'", TextView.class);
    target.phoneOfficials = Utils.findRequiredViewAsType(source, R.id.phoneOfficials, "field 'phoneOfficials'", TextView.class);
    // dealsContainer is cast to LinearLayout, so the deals_container view must be a LinearLayout
    // or a subclass of it.
    target.dealsContainer = Utils.findRequiredViewAsType(source, R.id.deals_container, "field 'dealsContainer'", LinearLayout.class);
  }

  /**
   * unbind does nothing. The fields set by the constructor keep their view references after the
   * call, and calling it again has no effect.
   */
  @Override
  public void unbind() {
  }
}
