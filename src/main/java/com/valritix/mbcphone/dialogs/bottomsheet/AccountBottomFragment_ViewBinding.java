package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import binding.ViewBinder;

import butterknife.R;
import butterknife.Unbinder;

/**
 * Fills AccountBottomFragment's bound fields from the inflated sheet layout. TextView fields use
 * findViewAsType, and plain View fields use findView.
 */
public class AccountBottomFragment_ViewBinding implements Unbinder {

    public AccountBottomFragment_ViewBinding(AccountBottomFragment target, View source) {
        // The imported R here is butterknife's, so title is looked up by butterknife.R.id.title.
        // Every other field uses the app's R.
        target.title = ViewBinder.findViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.corpCardCount = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.label_corp_card_count, "field 'corpCardCount'", TextView.class);
        target.amount = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.amount, "field 'amount'", TextView.class);
        target.iconRestrictions = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.icon_restrictions, "field 'iconRestrictions'");
        target.labelAvailableBalance = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.label_available_balance, "field 'labelAvailableBalance'", TextView.class);
        target.availableBalance = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.available_balance, "field 'availableBalance'", TextView.class);
        target.labelAccountRestriction = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.label_account_restriction, "field 'labelAccountRestriction'", TextView.class);
        target.accountRestriction = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.account_restriction, "field 'accountRestriction'", TextView.class);
        // This field must be a TextView, because bindAccountDetails sets its text and compound
        // drawable.
        target.itemPayments = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.item_payments, "field 'itemPayments'", TextView.class);
        target.itemStatement = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_statement, "field 'itemStatement'");
        target.itemAnalytics = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_analytics, "field 'itemAnalytics'");
        target.itemRequisites = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_requisites, "field 'itemRequisites'");
        target.itemStatementsDistribution = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_statement_distribution, "field 'itemStatementsDistribution'");
        target.itemEdit = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_edit, "field 'itemEdit'");
        target.itemCorpCards = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_corp_cards, "field 'itemCorpCards'");
        target.dividerDocumentFlow = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.divider_document_flow, "field 'dividerDocumentFlow'");
        target.itemDocumentFlow = ViewBinder.findView(source, com.valritix.mbcphone.siab.R.id.item_document_flow, "field 'itemDocumentFlow'");
    }

  @Override
  public void unbind() {
  }
}
