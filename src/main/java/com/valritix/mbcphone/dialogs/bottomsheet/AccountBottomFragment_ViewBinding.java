/*
 * Connects each @BindView field of AccountBottomFragment to its view in the inflated layout, for
 * the ButterKnife.bind(this, layout) call in createContentView. Every lookup is optional, so a
 * view missing from the layout leaves its field null instead of failing. Each view that is found
 * is cast to the requested type before it is assigned.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

public class AccountBottomFragment_ViewBinding implements Unbinder {

    /**
     * Runs once per bind call and assigns the target's package-private fields directly.
     */
    public AccountBottomFragment_ViewBinding(AccountBottomFragment target, View source) {
        // Every other field uses the app's R.
        target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The quoted field description is used in the exception message when the found view cannot
        // be cast to the requested class.
        target.corpCardCount = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.label_corp_card_count, "field 'corpCardCount'", TextView.class);
        target.amount = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.amount, "field 'amount'", TextView.class);
        target.iconRestrictions = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.icon_restrictions, "field 'iconRestrictions'", View.class);
        target.labelAvailableBalance = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.label_available_balance, "field 'labelAvailableBalance'", TextView.class);
        target.availableBalance = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.available_balance, "field 'availableBalance'", TextView.class);
        target.labelAccountRestriction = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.label_account_restriction, "field 'labelAccountRestriction'", TextView.class);
        target.accountRestriction = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.account_restriction, "field 'accountRestriction'", TextView.class);
        // itemPayments is requested as a TextView because bindAccountDetails sets its text and
        // compound icon. Most other menu rows are plain Views, since the fragment only sets
        // listeners and visibility on them.
        target.itemPayments = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_payments, "field 'itemPayments'", TextView.class);
        target.itemStatement = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_statement, "field 'itemStatement'", View.class);
        target.itemAnalytics = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_analytics, "field 'itemAnalytics'", View.class);
        target.itemRequisites = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_requisites, "field 'itemRequisites'", View.class);
        target.itemStatementsDistribution = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_statement_distribution, "field 'itemStatementsDistribution'", View.class);
        target.itemEdit = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_edit, "field 'itemEdit'", View.class);
        target.itemCorpCards = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_corp_cards, "field 'itemCorpCards'", View.class);
        target.dividerDocumentFlow = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.divider_document_flow, "field 'dividerDocumentFlow'", View.class);
        target.itemDocumentFlow = Utils.findOptionalViewAsType(source, com.valritix.mbcphone.siab.R.id.item_document_flow, "field 'itemDocumentFlow'", View.class);
    }

  @Override
  public void unbind() {
  }
}
