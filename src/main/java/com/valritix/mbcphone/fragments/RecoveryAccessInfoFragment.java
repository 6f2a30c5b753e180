/*
 * Shows the access-recovery control-questions form. The layout gets a toolbar with a tinted up
 * arrow and a title, and ControlQuestionsFormController builds the question fields into the
 * content container and drives the save button.
 */
package com.valritix.mbcphone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import callbacks.ActivityStateHolder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.ControlQuestionsFormController;

import app.util.ThemeUtils;

public class RecoveryAccessInfoFragment extends BaseFragment {
    private ControlQuestionsFormController controlQuestionsController;
    private Button saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // While the activity is restarting no view is built, so the controller stays null.
        if (((ActivityStateHolder)getActivity()).isRestarting()) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_recovery_access_info,
                container, false);
        ButterKnife.bind(this, rootView);
        setupToolbar();

        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) this.getActivity());

        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.restore_access_control_question);

        // The shared actions button is relabelled as the save button and handed to the controller,
        // which starts it disabled.
        saveButton = rootView.findViewById(R.id.actionsButton);
        saveButton.setText(R.string.save);
        // The question fields go into the container found by androidx.biometric's content id.
        ViewGroup contentContainer = rootView.findViewById(androidx.biometric.R.id.content);
        controlQuestionsController = new ControlQuestionsFormController(this, saveButton);
        controlQuestionsController.setupFields(contentContainer);
        controlQuestionsController.setSaveButtonEnabled(false);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
