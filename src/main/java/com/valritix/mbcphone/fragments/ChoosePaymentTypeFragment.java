/*
 * Builds the new-document screen: a horizontally paged carousel of choosers above a list that
 * shows either contractors or templates. onCreate reads the foreground profile and sets
 * hasInvoices and hasRubAccount for the current customer. onCreateView uses those flags to decide
 * whether the invoice chooser page is added. The list kind lives in listType as a string resource
 * id; it is restored from and saved under "ListType", and forced to templates when the profile's
 * card is templates-only. Changing the radio selection swaps the list presenter and schedules a
 * reload. Activity and permission results go to the payment-type chooser at index 0, or trigger a
 * reload.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.PaymentTypesAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.view.styled.DotPagerIndicator;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import app.account.AccountUtils;
import app.criteria.TemplateCriteria;
import app.ui.ContractorsPresenter;
import app.ui.InvoiceTypeChooser;
import app.ui.PaymentTypeChooser;
import app.ui.TemplatesFragment;
import app.util.BitmapUtils;
import app.util.ThemeUtils;

import callbacks.ActivityStateHolder;
import binding.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class ChoosePaymentTypeFragment extends BaseFragment {

	private ClientProfile profile;
	/**
	 * Carousel pages; index 0 is always the PaymentTypeChooser, and the result handlers cast it
	 * back to that type.
	 */
	private List<ViewBinder> paymentTypeAdapters;
	/**
	 * Replaced on every list-type change by updateListPresenter; stays null until onCreateView has
	 * built the view.
	 */
	private BaseFragmentListPresenter listPresenter;
	private TextView emptyView;
	private ViewGroup cardsContainer;

	/**
	 * Both flags are set once in onCreate; either one being true adds the invoice page, and
	 * hasInvoices also widens the template filter.
	 */
	private boolean hasInvoices;
	private boolean hasRubAccount;

	/**
	 * Holds one of two string resource ids, receivers_label or templates; the same id serves as
	 * the switch state and the saved value.
	 */
	private int listType = R.string.receivers_label;

	/**
	 * True only when the customer is non-null, has SBP_B2C enabled, and has an account, filtered
	 * by its bank record, RUR/RUB and {0, 4}, whose name equals "р/с" ignoring case. Reads the
	 * profile field, so that must be assigned first.
	 */
	private boolean hasRubAccount(Customer selectedCustomer) {
		if (selectedCustomer != null) {
			if (selectedCustomer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_B2C)) {
				String[] currencyCodes = {"RUR", "RUB"};
				List<Account> accountList = profile.filterAccounts(selectedCustomer.getBankRecordId(), currencyCodes, new int[]{0, 4});
				for (Account account : accountList) {
					if ("р/с".equalsIgnoreCase(account.getName())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Skips building the view while the host activity reports itself stopped, mirroring the
		// early return in onCreate.
		if (getActivity() != null && ((ActivityStateHolder) getActivity()).isStopped()) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_choose_payment_type, container, false);
		if (rootView != null) {
			setupToolbar();
			final TextView titleView = rootView.findViewById(R.id.title);
			titleView.setText(R.string.new_document);

			this.emptyView = rootView.findViewById(android.R.id.empty);
			// A fresh start, or a bundle without the key, selects receivers; otherwise the saved
			// id is reused, e.g. templates after rotation.
			listType = savedInstanceState == null || !savedInstanceState.containsKey("ListType")
					? R.string.receivers_label
					: savedInstanceState.getInt("ListType", R.string.receivers_label);

			paymentTypeAdapters = new ArrayList<ViewBinder>();
			paymentTypeAdapters.add(new PaymentTypeChooser(this, profile));
			// Example: hasInvoices false and hasRubAccount true gives two pages, with
			// InvoiceTypeChooser receiving (false, true).
			if (hasInvoices || hasRubAccount) {
				paymentTypeAdapters.add(new InvoiceTypeChooser(getActivity(), hasInvoices, hasRubAccount));
			}

			cardsContainer = rootView.findViewById(R.id.cardsList);

			// Templates-only overrides any restored value and must run before updateListPresenter
			// and setupListTypeSwitch, which both read listType.
			if (profile.getCard().isTemplatesOnly()) {
				listType = R.string.templates;
			}
			// Needs cardsContainer and emptyView already looked up, since it attaches the list and
			// status views.
			updateListPresenter();
			RecyclerView recyclerView = rootView.findViewById(R.id.new_documents_recycler_view);
			recyclerView.setAdapter(new PaymentTypesAdapter(paymentTypeAdapters));
			LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
					LinearLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);
			DotPagerIndicator indicator = rootView.findViewById(R.id.dot_indicator);
			ThemeUtils.tintPagerIndicator(indicator);
			indicator.attachRecyclerView(recyclerView);
			// Snapping makes the horizontal list move one chooser page at a time, so it matches
			// the dot indicator.
			new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView);

			RadioGroup btnContainer = rootView.findViewById(R.id.btn_container);
			setupListTypeSwitch(btnContainer);
		}
		return rootView;
	}

	/**
	 * Rebuilds both radio buttons from scratch on each call, using the fixed ids btn_one and
	 * btn_two that onListTypeChanged maps back to a list type.
	 */
	private void setupListTypeSwitch(RadioGroup group) {
		group.removeAllViews();
		RadioButton receivers = createRadioButton(R.id.btn_one);
		RadioButton templates = createRadioButton(R.id.btn_two);
		receivers.setText(R.string.receivers_label);
		templates.setText(R.string.templates);
		group.addView(receivers);
		group.addView(templates);

		// The initial check happens before the listener is attached, so it does not fire
		// onListTypeChanged. In templates-only mode nothing is checked, and the user cannot
		// switch.
		if (!profile.getCard().isTemplatesOnly()) {
			group.check(listType == R.string.receivers_label ? R.id.btn_one : R.id.btn_two);
		} else {
			receivers.setVisibility(View.GONE);
			templates.setEnabled(false);
		}

		group.setOnCheckedChangeListener((group1, checkedId) -> onListTypeChanged(group1, checkedId));
	}

	private RadioButton createRadioButton(int id) {
		RadioButton radioButton = new RadioButton(getContext());
		radioButton.setId(id);
		radioButton.setAllCaps(true);
		return radioButton;
	}

	private void onListTypeChanged(RadioGroup group, int checkedId) {
		int listType = checkedId == R.id.btn_one ? R.string.receivers_label : R.string.templates;
		// Re-selecting the current type keeps the existing presenter instead of rebuilding it.
		if (listType != this.listType) {
			this.listType = listType;
			updateListPresenter();
			// updateListPresenter only creates the view, so the new presenter needs an explicit
			// reload to fetch data.
			listPresenter.scheduleReload();
		}
	}

	/**
	 * Any listType other than receivers_label gets the templates presenter. Without invoices,
	 * templates are limited to the "PaymentOrder" document type, and paging is off.
	 */
	private void updateListPresenter() {
		if (listType != R.string.receivers_label) {
			TemplatesFragment templatesController = new TemplatesFragment(this, profile);
			templatesController.setStatusView(emptyView);
			TemplateCriteria criteria = new TemplateCriteria().reset();
			if (!hasInvoices) {
				criteria.setDocumentTypes(new String[]{"PaymentOrder"});
			}
			templatesController.setFilter(criteria);
			templatesController.setPagingEnabled(false);
			this.listPresenter = templatesController;
		} else {
			final ContractorsPresenter presenter = new ContractorsPresenter(this, profile);
			presenter.setStatusView(emptyView);
			this.listPresenter = presenter;
		}

		// Removing the old view first keeps exactly one list in the container.
		cardsContainer.removeAllViews();
		cardsContainer.addView(listPresenter.createView());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search, menu);
		final MenuItem item = menu.findItem(R.id.action_search);
		final int icons_color = ThemeUtils.resolveActionBarColor(getContext(), R.color.actionbar_icons_color);
		BitmapUtils.tintDrawable(item.getIcon(), icons_color);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listPresenter exists only if the view was built.
		if (listPresenter != null) {
			listPresenter.scheduleReload();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 16 and 17 go first to the chooser, and fall through to super only if it does not
		// consume them. Codes 1 and 2 reload the list on RESULT_OK and never reach super.
		switch (requestCode) {
			case 16:
			case 17:
				if (((PaymentTypeChooser) paymentTypeAdapters.get(0)).handlePhotoResult(requestCode, resultCode, data)) {
					return;
				}
				break;
			case 1:
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					listPresenter.scheduleReload();
				}
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 5 is forwarded to the chooser; other codes are ignored here.
		switch (requestCode) {
			case 5: {
				((PaymentTypeChooser) paymentTypeAdapters.get(0)).handlePermissionResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null && ((ActivityStateHolder) getActivity()).isStopped()) {
			return;
		}
		// Order matters: profile must be set before hasRubAccount reads it. Both flags are false
		// when no customer matches the current id.
		profile = client.getForegroundState().getProfile();
		Customer selectedCustomer = profile.getCustomer(AccountUtils.getCurrentCustomerId());
		hasInvoices = selectedCustomer != null && selectedCustomer.getServiceSettings().isEnabled(FeatureSettings.Feature.INVOICES);
		hasRubAccount = hasRubAccount(selectedCustomer);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the resource id that onCreateView reads back under the same key.
		outState.putInt("ListType", listType);
	}
}
