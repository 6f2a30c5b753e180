/*
 * Shows the list of statement distributions for one account and wires the button that creates a
 * new one. drawForm builds the presenter once and adds its view to the list container. On every
 * call it also binds the empty label and schedules a reload. accountId is read only in drawForm,
 * so setEmptyLabel must come before drawForm, and drawForm before setActionsButton.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountUtils;

import com.valritix.mbcphone.activities.StatementDistributionFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import app.ui.StatementDistributionsFragment;

public class StatementDistributionsFormController {
    private BaseFragment context;
    private ClientProfile bankData;
    private int accountId;

    private StatementDistributionsFragment presenter;

    private TextView emptyLabel;

    /**
     * Конструктор
     *
     * @param context То, в чем рисуем форму
     * @param savedInstanceState Объект с сохраненным состоянием формы
     */
    public StatementDistributionsFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        // The client profile is taken from the application's foreground state at construction and
        // shared with the presenter and the account check.
        this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * Вывод формы
     */
    public void drawForm() {
        // Creating the presenter only once keeps repeated drawForm calls from adding its view
        // twice.
        if(presenter==null) {
            // -1 when the arguments have no AccountID.
            accountId = context.getArguments().getInt("AccountID", -1);
            presenter = new StatementDistributionsFragment(context, bankData, accountId);
            ((ViewGroup) context.getRootView().findViewById(R.id.statement_distributions_list))
                    .addView(presenter.createView());
        }
        presenter.bindEmptyView(emptyLabel);
        presenter.scheduleReload();
    }

    public StatementDistributionsFragment getPresenter(){
        return presenter;
    }

    public void setActionsButton(TextView actionsButton) {
        if(actionsButton==null) return;

        // Проверяем доступность счета
        if(AccountUtils.isAccountAllowed(bankData, accountId)) {
            actionsButton.setOnClickListener(v -> {
                // The fragment may be detached by the time of the click, in which case the click
                // does nothing; the result returns to the fragment under request code 15.
                if (context.getActivity() != null) {
                    Intent intent = new Intent(context.getActivity(), StatementDistributionFormActivity.class);
                    intent.putExtra("AccountID", accountId);
                    intent.putExtra("ActionID", "NEW");
                    context.startActivityForResult(intent, 15);
                }
            });
        }else
            // если нет - то кнопку деактивируем
            actionsButton.setEnabled(false);
    }

    public void setEmptyLabel(TextView emptyLabel){
        this.emptyLabel = emptyLabel;
    }
}
