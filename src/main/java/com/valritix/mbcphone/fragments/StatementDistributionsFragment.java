/*
 * Shows the list of statement distributions and delegates drawing, the add button and the empty
 * label to a StatementDistributionsFormController created in onCreate from the saved state. The
 * view sets up the toolbar with an up arrow and a title, then hands the controller its widgets,
 * and onViewCreated draws the form. A successful result for request 15 schedules a reload of the
 * controller's presenter.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.StatementDistributionsFormController;

import app.util.ThemeUtils;
import callbacks.ActivityStateHolder;

public class StatementDistributionsFragment extends BaseFragment {

    private StatementDistributionsFormController formController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }
        // When the host is restarting, the controller is not built; onCreateView then returns
        // null, so onViewCreated, which uses it, is not called.
        formController = new StatementDistributionsFormController(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_statement_distributions, container, false);
        // setupToolbar reads rootView, so it must follow the inflate. The cast and
        // getSupportActionBar below need an AppCompatActivity with a support action bar.
        setupToolbar();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon(activity);

        //Title
        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.statement_distribution_title);

        TextView actionButton = rootView.findViewById(R.id.actionsButton);
        actionButton.setText(R.string.label_add_statement_distribution);
        // The button and the empty label are handed over here, before onViewCreated calls
        // drawForm.
        formController.setActionsButton(actionButton);

        formController.setEmptyLabel(rootView.findViewById(R.id.statement_empty));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        formController.drawForm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    formController.getPresenter().scheduleReload();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
