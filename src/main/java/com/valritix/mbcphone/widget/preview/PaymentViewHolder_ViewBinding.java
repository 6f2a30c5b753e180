/*
 * Wires the payment preview layout to a PaymentViewHolder: the constructor looks up each view by
 * resource id under source and stores it in the matching field of target, so the holder's fields
 * are filled before its own code reads them. Every lookup is required and type-checked; a missing
 * id, or a view of another class, stops construction with an exception whose message carries the
 * field description passed as the third argument. unbind does no work, so the target keeps its
 * view references afterwards.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

/**
 * Every field is written directly on target, so PaymentViewHolder must keep these fields visible
 * within this package and declared with a type that accepts the class given in each lookup
 * (TextView, Button or ViewGroup).
 */
public class PaymentViewHolder_ViewBinding implements Unbinder {
  /**
   * source is the inflated root to search; each id is resolved inside its view hierarchy, and
   * target never receives a reference to source itself.
   */
  public PaymentViewHolder_ViewBinding(PaymentViewHolder target, View source) {
    target.dateAndNumber = Utils.findRequiredViewAsType(source, R.id.date_and_number, "field 'dateAndNumber'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.receiverName = Utils.findRequiredViewAsType(source, R.id.receiverName, "field 'receiverName'", TextView.class);
    target.ground = Utils.findRequiredViewAsType(source, R.id.ground, "field 'ground'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // mainActionBtn is the only Button lookup here; if the layout put a view of another class
    // under this id, the type check fails and construction stops.
    target.mainActionBtn = Utils.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
    // actionsContainer is bound as a ViewGroup, so the holder can add or remove child views in it
    // without a cast.
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    target.payerAccount = Utils.findRequiredViewAsType(source, R.id.payerAccount, "field 'payerAccount'", TextView.class);
    target.receiverINN = Utils.findRequiredViewAsType(source, R.id.receiverINN, "field 'receiverINN'", TextView.class);
    target.receiverAccount = Utils.findRequiredViewAsType(source, R.id.receiverAccount, "field 'receiverAccount'", TextView.class);
    target.receiverBIC = Utils.findRequiredViewAsType(source, R.id.receiverBIC, "field 'receiverBIC'", TextView.class);
    target.receiverBankName = Utils.findRequiredViewAsType(source, R.id.receiverBankName, "field 'receiverBankName'", TextView.class);
    target.receiverCorrAccount = Utils.findRequiredViewAsType(source, R.id.receiverCorrAccount, "field 'receiverCorrAccount'", TextView.class);
    // taxRequisites is a ViewGroup wrapping the tax fields bound after it, so that whole block is
    // reachable as one view.
    target.taxRequisites = Utils.findRequiredViewAsType(source, R.id.tax_requisites, "field 'taxRequisites'", ViewGroup.class);
    target.stat1256 = Utils.findRequiredViewAsType(source, R.id.stat1256, "field 'stat1256'", TextView.class);
    target.cbcCode = Utils.findRequiredViewAsType(source, R.id.cbcCode, "field 'cbcCode'", TextView.class);
    target.okatoCode = Utils.findRequiredViewAsType(source, R.id.okatoCode, "field 'okatoCode'", TextView.class);
    target.payGrndParam = Utils.findRequiredViewAsType(source, R.id.payGrndParam, "field 'payGrndParam'", TextView.class);
    // From here the tax-period fields come in pairs: a ViewGroup layout followed by the TextView
    // it holds, for period, month, quarter, half-year, year, date and customs office code.
    target.taxPeriodLayout = Utils.findRequiredViewAsType(source, R.id.tax_period_layout, "field 'taxPeriodLayout'", ViewGroup.class);
    target.taxPeriod = Utils.findRequiredViewAsType(source, R.id.taxPeriod, "field 'taxPeriod'", TextView.class);
    target.taxPeriodMonthLayout = Utils.findRequiredViewAsType(source, R.id.tax_period_month_layout, "field 'taxPeriodMonthLayout'", ViewGroup.class);
    target.taxPeriodMonth = Utils.findRequiredViewAsType(source, R.id.taxPeriodMonth, "field 'taxPeriodMonth'", TextView.class);
    target.taxPeriodQuarterLayout = Utils.findRequiredViewAsType(source, R.id.tax_period_quarter_layout, "field 'taxPeriodQuarterLayout'", ViewGroup.class);
    target.taxPeriodQuarter = Utils.findRequiredViewAsType(source, R.id.taxPeriodQuarter, "field 'taxPeriodQuarter'", TextView.class);
    target.taxPeriodHalfYearLayout = Utils.findRequiredViewAsType(source, R.id.tax_period_half_year_layout, "field 'taxPeriodHalfYearLayout'", ViewGroup.class);
    target.taxPeriodHalfYear = Utils.findRequiredViewAsType(source, R.id.taxPeriodHalfYear, "field 'taxPeriodHalfYear'", TextView.class);
    target.taxPeriodYearLayout = Utils.findRequiredViewAsType(source, R.id.tax_period_year_layout, "field 'taxPeriodYearLayout'", ViewGroup.class);
    target.taxPeriodYear = Utils.findRequiredViewAsType(source, R.id.taxPeriodYear, "field 'taxPeriodYear'", TextView.class);
    target.taxPeriodDateLayout = Utils.findRequiredViewAsType(source, R.id.tax_period_date_layout, "field 'taxPeriodDateLayout'", ViewGroup.class);
    target.taxPeriodDate = Utils.findRequiredViewAsType(source, R.id.taxPeriodDate, "field 'taxPeriodDate'", TextView.class);
    target.customsOfficeCodeLayout = Utils.findRequiredViewAsType(source, R.id.customs_office_code_layout, "field 'customsOfficeCodeLayout'", ViewGroup.class);
    target.customsOfficeCode = Utils.findRequiredViewAsType(source, R.id.customsOfficeCode, "field 'customsOfficeCode'", TextView.class);
    // The last two lookups have no layout of their own; docNumParam and docDateParam are plain
    // TextViews.
    target.docNumParam = Utils.findRequiredViewAsType(source, R.id.docNumParam, "field 'docNumParam'", TextView.class);
    target.docDateParam = Utils.findRequiredViewAsType(source, R.id.docDateParam, "field 'docDateParam'", TextView.class);
  }

  /**
   * Nothing is cleared here, so after unbind the holder still points at the views it was given.
   */
  @Override
  public void unbind() {
  }
}
