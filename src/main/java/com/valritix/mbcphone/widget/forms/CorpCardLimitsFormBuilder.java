/*
 * Builds the list screen of a corporate card's limits into a RecyclerView. The constructor
 * resolves the display currency from the card's CurrCode and reads the critical-limit percentage
 * setting. buildForm decides whether the user may edit limits. If so, it wires item clicks and the
 * add button to open CorpCardLimitFormActivity with request code 80, and it prepares
 * onChangeItemListener to insert or replace the returned limit in the adapter. setFormView must be
 * called before buildForm. getFormData reads the adapter's live list, including changes applied
 * through the listener.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.StatusColors;
import app.account.ValueParser;
import app.ui2.CurrencyCodes;

import com.valritix.mbcphone.activities.CorpCardLimitFormActivity;
import com.valritix.mbcphone.adapters.CorpCardLimitsRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardLimit;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import core.FormProvider;
import app.interfaces.ItemChangeListener;

public class CorpCardLimitsFormBuilder {

    /**
     * Must be set through setFormView before buildForm or getFormData run.
     */
    private View formView;
    /**
     * Remains null unless buildForm finds that editing is allowed.
     */
    private ItemChangeListener onChangeItemListener;
    private float criticalLimitPercent;
    private Currency currency;
    private ClientProfile bankData;
    private CorpCard card;

    public CorpCardLimitsFormBuilder(ClientProfile bankData, CorpCard card) {
        this.bankData = bankData;
        this.card = card;

        String currencyNumber = CurrencyCodes.getInstance().getNumberByCode(card.getString("CurrCode"));
        // Stays null when the currency code has no number. The numeric code is used as both
        // arguments of Currency.
        currency = currencyNumber != null ? new Currency(currencyNumber, currencyNumber) : null;

        String percent = MBSClient.getInstance().getAppServices().getSettings().getSetting("CorpCard",
                FunctionalitySettings.SettingKey.CRITICAL_LIMIT_PERCENT.toString());
        // Falls back to 100.0 when the setting cannot be parsed.
        criticalLimitPercent = ValueParser.parseLocaleFloat(percent, 100.0F);
    }

    public void buildForm(List<CorpCardLimit> limits) {
        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));
        recyclerView.addItemDecoration(new DividerDecoration.Builder(formView.getContext()).setDividerSize(R.dimen.large_horizontal_margin).build());
        CorpCardLimitsRVAdapter adapter = new CorpCardLimitsRVAdapter();

        // Проверяем, можно ли сейчас редактировать лимиты (заблокированы или нет)
        boolean canEditLimits = AccountUtils.isCurrentCustomerAllowed(bankData) &
                StatusColors.isCardActionAllowed(card.getString("Status"), "CorpCardLimitChange");
        boolean isAvailable = !bankData.getBlockedOperations(card.getString("CustomerBankRecordID")).contains("CorpCardLimitChange");
        canEditLimits = canEditLimits && isAvailable;
        if (canEditLimits) {
            adapter.setItemClickCallback(position -> {
                Activity context = (Activity) formView.getContext();
                if (context == null) return;

                CorpCardLimit limit = adapter.getLimit(position);
                // The available types exclude every type already shown, so the clicked limit's own
                // type is added back to keep it selectable.
                List<String> availableLimitTypes = ((CorpCardLimitsFormController) ((FormProvider) formView.getContext()).getFormController()).getAvailableLimitTypes();
                if (!TextUtils.isEmpty(limit.getStringValue("TypeId"))) {
                    availableLimitTypes.add(limit.getStringValue("TypeId"));
                }
                Intent intent = new Intent(formView.getContext(), CorpCardLimitFormActivity.class);
                if (context.getIntent().getExtras() != null) {
                    intent.putExtras(context.getIntent().getExtras());
                }
                // Position marks an edit. onChangeItemListener uses it to replace the row rather
                // than append a new one.
                intent.putExtra("Position", position);
                intent.putExtra("DATA", limit);
                intent.putStringArrayListExtra("CORP_CARD_LIMIT_TYPES", new ArrayList<>(availableLimitTypes));
                ((Activity) formView.getContext()).startActivityForResult(intent, 80);
            });
            // Results without Position are new limits and are appended. Example: Position 2
            // replaces the third item.
            onChangeItemListener = result -> {
                boolean isNew = !result.containsKey("Position");
                List<CorpCardLimit> adapterData = adapter.getData();
                CorpCardLimit item = result.getParcelable("DATA");
                if (isNew) {
                    adapterData.add(item);
                } else {
                    adapterData.set(result.getInt("Position"), item);
                }
                adapter.notifyDataSetChanged();
            };

            adapter.setAddClickListener(v -> {
                AppCompatActivity context = (AppCompatActivity) formView.getContext();
                if (context == null) return;

                List<String> availableLimitTypes = ((CorpCardLimitsFormController) ((FormProvider) formView.getContext()).getFormController()).getAvailableLimitTypes();
                // When every type is already used, a tooltip is shown instead of opening the form.
                if (availableLimitTypes.size() > 0) {
                    Intent intent = new Intent(context, CorpCardLimitFormActivity.class);
                    if (context.getIntent().getExtras() != null) {
                        intent.putExtras(context.getIntent().getExtras());
                    }
                    intent.putStringArrayListExtra("CORP_CARD_LIMIT_TYPES", new ArrayList<>(availableLimitTypes));
                    context.startActivityForResult(intent, 80);
                } else {
                    DialogUtils.showTooltip(context, context.getString(R.string.no_available_limits));
                }
            });
        }
        adapter.setCurrency(currency);
        recyclerView.setAdapter(adapter);

        // canEditLimits is passed on, so the adapter receives the same permission that decided
        // whether the click handlers were set.
        adapter.addLimits(limits, criticalLimitPercent, canEditLimits);
    }

    public List<CorpCardLimit> getFormData() {
        // Returns the adapter's own list, so edits applied by onChangeItemListener are included.
        return ((CorpCardLimitsRVAdapter) ((RecyclerView) formView.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    public View getFormView() {
        return formView;
    }

    public ItemChangeListener getOnChangeItemListener() {
        return onChangeItemListener;
    }

    public void setFormView(View formView) {
        this.formView = formView;
    }

}
