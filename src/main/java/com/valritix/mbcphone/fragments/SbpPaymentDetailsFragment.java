/*
 * Hosts the second step of the SBP payment form. onCreate builds the step-two controller from the
 * saved bundle. onCreateView inflates the layout and enables the options menu only for back
 * payments, and the info action asks the controller to show statement document details.
 * showPaymentDetails fills the layout from a payment: number and date first, then two batches of
 * label-value rows separated by a bare BIC line. Optional rows are added only when their field is
 * non-empty.
 */
package com.valritix.mbcphone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;
import com.valritix.mbcphone.widget.forms.SbpPaymentEditStepTwoFormController;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.util.ThemeUtils;

import callbacks.ActivityStateHolder;

import java.util.ArrayList;
import java.util.List;

public class SbpPaymentDetailsFragment extends BaseFragment {

	private SbpPaymentEditStepTwoFormController formController;

	public SbpPaymentDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onCreateView asks it whether this is a back payment.
		formController = new SbpPaymentEditStepTwoFormController(this, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.single_action, menu);
		final MenuItem mainAction = menu.findItem(R.id.main_action);
		mainAction.setIcon(R.drawable.ic_info);
		ThemeUtils.tintDrawable(getContext(), mainAction.getIcon());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null && ((ActivityStateHolder) getActivity()).isStopped()) {
			return null;
		}
		// Only back payments get the info action in the menu.
		setHasOptionsMenu(formController.isBackPayment());
		rootView = inflater.inflate(R.layout.fragment_sbp_payment_edit_step_two_form, container, false);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_action) {
			formController.showStatementDocDetails();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public IDocumentFormController getFormController() {
		return formController;
	}

	/**
	 * Returns silently when detached. It uses rootView, so it works only after onCreateView has
	 * inflated the layout.
	 */
	public void showPaymentDetails(SbpPayment payment) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		MBSClient client = MBSClient.getInstance();
		ClientProfile profile = client.getForegroundState().getProfile();
		ViewGroup details = rootView.findViewById(R.id.details_container);
		// Clearing first lets repeated calls replace the rows instead of appending duplicates.
		details.removeAllViews();

		// Document number and date are always shown
		View documentNumber = rootView.findViewById(R.id.documentNumber);
		TextView docNumberLabel = documentNumber.findViewById(R.id.label);
		TextView docNumberValue = documentNumber.findViewById(R.id.value);
		View documentDate = rootView.findViewById(R.id.documentDate);
		TextView docDateLabel = documentDate.findViewById(R.id.label);
		TextView docDateValue = documentDate.findViewById(R.id.value);
		docNumberLabel.setText(R.string.number);
		docNumberValue.setText(payment.getDocumentNumber());
		docDateLabel.setText(R.string.date);
		docDateValue.setText(DateUtils.formatDateOrPlaceholder(payment.getDocumentDate()));

		// Reused for both batches; 8 is only an initial capacity.
		List<Pair<String, String>> detailValues = new ArrayList<>(8);

		String payerAccountName = getString(R.string.from_account);
		String payerAccountNo = payment.getStringValue("PayerAccount");
		Account payerAccount = profile.findAccountOf(payerAccountNo, payment.getCustomerBankRecordID());
		// Example: a found account with client name "X" shows X; a missing account or an empty
		// name shows the raw PayerAccount number.
		String accountName = payerAccount != null && !TextUtils.isEmpty(payerAccount.getClientName())
				? payerAccount.getClientName()
				: payerAccountNo;
		detailValues.add(Pair.create(payerAccountName, accountName));

		String phoneNumberLabel = getString(R.string.phoneNumber);
		detailValues.add(Pair.create(phoneNumberLabel, payment.getStringValue("ReceiverID")));

		// The label joins the first name, patronymic and surname strings with single spaces.
		String pamLabel = String.format("%s %s %s",
				getString(R.string.firstName),
				getString(R.string.patronymic),
				getString(R.string.surname));
		detailValues.add(Pair.create(pamLabel, payment.getStringValue("ReceiverPAM")));

		String waterMarkLabel = getString(R.string.bankName2);
		detailValues.add(Pair.create(waterMarkLabel, payment.getStringValue("ReceiverSbpBankName")));

		String bic = payment.getStringValue("ReceiverSbpBankBIC");

		// The first batch always has four rows: account, phone, name and bank name.
		addLabelValueRows(details, detailValues);

		// Without clearing, the second addLabelValueRows call would add the first four rows again.
		detailValues.clear();

		// The BIC appears without a label, in the secondary text colour, between the two batches.
		StyledAppCompatTextView bicLabel = new StyledAppCompatTextView(context);
		bicLabel.applyTextColor(R.string.key_secondaryTextColor, R.color.secondary_text_color, 0, 0);
		bicLabel.setText(bic);
		details.addView(bicLabel);

		String amountLabel = getString(R.string.Amount);
		double amount = payment.getFieldDouble("Amount");
		String currencyCode = payment.getStringValue("CurrCode");
		String currencySign = AmountTextFormatter.currencySign(currencyCode);
		// Uses the currency sign when one is known, and otherwise the raw CurrCode; the amount
		// comes first, e.g. "<amount> <sign or code>".
		String currencyText = TextUtils.isEmpty(currencySign) ? currencyCode : currencySign;
		String amountValue = String.format("%s %s", AmountFormatter.formatWithPrefix(amount, null), currencyText);
		detailValues.add(Pair.create(amountLabel, amountValue));

		String paymentPurpose = payment.getStringValue("Ground");
		if (!TextUtils.isEmpty(paymentPurpose)) {
			detailValues.add(Pair.create(getString(R.string.Ground), paymentPurpose));
		}

		String incomeTypeCode = payment.getStringValue("IncomeCode");
		if (!TextUtils.isEmpty(incomeTypeCode)) {
			detailValues.add(Pair.create(getString(R.string.incomeTypeCodeLabel), incomeTypeCode));
		}

		String receiverInn = payment.getStringValue("ReceiverINN");
		if (!TextUtils.isEmpty(receiverInn)) {
			detailValues.add(Pair.create(getString(R.string.receiverInn), receiverInn));
		}

		String tspName = payment.getStringValue("MerchantName");
		// The merchant name falls back to MerchantRegName; the row appears only if one of the two
		// is non-empty.
		if (TextUtils.isEmpty(tspName)) {
			tspName = payment.getStringValue("MerchantRegName");
		}
		if (!TextUtils.isEmpty(tspName)) {
			detailValues.add(Pair.create(getString(R.string.tsp), tspName));
		}

		addLabelValueRows(details, detailValues);

	}

	private void addLabelValueRows(ViewGroup container, List<Pair<String, String>> detailValues) {
		// A null or empty list adds nothing.
		if (detailValues == null || detailValues.isEmpty()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		for (Pair<String, String> labelValue : detailValues) {
			View row = inflater.inflate(R.layout.label_value_view_layout, container, false);
			TextView label = row.findViewById(R.id.label);
			TextView value = row.findViewById(R.id.value);
			label.setText(labelValue.first);
			value.setText(labelValue.second);
			container.addView(row);
		}
	}
}
