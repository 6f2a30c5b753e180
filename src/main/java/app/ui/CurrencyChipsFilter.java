/*
 * Sums available balances per currency across the given accounts, shows one chip per currency and
 * displays the total for the selected currency. setAccounts resets the selection to the master
 * account currency, recomputes totals, rebuilds the chips and refreshes the amount, in that order.
 * A chip checked by the user updates the amount and notifies the listener. The code RUB is stored
 * as RUR in both the totals and the selection, so the two always match.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IdRes;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import androidx.core.content.ContextCompat;
import app.util.FieldUtils;

import app.ui2.CurrencyCodes;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Фильтр по валюте, который отображается в виде чипов
 */
public class CurrencyChipsFilter  implements ChipGroup.OnCheckedChangeListener {

    /**
     * Интерфейс слушателя
     */
    public interface OnCurrencySelectedListener {

        /**
         * Вызывается при выборе валюты
         * @param currency Код выбранной валюты
         */
        void onCurrencySelected(String currency);
    }

    /**
     * Four colours in checked and unchecked background and stroke order, passed as one set to
     * every chip.
     */
    private static final int[] chipColors = {
            R.color.currencies_list_item_bg_checked_color,
            R.color.currencies_list_item_bg_unchecked_color,
            R.color.currencies_list_item_stroke_checked_color,
            R.color.currencies_list_item_stroke_unchecked_color
    };

    private ChipGroup chipGroup;
    private TextView amountView;
    private String selectedCurrency;
    /**
     * Ordered by CurrencyCodes.CURRENCY_ORDER, so keySet iteration, and with it the chip order,
     * follows that comparator.
     */
    private final Map<String,Double> totals;
    private OnCurrencySelectedListener listener;

    public CurrencyChipsFilter(View container, OnCurrencySelectedListener listener) {
        this.listener = listener;
        chipGroup = container.findViewById(R.id.currencies_chip_group);
        chipGroup.setOnCheckedChangeListener(this);
        amountView = container.findViewById(R.id.amount);
        totals = new TreeMap<String, Double>(CurrencyCodes.CURRENCY_ORDER);
    }

    /**
     * A currency missing from totals is shown as 0.
     */
    private void updateAmount() {
        Double amount = totals.get(selectedCurrency);
        if (amount == null) {
            amount = 0d;
        }

        int primaryTextColor = ContextCompat.getColor(amountView.getContext(), R.color.white);
        int secondaryTextColor = ContextCompat.getColor(amountView.getContext(), R.color.blueGrey);
        AmountTextFormatter.setAmountWithDecimalColors(amountView, amount, null, selectedCurrency,primaryTextColor, secondaryTextColor);
    }

    /**
     * selectedId stays 0 when no chip matches the selection, and check then receives 0.
     */
    private void rebuildChips() {
        chipGroup.removeAllViews();
        int selectedId = 0;

        for (String calculatedCurrency : totals.keySet()) {
            CheckBox chip = FieldUtils.createChip(chipGroup.getContext(), calculatedCurrency, calculatedCurrency, chipColors);
            chipGroup.addView(chip);

            // Only a null selection takes the first currency in comparator order; after the first
            // pass it is set, so later chips never override it.
            if (selectedCurrency == null) {
                selectedCurrency = calculatedCurrency;
            }

            if (calculatedCurrency.equals(selectedCurrency)) {
                selectedId = chip.getId();
            }
        }

        chipGroup.check(selectedId);
    }

    private void accumulateBalances(List<Account> accounts) {
        totals.clear();

        for (Account account : accounts) {
            String currCode = account.getCurrency().getCode();

            // Normalised before summing, so RUB and RUR balances land in one total.
            if ("RUB".equals(currCode)) {
                currCode = "RUR";
            }

            Double total = totals.get(currCode);

            if (total == null) {
                total = 0d;
            }

            // Example: RUB accounts with 100 and 50 and a USD account with 20 give {RUR=150,
            // USD=20}.
            total += account.getAvailableRest();
            totals.put(currCode, total);
        }
    }

    public void setAccounts(List<Account> allAccounts) {
        selectedCurrency = AccountUtils.getCurrentMasterAccountISOCode();
        if ("RUB".equals(selectedCurrency)) {
            selectedCurrency = "RUR";
        }
        accumulateBalances(allAccounts);
        rebuildChips();
        updateAmount();
    }

    public String getSelectedCurrency() {
        return selectedCurrency;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
        // The lookup is null when checkedId is not a child, for example NO_ID after a deselect.
        // The first chip is then checked, which requires at least one chip to exist.
        Chip chip = group.findViewById(checkedId);

        if (chip == null) {
            chip = (Chip) group.getChildAt(0);
            group.check(chip.getId());
        }

        String currCode = chip.getText().toString();

        // Re-checking the current currency, as rebuildChips does, causes no update and no listener
        // call.
        if (currCode.equals(selectedCurrency)) {
            return;
        }

        selectedCurrency = currCode;

        updateAmount();

        // The NO_ID fallback updates the amount but does not notify the listener.
        if (listener != null && checkedId != View.NO_ID) {
            listener.onCurrencySelected(selectedCurrency);
        }
    }
}
