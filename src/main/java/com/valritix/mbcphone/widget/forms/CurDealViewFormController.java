/*
 * Shows one deal document taken from saved state or fragment arguments, renders it through a view
 * holder, and lets the user download one of its attachments and share the downloaded file. The
 * constructor restores the document and a record id. drawForm builds the holder once and binds the
 * document with this controller as its click receiver. onItemClick starts a background worker for
 * the chosen attachment, shows a cancellable progress dialog and tags the fragment view with the
 * run id and this controller. The download callbacks hide the progress, clear those tags and the
 * fired flag, and on success open a share chooser.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FileUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CurDeal;
import com.valritix.mbcphone.widget.preview.CurDealViewHolder;

import java.io.File;

import listeners.DownloadListener;

public class CurDealViewFormController implements IFormController, IExportPresenter, DownloadListener {

    private CurDeal document; //текущий документ
    /**
     * Record id sent with every download request as DOCUMENT_ID; it stays null if neither saved
     * state nor arguments hold it.
     */
    private String curTransferBankRecordId;
    private ClientProfile bankData; //данные текущего клиента
    private BaseFragment context; //фрагмент, вызвавший данный класс

    /**
     * Created once in drawForm; while it is non-null, later drawForm calls do not rebuild the
     * form.
     */
    private CurDealViewHolder documentViewHolder;

    /**
     * True from the start of an attachment download until it ends or is cancelled; it decides
     * whether cancelling the progress dialog stops the download or closes the activity.
     */
    private boolean isDownloadAttachmentFired = false;

    public CurDealViewFormController(final BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();

        // Saved state is checked before fragment arguments, so a restored instance keeps the
        // document it had rather than the one it was opened with.
        if(null != savedInstanceState && savedInstanceState.containsKey("Document")) {
            this.document = savedInstanceState.getParcelable("Document");
        } else if (null != context.getArguments() && context.getArguments().containsKey("Document")) {
            this.document = context.getArguments().getParcelable("Document");
        }

        if(null != savedInstanceState && savedInstanceState.containsKey("DOCUMENT_ID")) {
            this.curTransferBankRecordId = savedInstanceState.getString("DOCUMENT_ID");
        } else if (null != context.getArguments() && context.getArguments().containsKey("DOCUMENT_ID")) {
            this.curTransferBankRecordId = context.getArguments().getString("DOCUMENT_ID");
        }

        // Without a document the screen cannot be shown, so a toast appears and the activity is
        // finished; if the fragment has no activity yet, nothing is done here.
        if (document == null) {
            if (context.getActivity() != null) {
                DialogUtils.showToast(context.getActivity(), context.getString(R.string.document_load_error));
                context.getActivity().finish();
            }
        }
    }


    @Override
    public void drawForm() {
        if (this.documentViewHolder == null) {
            ViewGroup parent = context.getRootView().findViewById(R.id.data);
            // Any views already in the data container are removed before the holder's root view is
            // added, so the container holds only this form.
            parent.removeAllViews();
            documentViewHolder = new CurDealViewHolder(parent);
            parent.addView(documentViewHolder.rootView);
            documentViewHolder.bind(document, this);
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // Each value is written only when set, which matches the containsKey checks in the
        // constructor.
        if (document != null) {
            bundle.putParcelable("Document", document);
        }
        if (curTransferBankRecordId != null) {
            bundle.putString("DOCUMENT_ID", curTransferBankRecordId);
        }
    }

    @Override
    public void onExportDone() {
    }

    @Override
    public void onExportFailed() {
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    private void showProgressWithCancel() {
        String msg = context.getString(R.string.data_loading_in_process);
        // The cancel callback either stops a running download (hides the dialog and clears the
        // tags) or, when no download is in progress, finishes the whole activity.
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null, msg, true, params -> {
            if (context.getActivity() != null) {
                if (isDownloadAttachmentFired) {
                    hideProgress();
                    cancelDownloadAttachment();
                } else {
                    context.getActivity().finish();
                }
            }
        });
    }

    private void cancelDownloadAttachment() {
        isDownloadAttachmentFired = false;
        if (context.getView() != null) {
            // Clears both tags that onItemClick set on the fragment view.
            context.getView().setTag(null);
            context.getView().setTag(R.id.PresenterObjectTag, null);
        }
    }


    @Override
    public void onFileDownloadFailed() {
        hideProgress();
        cancelDownloadAttachment();
    }

    @Override
    public void onFileDownloaded(File file) {
        // Progress and tags are cleared before sharing, so a later tap can start a new download.
        hideProgress();
        cancelDownloadAttachment();

        if (context.getContext() != null) {
            Intent createIntent = FileUtils.createShareIntent(context.getContext(), file, true);
            // The share intent is wrapped in a chooser so the user picks the receiving app; this
            // is skipped when the fragment has no context.
            Intent chooserIntent = Intent.createChooser(createIntent, context.getString(R.string.title_share_via));
            context.getContext().startActivity(chooserIntent);
        }
    }

    @Override
    public void onItemClick(int position) {
        // A fragment with no view, or a position outside the attachment list, is ignored. Example:
        // with 3 attachments, positions 0 to 2 start a download and 3 does nothing.
        if (context.getView() != null && position >= 0 && position < document.getAttachments().size()) {
            showProgressWithCancel();
            isDownloadAttachmentFired = true;
            CurDeal.Attachment attachment = document.getAttachments().get(position);

            // The name falls back to "file" when the attachment type is null or empty; otherwise
            // the type string itself becomes the file name.
            String fileName = "file";
            if (TextUtils.isEmpty(attachment.getAttachmentType()) == false) {
                fileName = attachment.getAttachmentType();
            }

            Bundle params = new Bundle();
            params.putString("ActionID", "DOWNLOAD");
            params.putString("DocumentType", "CurTransfer");
            params.putString("DOCUMENT_ID", curTransferBankRecordId);
            // The attachment name is sent under the BankRecordID key.
            params.putString("BankRecordID", attachment.getAttachmentName());
            params.putString("Name", fileName);

            // Appending the current time in milliseconds gives each download its own run id; the
            // id and this controller are then stored as tags on the fragment view.
            String runID = "com.valritix.mbcphone.threads.worker.GetAttachmentDataWorker." + System.currentTimeMillis();
            context.getView().setTag(runID);
            context.getView().setTag(R.id.PresenterObjectTag, this);
            MBSClient.getInstance().getForegroundState().startWorker(context,
                    runID, bankData, 95, params);
        }
    }

}
