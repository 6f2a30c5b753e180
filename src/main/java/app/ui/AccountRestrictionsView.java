/*
 * Shows the seizure and filing amounts that restrict either one account or all of the current
 * customer's accounts in the master account currency. bind picks which case applies, sums the
 * amounts, writes them with theme colours and hides any row whose total is exactly zero. The close
 * icon is shown only when the caller allows it, and its clicks go to the listener passed in. A tap
 * on the container opens the seizures screen for the account id stored by the latest bind.
 */
package app.ui;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.util.TouchAreaExpander;
import app.util.ThemeUtils;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

public class AccountRestrictionsView implements View.OnClickListener {

    /**
     * Holds -1 until bind stores an id; a container tap before any bind sends -1 as "AccountID".
     */
    private int selectedAccountId = -1;

    /**
     * Receives close-icon clicks; it is attached to the icon in every bind, not in the
     * constructor.
     */
    @NonNull
    private final View.OnClickListener clickListener;
    private ViewGroup container;
    private TextView restrictionLabel;
    private TextView seizureLabel;
    private TextView restrictionAmount;
    private TextView seizureAmount;
    private View closeIcon;

    /**
     * Child views are looked up once here, so the container must hold all four amount and label
     * ids and the close icon, or later calls hit null views.
     */
    public AccountRestrictionsView(@NonNull View.OnClickListener clickListener, ViewGroup container) {
        this.clickListener = clickListener;
        this.container = container;

        restrictionLabel = container.findViewById(R.id.label_restriction);
        restrictionAmount = container.findViewById(R.id.restriction_amount);
        seizureLabel = container.findViewById(R.id.label_seizure_filing);
        seizureAmount = container.findViewById(R.id.seizure_filing_amount);

        closeIcon = container.findViewById(R.id.icon_close);
        container.setOnClickListener(this);
    }

    /**
     * Only the close icon is the transition target. INVISIBLE rather than GONE keeps its layout
     * space, so nearby views do not move when it toggles.
     */
    private void setDetailsVisible(boolean visibility) {
        final Transition transition = new androidx.transition.ChangeBounds().addTarget(closeIcon);
        TransitionManager.beginDelayedTransition(container, transition);

        closeIcon.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        closeIcon.setEnabled(visibility);
    }

    public void bind(int accountId, ClientProfile customerInfo, boolean isAllowed) {
        setDetailsVisible(isAllowed);

        selectedAccountId = accountId;
        String customerId = AccountUtils.getCurrentCustomerId();
        String currencyISO;
        double seizureAmt;
        double filingAmt;
        @StringRes int titleContentId;

        // With no specific account, every account of the customer's group in the master currency
        // is summed into one total per kind.
        if (AccountUtils.isNoAccountId(accountId)) {
            currencyISO = AccountUtils.getCurrentMasterAccountISOCode();
            int[] accountIds = customerInfo.getGroup(customerId).getIdsForCurrency(currencyISO);
            // The float literal widens to 0.0 in the double accumulators.
            seizureAmt = 0f;
            filingAmt = 0f;

            for (int id : accountIds) {
                Account account = customerInfo.getAccountById(id);
                // If the whole-seizure amount is zero, the partial seizure amount counts;
                // otherwise the account's entire current rest counts. Example: A has whole 0 and
                // seizure 100, B has a non-zero whole and rest 250, so the total is 350.
                seizureAmt += account.getSeizureWholeAmount() == 0 ? account.getSeizureAmount() : account.getCurrentRest();
                filingAmt += account.getSeizureFilingAmount();
            }

            titleContentId = R.string.amount_restrictions_of_accounts;
        } else {
            Account account = customerInfo.getAccountById(accountId);
            currencyISO = account.getCurrency().getCode();
            seizureAmt = account.getSeizureWholeAmount() == 0 ? account.getSeizureAmount() : account.getCurrentRest();
            filingAmt = account.getSeizureFilingAmount();
            titleContentId = R.string.amount_restrictions_of_account;
        }

        // Both colours come from restrictionAmount's context and are reused for the two amount
        // rows.
        final int primaryTextColor = ThemeUtils.resolveThemeColor(restrictionAmount.getContext(), R.string.key_primaryTextColor, R.color.primary_text_color);
        final int secondaryTextColor =ThemeUtils.resolveThemeColor(restrictionAmount.getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);

        // The exact comparison hides the row only for a total of exactly 0.0. Any negative or tiny
        // non-zero total is still shown.
        if (seizureAmt != 0d) {
            AmountTextFormatter.setAmountWithDecimalColors(restrictionAmount, seizureAmt, null, currencyISO,primaryTextColor, secondaryTextColor);
            restrictionLabel.setVisibility(View.VISIBLE);
            restrictionAmount.setVisibility(View.VISIBLE);
        } else {
            restrictionLabel.setVisibility(View.GONE);
            restrictionAmount.setVisibility(View.GONE);
        }

        if (filingAmt != 0d) {
            AmountTextFormatter.setAmountWithDecimalColors(seizureAmount, filingAmt, null, currencyISO, primaryTextColor, secondaryTextColor);
            seizureLabel.setVisibility(View.VISIBLE);
            seizureAmount.setVisibility(View.VISIBLE);
        } else {
            seizureLabel.setVisibility(View.GONE);
            seizureAmount.setVisibility(View.GONE);
        }

        // The title switches between the single-account and the plural wording chosen above, and
        // is set even while the label is hidden.
        restrictionLabel.setText(titleContentId);
        closeIcon.setOnClickListener(clickListener);
        // The expansion is applied again on every bind with the same fixed offsets.
        TouchAreaExpander.expandTouchArea(closeIcon, -100, 0, 0, 100);
    }

    @Override
    public void onClick(View v) {
        // v is the container. The target screen gets the stored account id and is told to open its
        // seizures fragment.
        Intent intent = new Intent(v.getContext(), com.valritix.mbcphone.activities.BaseUnrecoverableActivity.class);
        intent.putExtra("AccountID", selectedAccountId);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SEIZURES);
        v.getContext().startActivity(intent);
    }
}
