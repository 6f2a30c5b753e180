/*
 * Renders one dictionary entry into a row container, choosing the layout by the dictionary name
 * the DictionaryCatalog reports. Four named dictionaries get dedicated layouts, and every other
 * dictionary falls back to one text view per field from the catalog's non-zero field list. Each
 * bind first empties the container, so a reused row holds only the newest entry. Account rows also
 * read the foreground client profile and a server functionality setting to decide whether balance,
 * alert icon and corporate card count are shown.
 */
package app.ui2;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.model.DictionaryCatalog;
import app.util.ThemeUtils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.CustomDictionary;
import com.valritix.mbcphone.structures.DictionaryField;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.IncomeType;
import com.valritix.mbcphone.structures.PayUrgentType;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.view.TextViewMasked;

import java.util.HashMap;

public class DictionaryViewBinder {
    private DictionaryCatalog dictionaryProvider;

    public DictionaryViewBinder(DictionaryCatalog dictionaryProvider) {
        this.dictionaryProvider = dictionaryProvider;
    }

    private void bindAccount(ViewGroup container, BaseDictionaryData item) {
        container.removeAllViews();
        CustomDictionary customDic = (CustomDictionary) item;
        // The entry's value holds the account id as a decimal string; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int accountId = Integer.valueOf(customDic.getValue());
        View view;

        // The special no-account id stands for all accounts and gets its own layout, with none of
        // the per-account extras filled in.
        if (AccountUtils.isNoAccountId(accountId)) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.dictionary_all_accounts_list_item, container, false);
        } else {
            // The account is looked up by id in the foreground client profile, so it must be
            // present there.
            Account account = MBSClient.getInstance().getForegroundState().getClientProfile().getAccountById(accountId);
            // The alert shows when either a seizure amount or a seizure filing amount is recorded.
            // For example, amounts 0.0 and 0 give no alert, while a filing amount of 2 gives one.
            boolean hasAlert = Double.compare(account.getSeizureAmount(), 0.0) != 0 || account.getSeizureFilingAmount() != 0;
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.dictionary_accounts_list_item, container, false);
            ((TextView) view.findViewById(R.id.account)).setText(customDic.getDescription());
            TextView textCorpCardNum = view.findViewById(R.id.label_corp_card_count);
            TextView textBalance = view.findViewById(R.id.balance);
            ImageView iconAlert = view.findViewById(R.id.icon_alert);
            // Without the account balance setting, all three extras are hidden. Otherwise the card count is only
            // made visible when positive and is not hidden for zero, so it keeps the layout's own
            // visibility.
            if ("1".equals(MBSClient.getInstance().getAppServices().getFunctionalitySettings().getSetting("PaymentOrder",
                    FunctionalitySettings.SettingKey.PAYMENT_ORDER_SHOW_ACCOUNT_BALANCE.toString()))) {
                // Theme colors, with resource colors as fallback, are passed to the formatter for
                // the amount's two color parts.
                int primaryTextColor = ThemeUtils.resolveThemeColor(container.getContext(), R.string.key_primaryTextColor, R.color.primary_text_color);
                int secondaryTextColor = ThemeUtils.resolveThemeColor(container.getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);
                AmountTextFormatter.setAmountWithDecimalColors(
                        textBalance,
                        account.getCurrentRest(), null, account.getCurrency().getCode(),
                        primaryTextColor, secondaryTextColor
                );
                iconAlert.setVisibility(hasAlert ? View.VISIBLE : View.GONE);

                if (account.getCorpCardCount() > 0) {
                    textCorpCardNum.setText(container.getContext().getString(R.string.x_mark_count_template, account.getCorpCardCount()));
                    textCorpCardNum.setVisibility(View.VISIBLE);
                }
            } else {
                textCorpCardNum.setVisibility(View.GONE);
                textBalance.setVisibility(View.GONE);
                iconAlert.setVisibility(View.GONE);
            }
        }
        container.addView(view);
    }

    private void bindIncomeType(ViewGroup container, BaseDictionaryData item) {
        container.removeAllViews();
        // Inflated with no parent, so the layout root's layout_ attributes are ignored and the
        // container applies its default layout params on addView.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.dictionary_incometype_list_item, null);
        TextView code = view.findViewById(R.id.code);
        IncomeType type = (IncomeType) item;
        code.setText(type.getCode());
        ((TextView) view.findViewById(R.id.description)).setText(type.getDescription());
        container.addView(view);
    }

    private void bindFields(ViewGroup container, BaseDictionaryData item) {
        container.removeAllViews();
        // Field values keyed by field name for the catalog's non-zero fields; the loop walks that
        // same list in order.
        HashMap<String, String> fields = item.buildFieldMap(dictionaryProvider.getNonZeroFields());
        int nonZeroFields = dictionaryProvider.getNonZeroFields().size();
        for (int i = 0; i < nonZeroFields; i++) {
            DictionaryField field = dictionaryProvider.getNonZeroFields().get(i);
            // Empty fields are skipped for ordinary entries, but a CustomDictionary entry gets a
            // view for every field, even an empty one.
            if (!TextUtils.isEmpty(fields.get(field.getFieldName())) || (item instanceof CustomDictionary)) {
                TextViewMasked fieldView = (TextViewMasked) LayoutInflater.from(container.getContext()).inflate(R.layout.dictionary_list_field, container, false);
                // Title styling goes by list position, not by shown order: if field 0 is empty and
                // skipped, no view in the row is styled as a title.
                if (i == 0) {
                    fieldView.setTextAppearance(container.getContext(), R.style.textBase_Title);
                    fieldView.setTextColor(ThemeUtils.resolveThemeColor(container.getContext(), R.string.key_primaryTextColor, R.color.primary_text_color));
                }
                fieldView.setDataType(field.getType());
                fieldView.setTextMasked(fields.get(field.getFieldName()));
                // A flagged custom entry shows a check icon at the end of each of its field views;
                // otherwise any drawables the layout itself defines are cleared.
                if ((item instanceof CustomDictionary) && ((CustomDictionary) item).isFlag()) {
                    fieldView.setCompoundDrawablesWithIntrinsicBounds(null, null, ThemeUtils.loadIconDrawable(fieldView.getContext(), R.drawable.ic_rounded_check), null);
                } else {
                    fieldView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                container.addView(fieldView);
            }
        }
    }

    private void bindPayUrgentType(ViewGroup container, BaseDictionaryData item) {
        container.removeAllViews();
        // Same code-and-description pattern as income types, with no parent at inflation.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.dictionary_payurgenttype_list_item, null);
        TextView code = view.findViewById(R.id.code);
        PayUrgentType type = (PayUrgentType) item;
        code.setText(type.getCode());
        ((TextView) view.findViewById(R.id.description)).setText(type.getDescription());
        container.addView(view);
    }

    private void bindRemoteCorresp(ViewGroup container, BaseDictionaryData item) {
        container.removeAllViews();
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.dictionary_remotecorresp_list_item, null);
        TextView name = view.findViewById(R.id.name);
        RemoteCorresp corresp = (RemoteCorresp) item;
        name.setText(corresp.getNameShort());
        ((TextView) view.findViewById(R.id.account)).setText(corresp.getAccountNumber());
        container.addView(view);
    }

    /**
     * The dictionary name must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public void bind(ViewGroup container, BaseDictionaryData item) {
        String dictionaryName = dictionaryProvider.getDictionaryName();
        switch (dictionaryName) {
            case "RemoteCorresp":
                bindRemoteCorresp(container, item);
                return;
            case "Account":
                bindAccount(container, item);
                return;
            case "IncomeType":
                bindIncomeType(container, item);
                return;
            case "PayUrgentType":
                bindPayUrgentType(container, item);
                return;
            // Any unlisted name is rendered field by field from the catalog's field list.
            default:
                bindFields(container, item);
                return;
        }
    }
}
