/*
 * Shows the account requisites form, which a RequisitesFormController builds in onCreate and draws
 * once the view exists, with a share action in the toolbar menu. When the host asks to skip setup,
 * onCreate and onCreateView both return early, so no controller, view or menu is created. The
 * controller receives the saved state when it is created and writes its state back in
 * onSaveInstanceState.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.RequisitesFormController;

import app.util.ThemeUtils;
import callbacks.ActivityStateHolder;

public class RequisitesFragment extends BaseFragment {
    private RequisitesFormController requisitesForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning early leaves requisitesForm null, and the null check in onSaveInstanceState
        // relies on this.
        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return;

        requisitesForm = new RequisitesFormController(this, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Reuses the single_action menu and turns its main_action item into a share button, tinted
        // to the current theme.
        inflater.inflate(R.menu.single_action, menu);
        MenuItem shareBtn = menu.findItem(R.id.main_action);
        shareBtn.setIcon(R.drawable.ic_share);
        ThemeUtils.tintDrawable(getContext(), shareBtn.getIcon());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_requisites, container, false);

        setupToolbar();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());
        // The options menu is enabled only after setup, so the menu handlers run only once
        // requisitesForm exists.
        setHasOptionsMenu(true);
        TextView panelTitle = rootView.findViewById(R.id.title);
        panelTitle.setText(R.string.account_requisites);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_action) {
            requisitesForm.shareRequisites();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (requisitesForm != null)
            requisitesForm.saveState(state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated is only called when onCreateView returned a view, so drawForm is reached
        // only after setup ran.
        requisitesForm.drawForm();
    }
}
