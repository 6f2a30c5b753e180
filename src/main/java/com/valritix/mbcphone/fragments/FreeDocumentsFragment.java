/*
 * Lists free-form documents exchanged with the bank, with a filter panel and, in some modes, a
 * radio toggle for inbox, outbox and drafts. onCreate turns the customer's feature settings and a
 * session parameter into one DocumentCriteria. The toggle, the filter form and the list presenter
 * all work on that instance. createContent picks the subtitle and builds the toggle and the list,
 * and onActivityCreated applies the criteria for the first load. Filter-form changes go through
 * applyFilter, while toggle changes rewrite doc type and direction and call populate on the base
 * presenter.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.Transition;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.widget.presenter.FreeDocumentsListPresenter;
import app.account.AccountUtils;
import callbacks.ActivityStateHolder;
import app.criteria.DocumentCriteria;
import app.util.ThemeUtils;
import androidx.appcompat.app.AppCompatActivity;
import filter.FilterPanel;
import filter.FreeDocFilterForm;

public class FreeDocumentsFragment extends AbstractFilterFragment {

	private FreeDocumentsListPresenter freeDocumentsPresenter;

	private DocumentCriteria freeDocsFilter;
	private ClientProfile bankSession;

	private RadioButton createRadioButton(int id){
		RadioButton rb = new RadioButton(getContext());
		rb.setId(id);
		rb.setAllCaps(true);
		return rb;
	}

	private void onDocumentTypeChanged(RadioGroup radioGroup, int checkedId){
		String newDocType, newDirection;

		// btn_one maps to FreeDocFromBank with ALL, and btn_two to FreeDocToBank with OUTGOING.
		// Any other id, btn_three here, maps to FreeDocToBank with DRAFTS.
		switch(checkedId){
			case R.id.btn_one: newDocType = "FreeDocFromBank"; newDirection = "ALL"; break;
			case R.id.btn_two: newDocType = "FreeDocToBank"; newDirection = "OUTGOING"; break;
			default:           newDocType = "FreeDocToBank"; newDirection = "DRAFTS";
		}

		// Reloads only when the pair differs from the criteria, so picking the option that already
		// matches calls no populate.
		if(!newDocType.equals(freeDocsFilter.getDocType()) || !newDirection.equals(freeDocsFilter.getDirection())){
			freeDocsFilter.setDocType(newDocType);
			freeDocsFilter.setDirection(newDirection);
			presenter.populate();
		}
	}

	private void setupToggle(View root, RadioGroup radioGroup){
		// The toggle is shown only when isForBank is true and active mode is off.
		if (!freeDocsFilter.isForBank() || freeDocsFilter.isActive()){
			root.setVisibility(View.GONE);
			return;
		}

		// Clears the group so the buttons are always rebuilt from the current criteria.
		radioGroup.removeAllViews();

		// The inbox button exists only when isIncoming is true. Otherwise the group holds just
		// outbox and drafts, and outbox is checked below.
		if(freeDocsFilter.isIncoming()) {
			RadioButton rbInbox        = createRadioButton(R.id.btn_one);
			rbInbox.setText(R.string.FreeDocInbox);
			radioGroup.addView(rbInbox);
		}

		RadioButton rbOutbox       = createRadioButton(R.id.btn_two);
		RadioButton rbDrafts       = createRadioButton(R.id.btn_three);

		rbOutbox.setText(R.string.FreeDocOutbox);
		rbDrafts.setText(R.string.drafts);

		radioGroup.addView(rbOutbox);
		radioGroup.addView(rbDrafts);
		radioGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		radioGroup.check(!freeDocsFilter.isIncoming() ? R.id.btn_two : R.id.btn_one);
		// The listener is set after check, so the initial selection does not call
		// onDocumentTypeChanged.
		radioGroup.setOnCheckedChangeListener(this::onDocumentTypeChanged);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring()) return;

		ClientProfile clientProfile = MBSClient.getInstance().getForegroundState()
				.getClientProfile();
		this.bankSession = clientProfile;
		// "1".equals yields false when the parameter is absent, so active mode stays off.
		boolean activeMessagesEnabled = "1".equals(clientProfile.getSession()
				.getParameters().get("NeedToReadMessagesFromBank"));

		boolean freeDocToBankAvailable = false;
		boolean freeDocFromBankAvailable = false;

		Customer customer = clientProfile.getCustomer(AccountUtils.getCurrentCustomerId());

		String fdfbDefaultStr = Boolean.TRUE.toString();

		// Both features default to true when the settings hold no value. With no customer both
		// stay false, and the exception below is thrown.
		if(customer != null && customer.getServiceSettings()
				.isEnabledOr(FeatureSettings.Feature.FREE_DOC_FROM_BANK, Boolean.parseBoolean(fdfbDefaultStr))) {
			freeDocFromBankAvailable = true;
		}
		String fdtbDefaultStr = Boolean.TRUE.toString();

		if(customer != null && customer.getServiceSettings()
				.isEnabledOr(FeatureSettings.Feature.FREE_DOC_TO_BANK, Boolean.parseBoolean(fdtbDefaultStr))) {
			freeDocToBankAvailable = true;
		}

		if(!freeDocFromBankAvailable && !freeDocToBankAvailable){
			throw new RuntimeException("FreeDocumentsFromBank and FreeDocumentsToBank disabled for current customer!");
		}

		freeDocsFilter = new DocumentCriteria(freeDocFromBankAvailable, freeDocToBankAvailable).reset().setActive(activeMessagesEnabled);
		// In active mode the criteria start on FreeDocFromBank with direction OBLIGATORY_TO_READ
		// instead of the reset values.
		if(activeMessagesEnabled) freeDocsFilter.setDocType("FreeDocFromBank").setDirection("OBLIGATORY_TO_READ");
	}

	@Override
	public void applyTransition(Transition transition) {
		// Keeps the list and its items out of the transition. Before createContent the presenter
		// is null and the transition passes on unchanged.
		if(freeDocumentsPresenter != null && freeDocumentsPresenter.getRecyclerView() != null) {
			transition.excludeTarget(freeDocumentsPresenter.getRecyclerView(), true);
			transition.excludeChildren(freeDocumentsPresenter.getRecyclerView(), true);
		}
		super.applyTransition(transition);
	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_free_documents, container, false);

		titleView.setText(R.string.free_documents_title);

		// When isIncoming is false, the outbox subtitle is shown. When it is true and isForBank is
		// true, the subtitle is hidden. Otherwise the inbox subtitle is shown.
		if (!freeDocsFilter.isIncoming()) {
			subtitleView.setText(R.string.FreeDocOutbox);
			subtitleView.setVisibility(View.VISIBLE);
		} else if (freeDocsFilter.isForBank()) {
			subtitleView.setVisibility(View.GONE);
		} else {
			subtitleView.setText(R.string.FreeDocInbox);
			subtitleView.setVisibility(View.VISIBLE);
		}

		View toggleButtons = view.findViewById(R.id.toggle_layout_container);
		setupToggle(toggleButtons, toggleButtons.findViewById(R.id.btn_container));

		TextView actionsButtonView =  view.findViewById(R.id.actionsButton);
		TextView empty = view.findViewById(android.R.id.empty);

		freeDocumentsPresenter = new FreeDocumentsListPresenter(this, bankSession);
		freeDocumentsPresenter.setStatusView(empty);
		// The new-document button gets the shared criteria instance.
		freeDocumentsPresenter.bindNewButton(actionsButtonView, freeDocsFilter);

		ViewGroup documents =  view.findViewById(R.id.documents);
		documents.addView(freeDocumentsPresenter.createView());
		return view;
	}

	@Override
	protected FilterPanel createPresenter(Fragment fragment, ViewGroup root, ViewGroup filterRoot) {
		return new FreeDocFilterForm(this, root, filterRoot, freeDocsFilter);
	}

	@Override
	public void onFiltersChanged() {
		if(freeDocumentsPresenter != null) {
			freeDocumentsPresenter.applyFilter(freeDocsFilter);
		}
	}

	@Override
	protected void tintIcons() {
		// In active mode the action bar shows a tinted up arrow in place of what the base class
		// does.
		if(freeDocsFilter.isActive()) {
			if (getActivity() != null) {
				((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());
			}
		} else {
			super.tintIcons();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load, after createContent has made the presenter.
		freeDocumentsPresenter.applyFilter(freeDocsFilter);
	}
}
