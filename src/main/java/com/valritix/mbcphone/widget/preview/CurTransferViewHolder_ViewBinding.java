package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

/**
 * Copies every view reference CurTransferViewHolder needs out of the inflated source view. All
 * fields are set in this constructor, so the holder must not use them before the binding exists.
 * Each lookup uses a layout id from the app's R class. Renaming an id in the layout means updating
 * the matching line here. The quoted field name is what the lookup reports for that entry.
 */
public class CurTransferViewHolder_ViewBinding implements Unbinder {
  /**
   * source must be the root that contains every id below. Each call is independent of the others,
   * so the order of the assignments carries no meaning.
   */
  public CurTransferViewHolder_ViewBinding(CurTransferViewHolder target, View source) {
    // Ids and field names differ in style (date_and_number feeds dateAndNumber), so trace a view
    // by its id rather than by its field name.
    target.dateAndNumber = ViewBinder.findRequiredViewAsType(source, R.id.date_and_number, "field 'dateAndNumber'", TextView.class);
    target.status = ViewBinder.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.receiverName = ViewBinder.findRequiredViewAsType(source, R.id.receiverName, "field 'receiverName'", TextView.class);
    target.ground = ViewBinder.findRequiredViewAsType(source, R.id.ground, "field 'ground'", TextView.class);
    target.amount = ViewBinder.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // Bound as Button, so the view under mainActionBtn in the layout has to be a Button or a
    // subclass for the typed lookup.
    target.mainActionBtn = ViewBinder.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
    // Typed only as ViewGroup, so the holder can rely on nothing beyond generic child handling for
    // this container.
    target.actionsContainer = ViewBinder.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    target.payerAccount = ViewBinder.findRequiredViewAsType(source, R.id.payerAccount, "field 'payerAccount'", TextView.class);
    target.payerBankSWIFT = ViewBinder.findRequiredViewAsType(source, R.id.payerBankSWIFT, "field 'payerBankSWIFT'", TextView.class);
    target.payerBankName = ViewBinder.findRequiredViewAsType(source, R.id.payerBankName, "field 'payerBankName'", TextView.class);
    target.labelTransferUrgent = ViewBinder.findRequiredViewAsType(source, R.id.label_transfer_urgent, "field 'labelTransferUrgent'", TextView.class);
    target.transferUrgent = ViewBinder.findRequiredViewAsType(source, R.id.transfer_urgent, "field 'transferUrgent'", TextView.class);
    target.payUntil = ViewBinder.findRequiredViewAsType(source, R.id.payUntil, "field 'payUntil'", TextView.class);
    // This pair, and the notify-about-payment pair below, is looked up without a type. They stay
    // plain View fields, so no cast is made and only View methods are usable on them.
    target.labelCurPayerInfo = ViewBinder.findRequiredView(source, R.id.label_cur_payer_info, "field 'labelCurPayerInfo'");
    target.curPayerInfoContainer = ViewBinder.findRequiredView(source, R.id.cur_payer_info_container, "field 'curPayerInfoContainer'");
    target.payerBEICode = ViewBinder.findRequiredViewAsType(source, R.id.payerBEICode, "field 'payerBEICode'", TextView.class);
    target.payerName = ViewBinder.findRequiredViewAsType(source, R.id.payerName, "field 'payerName'", TextView.class);
    target.payerAddress = ViewBinder.findRequiredViewAsType(source, R.id.payerAddress, "field 'payerAddress'", TextView.class);
    target.payerCity = ViewBinder.findRequiredViewAsType(source, R.id.payerCity, "field 'payerCity'", TextView.class);
    target.payerCountry = ViewBinder.findRequiredViewAsType(source, R.id.payerCountry, "field 'payerCountry'", TextView.class);
    target.crossRateType = ViewBinder.findRequiredViewAsType(source, R.id.crossRateType, "field 'crossRateType'", TextView.class);
    target.labelCrossRate = ViewBinder.findRequiredViewAsType(source, R.id.labelCrossRate, "field 'labelCrossRate'", TextView.class);
    target.crossRate = ViewBinder.findRequiredViewAsType(source, R.id.crossRate, "field 'crossRate'", TextView.class);
    target.labelCurrencyUnit = ViewBinder.findRequiredViewAsType(source, R.id.labelCurrencyUnit, "field 'labelCurrencyUnit'", TextView.class);
    target.currencyUnit = ViewBinder.findRequiredViewAsType(source, R.id.currencyUnit, "field 'currencyUnit'", TextView.class);
    target.labelDocSum = ViewBinder.findRequiredViewAsType(source, R.id.labelDocSum, "field 'labelDocSum'", TextView.class);
    target.docSum = ViewBinder.findRequiredViewAsType(source, R.id.docSum, "field 'docSum'", TextView.class);
    target.benefAccount = ViewBinder.findRequiredViewAsType(source, R.id.benefAccount, "field 'benefAccount'", TextView.class);
    target.benefAddress = ViewBinder.findRequiredViewAsType(source, R.id.benefAddress, "field 'benefAddress'", TextView.class);
    target.benefCity = ViewBinder.findRequiredViewAsType(source, R.id.benefCity, "field 'benefCity'", TextView.class);
    target.benefCountry = ViewBinder.findRequiredViewAsType(source, R.id.benefCountry, "field 'benefCountry'", TextView.class);
    target.benefSWIFTCode = ViewBinder.findRequiredViewAsType(source, R.id.benefSWIFTCode, "field 'benefSWIFTCode'", TextView.class);
    target.benefClearCode = ViewBinder.findRequiredViewAsType(source, R.id.benefClearCode, "field 'benefClearCode'", TextView.class);
    target.benefBankName = ViewBinder.findRequiredViewAsType(source, R.id.benefBankName, "field 'benefBankName'", TextView.class);
    target.benefBankAddress = ViewBinder.findRequiredViewAsType(source, R.id.benefBankAddress, "field 'benefBankAddress'", TextView.class);
    target.benefBankCity = ViewBinder.findRequiredViewAsType(source, R.id.benefBankCity, "field 'benefBankCity'", TextView.class);
    target.benefBankCountry = ViewBinder.findRequiredViewAsType(source, R.id.benefBankCountry, "field 'benefBankCountry'", TextView.class);
    target.intermediaryBankSWIFTCode = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryBankSWIFTCode, "field 'intermediaryBankSWIFTCode'", TextView.class);
    target.intermediaryBankClearCode = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryBankClearCode, "field 'intermediaryBankClearCode'", TextView.class);
    target.intermediaryBankName = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryBankName, "field 'intermediaryBankName'", TextView.class);
    target.benefBankCorrAccount = ViewBinder.findRequiredViewAsType(source, R.id.benefBankCorrAccount, "field 'benefBankCorrAccount'", TextView.class);
    target.intermediaryBankAddress = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryBankAddress, "field 'intermediaryBankAddress'", TextView.class);
    target.intermediaryBankCity = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryBankCity, "field 'intermediaryBankCity'", TextView.class);
    target.intermediaryBankCountry = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryBankCountry, "field 'intermediaryBankCountry'", TextView.class);
    target.detailsOfCharge = ViewBinder.findRequiredViewAsType(source, R.id.detailsOfCharge, "field 'detailsOfCharge'", TextView.class);
    target.labelChargeAccount = ViewBinder.findRequiredViewAsType(source, R.id.labelChargeAccount, "field 'labelChargeAccount'", TextView.class);
    target.chargesAccount = ViewBinder.findRequiredViewAsType(source, R.id.chargesAccount, "field 'chargesAccount'", TextView.class);
    target.labelConvChargesAccount = ViewBinder.findRequiredViewAsType(source, R.id.labelConvChargesAccount, "field 'labelConvChargesAccount'", TextView.class);
    target.convChargesAccount = ViewBinder.findRequiredViewAsType(source, R.id.convChargesAccount, "field 'convChargesAccount'", TextView.class);
    target.taxConfirmPayDoc = ViewBinder.findRequiredViewAsType(source, R.id.taxConfirmPayDoc, "field 'taxConfirmPayDoc'", TextView.class);
    target.intermediaryInfo = ViewBinder.findRequiredViewAsType(source, R.id.intermediaryInfo, "field 'intermediaryInfo'", TextView.class);
    target.labelNotifyAboutPayment = ViewBinder.findRequiredView(source, R.id.label_notify_about_payment, "field 'labelNotifyAboutPayment'");
    target.notifyAboutPaymentContainer = ViewBinder.findRequiredView(source, R.id.notify_about_payment_container, "field 'notifyAboutPaymentContainer'");
    target.labelEmail = ViewBinder.findRequiredViewAsType(source, R.id.labelEmail, "field 'labelEmail'", TextView.class);
    target.email = ViewBinder.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.labelPhone = ViewBinder.findRequiredViewAsType(source, R.id.labelPhone, "field 'labelPhone'", TextView.class);
    target.phone = ViewBinder.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.labelSenderOfficials = ViewBinder.findRequiredViewAsType(source, R.id.labelSenderOfficials, "field 'labelSenderOfficials'", TextView.class);
    target.senderOfficials = ViewBinder.findRequiredViewAsType(source, R.id.senderOfficials, "field 'senderOfficials'", TextView.class);
    target.labelPhoneOfficials = ViewBinder.findRequiredViewAsType(source, R.id.labelPhoneOfficials, "field 'labelPhoneOfficials'", TextView.class);
    target.phoneOfficials = ViewBinder.findRequiredViewAsType(source, R.id.phoneOfficials, "field 'phoneOfficials'", TextView.class);
    // Unlike actionsContainer, this container is typed as LinearLayout, so deals_container must be
    // a LinearLayout or a subclass.
    target.dealsContainer = ViewBinder.findRequiredViewAsType(source, R.id.deals_container, "field 'dealsContainer'", LinearLayout.class);
  }
}
