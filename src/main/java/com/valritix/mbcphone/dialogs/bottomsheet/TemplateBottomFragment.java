/*
 * Shows a saved payment, act or invoice template in a bottom sheet, with create, rename and delete
 * actions. The template comes from the arguments or from saved state under the Document key.
 * createContentView binds the layout views and fills a details block chosen by the template type.
 * Create calls the listener and dismisses at once. Rename and delete first open a dialog whose
 * result returns through onConfirmDialogResult, where an ActionID tells the two apart. The
 * listener is not saved, so after recreation the actions do nothing unless it is set again.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.account.DateUtils;
import app.account.DocumentActions;
import listeners.ConfirmDialogResultListener;
import app.util.DialogUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Template;

public class TemplateBottomFragment extends BaseBottomSheetFragment implements
        View.OnClickListener, ConfirmDialogResultListener {
    public static final String TAG = TemplateBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Null when neither saved state nor arguments exist; createContentView then returns no
     * content.
     */
    private Template template;

    @BindView(R.id.label_details)
    TextView labelDetails;

    @BindView(R.id.template_details_container)
    ViewGroup detailsContainer;

    @BindView(R.id.item_action_create)
    TextView actionCreate;

    @BindView(R.id.item_action_rename)
    View actionRename;

    @BindView(R.id.item_action_delete)
    View actionDelete;

    /**
     * Receives the three template actions; while it is null, onClick ignores every tap.
     */
    private TemplateActionListener listener;

    /**
     * Fills the invoice details layout shared by acts of acceptance and outgoing invoices, then
     * appends it to the details container.
     */
    private void addInvoiceDetails(LayoutInflater inflater) {
        boolean isOutgoingInvoice = "OutgoingInvoice".equals(template.getTemplateType());

        View item = inflater.inflate(R.layout.template_invoice_details, detailsContainer,
                false);
        TextView text = item.findViewById(R.id.name);
        text.setText(template.getPayerName());

        text = item.findViewById(R.id.inn);
        text.setText(template.getInn());

        text = item.findViewById(R.id.kpp);
        text.setText(template.getKpp());

        text = item.findViewById(R.id.legal_address);
        // For outgoing invoices, the legal-address row shows the receiver name. For other types,
        // the label and the value are hidden together so no empty label remains.
        if (isOutgoingInvoice) {
            text.setText(template.getReceiverName());
        } else {
            item.findViewById(R.id.label_legal_address).setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        }

        text = item.findViewById(R.id.pay_until);
        text.setText(DateUtils.formatDateOrPlaceholder(template.getPayUpToDate()));

        text = item.findViewById(R.id.doc_number);
        text.setText(String.valueOf(template.getDocumentNumber()));

        text = item.findViewById(R.id.date);
        text.setText(DateUtils.formatDateOrPlaceholder(template.getDocumentDate()));

        text = item.findViewById(androidx.biometric.R.id.message);
        // The payer message row follows the same rule: shown only for OutgoingInvoice, otherwise
        // hidden along with its label.
        if (isOutgoingInvoice) {
            text.setText(template.getMessageForPayer());
        } else {
            item.findViewById(R.id.label_message).setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        }

        detailsContainer.addView(item);
    }

    /**
     * Fills the payment details layout with tax identifiers, the receiver account and the bank's
     * account, BIC and name, then appends it to the container.
     */
    private void addPaymentDetails(LayoutInflater inflater) {
        View item = inflater.inflate(R.layout.template_payment_details, detailsContainer,
                false);
        TextView text = item.findViewById(R.id.inn);
        text.setText(template.getInn());

        text = item.findViewById(R.id.kpp);
        text.setText(template.getKpp());

        text = item.findViewById(R.id.payment_account);
        text.setText(template.getReceiverAccount());

        text = item.findViewById(R.id.bank_corr_account);
        text.setText(template.getCorrAccount());

        text = item.findViewById(R.id.bank_bic);
        text.setText(template.getBic());


        text = item.findViewById(R.id.bank_name);
        text.setText(template.getBankName());

        detailsContainer.addView(item);
    }

    /**
     * Picks the section title, the create button text and the details layout by template type. A
     * type matching no case leaves all three untouched, but the click listeners are still
     * attached. The type is never null or empty here, because createContentView returns early for
     * such templates.
     */
    private void setupDetails(LayoutInflater inflater) {
        String templateType = template.getTemplateType();
        switch (templateType) {
            case "PaymentOrder":
                labelDetails.setText(R.string.payment_details);
                actionCreate.setText(R.string.create_payment);
                addPaymentDetails(inflater);
                break;
            case "ActWorkComplete":
                labelDetails.setText(R.string.act_of_acceptance_details);
                actionCreate.setText(R.string.create_act_of_acceptance);
                addInvoiceDetails(inflater);
                break;
            case "OutgoingInvoice":
                labelDetails.setText(R.string.bill_details);
                actionCreate.setText(R.string.create_bill);
                addInvoiceDetails(inflater);
                break;
        }

        actionCreate.setOnClickListener(this);
        actionRename.setOnClickListener(this);
        actionDelete.setOnClickListener(this);
    }

    private void confirmDelete() {
        // Returns quietly when the fragment is detached, since the dialog needs an activity.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        Bundle extra = new Bundle();
        // The DELETE ActionID lets onConfirmDialogResult send a confirmed result on to
        // onDeleteRequested.
        extra.putString("ActionID", "DELETE");
        extra.putString("Text", labelDetails.getContext().getString(R.string.are_you_sure_to_delete_template));
        DialogUtils.showBundleDialog((AppCompatActivity) fragmentActivity, extra, this);
    }

    /**
     * Opens a text input dialog prefilled with the current name when there is one, limited to
     * DocumentActions.MAX_LENGTH characters. The RENAME ActionID routes the entered text back
     * through onConfirmDialogResult under the Text key.
     */
    private void confirmRename() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("ActionID", "RENAME");
        extras.putString("Title", labelDetails.getContext().getString(R.string.EnterTemplateName));
        extras.putString("Hint", labelDetails.getContext().getString(R.string.EnterTemplateName));
        if (!TextUtils.isEmpty(template.getTemplateName())) {
            extras.putString("Text", template.getTemplateName());
        }

        DialogUtils.showInputTextDialogWithLimit(fragmentActivity, extras, this, DocumentActions.MAX_LENGTH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments; when both are null, the template stays
        // null.
        Bundle source = savedInstanceState != null ? savedInstanceState
                : getArguments();
        if (source == null) {
            return;
        }
        template = source.getParcelable("Document");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Document", template);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps on every action do nothing, including rename and delete, which
        // would otherwise only open dialogs.
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.item_action_create) {
            listener.onCreateRequested(template);
            // The sheet dismisses right after the create request is handed to the listener.
            dismiss();
        } else if (id == R.id.item_action_rename) {
            confirmRename();
        } else if (id == R.id.item_action_delete) {
            confirmDelete();
        }
    }

    @Override
    public void onConfirmDialogResult(Bundle extra, boolean booleanResult) {
        // A cancelled or negative result leaves the sheet open.
        if (!booleanResult) {
            return;
        }
        // Any positive result closes the sheet, even one with no recognised ActionID. For rename
        // and delete, the sheet closes before the listener runs.
        dismiss();
        String actionId = extra.getString("ActionID");
        if (listener != null && actionId != null) {
            if ("RENAME".equals(actionId)) {
                // Defaults to an empty name when the dialog returned no Text.
                String newName = extra.getString("Text", "");
                //initiate action
                listener.onRenameRequested(template, newName);
            } else if ("DELETE".equals(actionId)) {
                //initiate action
                listener.onDeleteRequested(template);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no content view for a missing template or one without a type, which also keeps
        // setupDetails from switching on a null type.
        if (template == null || TextUtils.isEmpty(template.getTemplateType())) {
            return null;
        }
        View view = inflater.inflate(R.layout.bottom_fragment_template, container, false);
        // Binding has to come before setupDetails, which reads the bound fields.
        ButterKnife.bind(this, view);
        setupDetails(inflater);
        return view;
    }

    public void setListener(TemplateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to carry out the template actions; onRenameRequested receives the
     * name entered in the dialog.
     */
    public interface TemplateActionListener {
        void onCreateRequested(Template template);
        void onRenameRequested(Template template, String newName);
        void onDeleteRequested(Template template);
    }
}
