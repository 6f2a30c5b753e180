/*
 * Builds the preview of an SBP payment document: the constructor inflates sbp_payment_view_layout
 * and binds its views, and bindPayment fills the header before calling three section binders in
 * turn. bindPaymentDetails adds payer, receiver and bank rows plus a separate BIC line;
 * bindAdditionalParams adds ReceiverINN and merchant rows or hides that section; bindOperationData
 * adds operation rows only when the type name is SystemFastPayBack and the details object is an
 * SbpOperation. Every section is drawn by addLabelValueRows, which appends to its container and
 * never clears it, so calling bindPayment twice on one holder repeats the rows.
 */
package com.valritix.mbcphone.widget.preview;

import app.util.BitmapUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound fields are package-private so SbpPaymentViewHolder_ViewBinding, in the same package, can
 * assign them.
 */
public class SbpPaymentViewHolder {
  public View rootView;

  @BindView(R.id.status)
  TextView status;

  @BindView(R.id.title)
  TextView title;

  @BindView(R.id.date_and_number)
  TextView dateAndNumber;

  @BindView(R.id.amount)
  TextView amount;

  @BindView(R.id.mainActionBtn)
  Button mainActionBtn;

  @BindView(R.id.actions_container)
  ViewGroup actionsContainer;

  /**
   * Receives two batches of rows from bindPaymentDetails with the BIC line between them.
   */
  @BindView(R.id.payment_details_container)
  ViewGroup paymentDetailsContainer;

  /**
   * This label and additionalParamsContainer are hidden together when there is nothing to show.
   */
  @BindView(R.id.label_additional_info)
  TextView labelAdditionalParams;
  @BindView(R.id.additionalParamsContainer)
  ViewGroup additionalParamsContainer;

  /**
   * This label and operationDataContainer are hidden together unless operation data applies.
   */
  @BindView(R.id.labelOperationDataContainer)
  TextView labelOperationDataContainer;
  @BindView(R.id.operationDataContainer)
  ViewGroup operationDataContainer;

  public SbpPaymentViewHolder(ViewGroup itemViewsContainer) {
    // Existing children are removed and rootView is inflated without being attached, so the caller
    // must add rootView to the container.
    itemViewsContainer.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(itemViewsContainer.getContext());
    rootView = inflater.inflate(R.layout.sbp_payment_view_layout, itemViewsContainer, false);
    ButterKnife.bind(this, rootView);
  }

  /**
   * paymentDetails is typed Object; it only has an effect when it is an SbpOperation and the
   * payment type name is SystemFastPayBack.
   */
  public void bindPayment(SbpPayment payment, Object paymentDetails) {
    Context viewContext = rootView.getContext();

    // The client profile is used only to resolve the payer account's display name in
    // bindPaymentDetails.
    ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();

    // Builds a two-line title: the receiver label and ReceiverID (through normalizePhoneIfPlus),
    // then ReceiverPAM on the next line; a null value would print as the text null.
    String labelReceiver = String.format("%s %s\n%s",
        viewContext.getString(R.string.receiver_label),
        PaymentFormatUtils.normalizePhoneIfPlus(payment.getFieldValue("ReceiverID")),
        payment.getFieldValue("ReceiverPAM"));

    String statusText = StatusColors.getStatusLabelWithSuffix(payment.getStatus(), payment.getTypeName());
    int statusBackgroundColor = StatusColors.getDocStatusBgColor(viewContext, payment.getStatus());
    int statusTextColor = StatusColors.getDocStatusTextColor(viewContext, payment.getStatus());
    String documentSubtitleText = DateUtils.formatDateOrPlaceholder(payment.getDocumentDate());
    // document_date_number receives the document number first and the formatted date second.
    String documentDateAndNumber = viewContext.getString(R.string.document_date_number,
        payment.getFieldValue("DocumentNumber"),
        documentSubtitleText);
    double paymentAmountNumber = payment.getFieldDouble("Amount");
    String paymentAmountCurrency = payment.getFieldValue("CurrCode");
    // A dash is passed as the third argument of setAmountTextWithCode, where RestrictionViewHolder
    // passes null.
    String paymentAmountText = "-";

    //заполняем данные платежа
    status.setText(statusText);
    status.setTextColor(statusTextColor);
    BitmapUtils.tintDrawable(status.getBackground(), statusBackgroundColor);
    title.setText(labelReceiver);
    dateAndNumber.setText(documentDateAndNumber);
    AmountTextFormatter.setAmountTextWithCode(amount, paymentAmountNumber, paymentAmountText, paymentAmountCurrency);

    // Each section writes only to its own container, so these three calls do not depend on one
    // another's results.
    bindPaymentDetails(payment, clientProfile);
    bindAdditionalParams(payment);
    bindOperationData(payment.getTypeName(), paymentDetails);
  }

  /**
   * Adds rows in two batches to paymentDetailsContainer, separated by a plain BIC text line,
   * reusing one list for both batches.
   */
  private void bindPaymentDetails(SbpPayment payment,
                                  ClientProfile clientProfile) {
    Context context = rootView.getContext();

    // A capacity of 4 matches the most rows this first batch can hold: comment, account, name and
    // bank.
    List<Pair<String, String>> rows = new ArrayList<>(4);

    // NoteFromBank is shown under the Ground label ahead of the account row; the Ground field
    // itself goes into the second batch.
    String comment = payment.getFieldValue("NoteFromBank");
    if (!TextUtils.isEmpty(comment)) {
      rows.add(Pair.create(context.getString(R.string.Ground), comment));
    }

    String labelPayerAccount = context.getString(R.string.from_account);
    String payerAccountNumber = payment.getFieldValue("PayerAccount");
    // The account is looked up by number together with PayerBankBIC; its name replaces the number
    // only when an account is found and its name is non-empty, e.g. a found account named Salary
    // shows Salary, otherwise the raw account number.
    Account payerAccount = clientProfile.findAccountByNumberAndCard(payerAccountNumber, payment.getFieldValue("PayerBankBIC"));
    String fullNameAccount = payerAccount != null && !TextUtils.isEmpty(payerAccount.getName())
        ? payerAccount.getName() : payerAccountNumber;
    rows.add(Pair.create(labelPayerAccount, fullNameAccount));

    String receiverName = payment.getFieldValue("ReceiverName");
    String receiverMiddleName = payment.getFieldValue("ReceiverMiddleName");
    String receiverSurName = payment.getFieldValue("ReceiverSurname");

    // The name row appears when at least one of the three name parts is non-empty.
    if (!TextUtils.isEmpty(receiverName)
        || !TextUtils.isEmpty(receiverMiddleName)
        || !TextUtils.isEmpty(receiverSurName)) {
      String labelName = String.format("%s %s %s", context.getString(R.string.firstName),
          context.getString(R.string.patronymic),
          context.getString(R.string.surname));
      // Without a middle name only first name and surname are joined, e.g. first A, empty middle,
      // surname C gives "A C"; a null part prints as null.
      String fullName = TextUtils.isEmpty(receiverMiddleName)
          ? String.format("%s %s", receiverName, receiverSurName)
          : String.format("%s %s %s", receiverName, receiverMiddleName, receiverSurName);

      rows.add(Pair.create(labelName, fullName));
    }
    // The bank row is always added, even when ReceiverSbpBankName is empty.
    rows.add(Pair.create(context.getString(R.string.bankName2), payment.getFieldValue("ReceiverSbpBankName")));

    //отрисовываем основную часть реквизитов
    addLabelValueRows(paymentDetailsContainer, rows);

    //Для СБП BIC показываем в качестве справочной информации
    String sbpBic = payment.getFieldValue("ReceiverSbpBankBIC");
    // The BIC is added as a bare styled text view rather than a label/value row, directly after
    // the first batch.
    StyledAppCompatTextView textView = new StyledAppCompatTextView(context);
    textView.applyTextColor(R.string.key_secondaryTextColor, R.color.secondary_text_color, 0, 0);
    textView.setText(sbpBic);
    paymentDetailsContainer.addView(textView);

    // Clearing the reused list keeps the first batch from being added a second time.
    rows.clear();
    String ground = payment.getFieldValue("Ground");
    if (!TextUtils.isEmpty(ground)) {
      rows.add(Pair.create(context.getString(R.string.Ground), ground));
    }

    // The income code row, like the Ground row above, is added only when the value is non-empty.
    String incomeTypeCode = payment.getFieldValue("IncomeCode");
    if (!TextUtils.isEmpty(incomeTypeCode)) {
      rows.add(Pair.create(context.getString(R.string.incomeTypeCodeLabel), incomeTypeCode));
    }
    //отрисовываем специфичную для Услуги часть реквизитов
    addLabelValueRows(paymentDetailsContainer, rows);
  }

  /**
   * Shows ReceiverINN and a merchant name, or hides the whole section when both are empty.
   */
  private void bindAdditionalParams(SbpPayment payment) {
    Context context = rootView.getContext();

    String receiverInn = payment.getFieldValue("ReceiverINN");
    // MerchantName takes precedence; MerchantRegName is read only when MerchantName is empty.
    String receiverName = payment.getFieldValue("MerchantName");

    if (TextUtils.isEmpty(receiverName)) {
      receiverName = payment.getFieldValue("MerchantRegName");
    }

    // With neither value, both label and container are hidden and no rows are inflated.
    if (TextUtils.isEmpty(receiverInn) && TextUtils.isEmpty(receiverName)) {
      labelAdditionalParams.setVisibility(View.GONE);
      additionalParamsContainer.setVisibility(View.GONE);
      return;
    }

    List<Pair<String, String>> rows = new ArrayList<>(2);
    if (!TextUtils.isEmpty(receiverInn)) {
      rows.add(Pair.create(context.getString(R.string.receiverInn), receiverInn));
    }

    if (!TextUtils.isEmpty(receiverName)) {
      rows.add(Pair.create(context.getString(R.string.tsp), receiverName));
    }
    addLabelValueRows(additionalParamsContainer, rows);
  }

  private void bindOperationData(String paymentType,
                                 Object paymentDetail) {
    // Both checks are needed: the right type name with a non-SbpOperation details object also
    // hides the section, which keeps the cast below from failing.
    if (!"SystemFastPayBack".equals(paymentType) || !(paymentDetail instanceof SbpOperation)) {
      labelOperationDataContainer.setVisibility(View.GONE);
      operationDataContainer.setVisibility(View.GONE);
      return;
    }
    Context context = rootView.getContext();

    SbpOperation sbpOperation = (SbpOperation) paymentDetail;

    // A capacity of 11 is the largest number of rows this method adds when the date and purpose
    // are both present.
    List<Pair<String, String>> rows = new ArrayList<>(11);

    rows.add(Pair.create(context.getString(R.string.operationDate), DateUtils.formatDateOrPlaceholder(sbpOperation.getDate())));

    // The date row and this time row come from the same value; an operation without a date
    // has no time row.
    if (sbpOperation.getDate() != null) {
      rows.add(Pair.create(context.getString(R.string.operationTime),
          DateUtils.formatDate(sbpOperation.getDate().longValue(),
              "HH:mm:ss")));
    }
    // The operation type row always shows the sbpCredit text.
    rows.add(Pair.create(context.getString(R.string.operationType),
        context.getString(R.string.sbpCredit)));

    String operationAmountCurrency = sbpOperation.getCurrency();
    // When currencySign returns a non-empty string it replaces the currency code in the amount
    // row; otherwise the raw code is kept.
    String operationAmountCurrencyString = AmountTextFormatter.currencySign(operationAmountCurrency);
    if (!TextUtils.isEmpty(operationAmountCurrencyString)) {
      operationAmountCurrency = operationAmountCurrencyString;
    }
    String operationAmountNumber = AmountFormatter.formatWithPrefix(sbpOperation.getAmount(), null);


    // With no currency the row shows just the number; otherwise the number, a space, then the sign
    // or code.
    rows.add(Pair.create(context.getString(R.string.operationAmount),
        operationAmountCurrency != null
            ? String.format("%s %s", operationAmountNumber, operationAmountCurrency)
            : operationAmountNumber));

    String paymentGround = sbpOperation.getPurpose();
    if (!TextUtils.isEmpty(paymentGround)) {
      rows.add(Pair.create(context.getString(R.string.Ground),
          paymentGround));
    }
    // The payer phone goes through the same normalizePhoneIfPlus helper as ReceiverID in the
    // header.
    rows.add(Pair.create(context.getString(R.string.payerPhoneNumber),
        PaymentFormatUtils.normalizePhoneIfPlus(sbpOperation.getPayerPhone())));

    rows.add(Pair.create(context.getString(R.string.payerFullName), sbpOperation.getPayerFullName()));
    rows.add(Pair.create(context.getString(R.string.payerBank), sbpOperation.getPayerBank()));

    // The operation id and both QR rows are added even when their values are empty.
    rows.add(Pair.create(context.getString(R.string.operationId), sbpOperation.getOperationId()));
    rows.add(Pair.create(context.getString(R.string.qrId), sbpOperation.getQrId()));
    rows.add(Pair.create(context.getString(R.string.qrName), sbpOperation.getQrName()));

    addLabelValueRows(operationDataContainer, rows);
  }

  /**
   * Appends one inflated label/value row per pair, in list order, after whatever the container
   * already holds; a null or empty list adds nothing.
   */
  private void addLabelValueRows(ViewGroup container, List<Pair<String, String>> rows) {
    if (rows == null || rows.isEmpty()) {
      return;
    }
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    for (Pair<String, String> payload : rows) {
      // attachToRoot is false so the row gets the container's layout params but is added only
      // once, by addView below.
      View rowView = inflater.inflate(R.layout.label_value_view_layout, container, false);
      TextView label = rowView.findViewById(R.id.label);
      TextView value = rowView.findViewById(R.id.value);
      label.setText(payload.first);
      value.setText(payload.second);
      container.addView(rowView);
    }
  }
}
