/*
 * Carries out the actions a template bottom sheet asks for: opening a new document from a
 * template, saving it under a new name, or deleting it. Delete and rename show the confirm dialog,
 * put the worker tag and the presenter on the fragment's view, and start a worker through the
 * foreground state. The presenter that receives the result must hide the dialog. The template type
 * "PaymentOrder" chooses the payment worker or activity; any other type uses the document or
 * invoice one.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.contract.Callback;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.TemplateBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Template;

public class TemplateActionHandler implements TemplateBottomFragment.TemplateActionListener {

    private BaseFragment fragment;
    private ClientProfile account;
    private Callback<Template> presenter;

    public TemplateActionHandler(BaseFragment fragment, ClientProfile account, Callback<Template> presenter) {
        this.fragment = fragment;
        this.account = account;
        this.presenter = presenter;
    }

    @Override
    public void onCreateRequested(Template template) {
        openNewDocument(template);
    }

    @Override
    public void onRenameRequested(Template template, String name) {
        // A rename request is carried out by createTemplate with the new name.
        createTemplate(template, name);
    }

    @Override
    public void onDeleteRequested(Template template) {
        deleteTemplate(template);
    }

    public void deleteTemplate(Template template) {
        // The dialog stays open until the result handler dismisses it.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());
        Bundle b = new Bundle();
        b.putParcelable("Document", template);
        // The ActionID lets result handlers tell a DELETE from a CREATE_TEMPLATE.
        b.putString("ActionID", "DELETE");
        String tag = "com.valritix.mbcphone.threads.worker.DeleteTemplateDataWorker." + template.getBankRecordId();
        // The view carries both the worker tag and the presenter under PresenterObjectTag;
        // getView() must not be null here.
        fragment.getView().setTag(tag);
        fragment.getView().setTag(R.id.PresenterObjectTag, presenter);
        MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, account, 96, b);
    }

    public void createTemplate(Template template, String name) {
        int pos = presenter.indexOf(template);
        // A template that is no longer in the presenter's list is ignored, and no dialog or worker
        // starts.
        if (pos == -1) return;
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());
        Bundle b = new Bundle();
        b.putString("ActionID", "CREATE_TEMPLATE");
        b.putString("TEMPLATE_BANK_RECORD_ID", template.getBankRecordId());
        b.putString("TemplateName", name);
        b.putString("DocumentType", template.getTemplateType());
        // Position lets the result handler update that one row in place.
        b.putInt("Position", pos);
        // Example: a "PaymentOrder" template gets the payment worker tag and request code 82; any
        // other type gets the document tag and request code 94.
        String tag = "PaymentOrder".equals(template.getTemplateType())
                     ? "com.valritix.mbcphone.threads.worker.PaymentActionsDataWorker."
                     : "com.valritix.mbcphone.threads.worker.DocumentActionsDataWorker.";
        tag += template.getBankRecordId();
        int requestCode = "PaymentOrder".equals(template.getTemplateType())
                ? 82
                : 94;
        fragment.getView().setTag(tag);
        fragment.getView().setTag(R.id.PresenterObjectTag, presenter);
        MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, account, requestCode, b);
    }

    public void openNewDocument(Template template) {
        // Nothing is opened when getContext() returns null.
        if (fragment.getContext() == null) return;
        Intent intent = new Intent();
        // The same type test picks the form activity: PaymentFormActivity for "PaymentOrder",
        // InvoiceFormActivity otherwise.
        Class clazz = "PaymentOrder".equals(template.getTemplateType())
                ? PaymentFormActivity.class : InvoiceFormActivity.class;
        intent.setClass(fragment.getContext(), clazz);
        // NEW_FROM_TEMPLATE tells the form to start a new document from the template's record id.
        intent.putExtra("ActionID", "NEW_FROM_TEMPLATE");
        intent.putExtra("BankRecordID", template.getBankRecordId());
        intent.putExtra("DocumentType", template.getTemplateType());
        intent.putExtra("PaymentType", template.getPaymentType());
        fragment.getContext().startActivity(intent);
    }
}
