/*
 * Drives an editing form for a free document sent to the bank: on each lifecycle start it either
 * builds the form straight away or starts background workers for a document number and/or an
 * existing document, and it builds the form once their callbacks report enough data. FormState
 * flags record which requests have finished. saveState writes them, along with the edited
 * document, the obtained number and the loaded source document, and the constructor reads them
 * back. New attachments go through AttachmentUploader under a total-size cap taken from
 * functionality settings. Existing attachments are sized or downloaded by workers that find this
 * controller through tags on the fragment view. A local "ActionResult" broadcast, listened to
 * between ON_START and ON_STOP, either closes the activity with the scenario or restores document
 * fields.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FileUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Conversation;
import com.valritix.mbcphone.structures.DocumentAttachment;
import com.valritix.mbcphone.structures.FreeDocumentToBank;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.List;

import app.ui2.AttachmentUploader;

import listeners.FieldsListener;

/**
 * One instance is tied to one fragment: it observes that fragment's lifecycle, receives picked
 * attachments and gets the worker callbacks declared by the implemented interfaces.
 */
public class FreeDocumentEditFormController implements IDocumentEditFormController,
                                                       AttachmentUploader.AttachmentConsumer,
                                                       IExportPresenterSize,
                                                       LifecycleEventObserver {

    public static final int DEFAULT_ATTACH_MAX_COUNT = 10;
    public static final int DEFAULT_ATTACH_MAX_SIZE_IN_KB = 10240;
    /**
     * Only the total-size default is read in this class, by setupAttachmentSettings, where 20480
     * KB becomes 20480 * 1024 = 20971520 bytes.
     */
    public static final int DEFAULT_ATTACH_MAX_TOTAL_SIZE_IN_KB = 20480;

    private final BaseFragment context;
    private final LocalBroadcastManager broadcastManager;

    private final FreeDocumentEditFormBuilder formBuilder;
    private final FreeDocumentToBankHolder documentHolder;
    private final AttachmentUploader attachmentLoader;
    private final FreeDocumentActionsHandler actionsHandler;
    private final String actionId;
    private final String bankRecordId;
    private final ClientProfile bankData;
    private final long documentCreationTime;

    /**
     * Restored from the saved bundle, so a recreated fragment does not repeat requests that
     * already finished.
     */
    private final FormState formState;

    /**
     * Holds the document number only when it arrives before the form exists; once the form is
     * built, a new number goes straight into the form field instead.
     */
    private String obtainedDocumentNumber;
    /**
     * The document loaded from the bank for actions other than NEW and REPLY; it seeds
     * createDocument and is the list walked when attachment sizes are fetched.
     */
    private FreeDocumentToBank sourceDocument;

    /**
     * Elapsed-realtime timestamp of the last accepted actions-button click, used to drop repeated
     * taps.
     */
    private long actionsLastClickTime = 0;

    /**
     * Both listeners are kept so drawForm can remove the previous ones before adding new ones,
     * because drawForm runs on every ON_START.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    // used when loading attachments
    private int keyAttachment;
    /**
     * Set when a download worker starts; cleared on download completion or failure and whenever a
     * document-load callback arrives.
     */
    private boolean isDownloadAttachmentFired;
    /**
     * Taken from the fragment arguments and passed to createDocument; it is stamped with the same
     * bank record id that loadDocument requests.
     */
    private final Conversation conversation;


    public FreeDocumentEditFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        broadcastManager = MBSClient.getInstance().getEventBus();
        // With no saved state, every flag starts false, so prepareData will issue whichever
        // requests the action needs.
        formState = savedInstanceState != null ? savedInstanceState.getParcelable("FormState") : new FormState();
        actionId = context.getArguments().getString("ActionID");
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        documentCreationTime = DateUtils.getTodayStart();
        bankRecordId = context.getArguments().getString("BankRecordID");

        conversation = context.getArguments().getParcelable("Document");
        if (conversation != null){
            conversation.setBankRecordId(bankRecordId);
        }


        formBuilder = new FreeDocumentEditFormBuilder(bankData);
        documentHolder = new FreeDocumentToBankHolder();

        // The document is only present when saveState found a non-null document to write.
        if (savedInstanceState != null && savedInstanceState.containsKey("Document")) {
            documentHolder.setDocument((FreeDocumentToBank) savedInstanceState.getParcelable("Document"));
        }
        if (savedInstanceState != null) {
            obtainedDocumentNumber = savedInstanceState.getString("DocumentNumber");
            sourceDocument = savedInstanceState.getParcelable("SourceDocument");
        }

        attachmentLoader = new AttachmentUploader();
        // Must run after attachmentLoader is created, because it sets the uploader's size cap.
        setupAttachmentSettings();
        actionsHandler = new FreeDocumentActionsHandler(context, bankData);

        // Registered last: an androidx lifecycle replays missed events to a new observer, so
        // ON_START and thus drawForm may run at once and need every field above already set.
        context.getLifecycle().addObserver(this);
    }

    /**
     * Clearing both view tags removes the link that lets a finished attachment worker find this
     * controller.
     */
    private void cancelDownloadAttachment(){
        isDownloadAttachmentFired = false;
        if (context.getView() != null) {
            context.getView().setTag(null);
            context.getView().setTag(R.id.PresenterObjectTag, null);
        }
    }

    /**
     * A closing scenario ends the activity and hands the scenario to the caller; otherwise a PUT
     * scenario only refills fields, and any other scenario is ignored.
     */
    private void catchActionResult(ActionScenario scenario) {
        if (DocumentActions.shouldCloseForm(scenario)) { //then just return to prev screen and send all action data
            Intent intent = new Intent();
            intent.putExtra("ACTION_SCENARIO", scenario);

            context.getActivity().setResult(Activity.RESULT_OK, intent);
            context.getActivity().finish();
        } else if (scenario.containsActionType(ActionType.PUT)) { //then restore fields
            // The PUT values sit in the scenario extras under the action type's string name.
            Bundle putParams = scenario.getExtras().getBundle(ActionType.PUT.toString());
            DocumentActions.restoreDocumentFields(documentHolder.getDocument(), putParams);
        }
    }

    /**
     * Downloads from the document currently held by the form, not from sourceDocument. Without a
     * view there is nowhere to put the routing tags, so nothing starts.
     */
    private void downloadAttachment(DocumentAttachment attachment) {
        if (context.getView() == null) {
            return;
        }
        showProgressWithCancel();
        isDownloadAttachmentFired = true;
        String fileId = attachment.getMetaField("FileUniqueName").getStringValue("");
        String filename = attachment.getMetaField("Name").getStringValue("");

        Bundle bundle = new Bundle();
        bundle.putString("ActionID", "DOWNLOAD");
        bundle.putString("DocumentType", documentHolder.getDocument().getTypeName());
        bundle.putString("DOCUMENT_ID", documentHolder.getDocument().getBankRecordId());
        bundle.putString("BankRecordID", fileId);
        bundle.putString("Name", filename);

        // The millisecond suffix keeps keys of consecutive requests distinct; the same key is
        // stored on the view so the worker result can be matched to this request.
        String key = "com.valritix.mbcphone.threads.worker.GetAttachmentDataWorker." + System.currentTimeMillis();
        context.getView().setTag(key);
        context.getView().setTag(R.id.PresenterObjectTag, this);
        MBSClient.getInstance().getForegroundState()
                .startWorker(context, key, bankData, 95, bundle);
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Differs from isDataReady in checking that the requests finished, not that they succeeded.
     * Example: EDIT with a failed load gives no number request needed and request done but not
     * loaded, so this is true while isDataReady is false, which leads onRequestDone to the error
     * dialog.
     */
    private boolean isAllRequestsDone() {
        return (formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest())
                && (formState.isDocumentRequestDone() || "NEW".equals(actionId) || "REPLY".equals(actionId));
    }

    private boolean isDataReady() {
        return (formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest())
                && (formState.isDocumentLoaded() || "NEW".equals(actionId) || "REPLY".equals(actionId));
    }

    /**
     * EDIT never asks for a number; other actions ask until one has been obtained. Example: NEW
     * with no number yet returns true.
     */
    private boolean isNeedDocumentNumberRequest() {
        return !"EDIT".equals(actionId) && !formState.isDocumentNumberObtained();
    }

    /**
     * True for REPLY once the number request has finished, whether it succeeded or failed;
     * onRequestDone also uses it to lock fields for a reply.
     */
    private boolean isReply(){
        return "REPLY".equals(actionId) && formState.isDocumentNumberRequestDone();
    }

    /**
     * Fetches the size of one attachment, the one at keyAttachment; onFileDownloadedSize advances
     * the index and calls back here, so the sizes are fetched one at a time in list order. An
     * empty or missing list returns before any progress dialog is shown.
     */
    private void loadAttachmentSize() {
        List<BaseStructure> attachments = (List<BaseStructure>) sourceDocument.getMetaField("Attachments").getValue();
        if (attachments == null || attachments.isEmpty()){
            return;
        }
        showProgressWithCancel();
        DocumentAttachment attachment = (DocumentAttachment) attachments.get(keyAttachment);
        String fileId = attachment.getMetaField("FileUniqueName").getStringValue("");
        String filename = attachment.getMetaField("Name").getStringValue("");

        Bundle bundle = new Bundle();
        // The "getSize" flag makes this request return size data rather than a file to share,
        // which is why the result arrives in onFileDownloadedSize.
        bundle.putString("getSize", "1");
        bundle.putString("ActionID", "DOWNLOAD");
        bundle.putString("DocumentType", sourceDocument.getTypeName());
        bundle.putString("DOCUMENT_ID", sourceDocument.getBankRecordId());
        bundle.putString("BankRecordID", fileId);
        bundle.putString("Name", filename);

        String key = "com.valritix.mbcphone.threads.worker.GetAttachmentDataWorker." + System.currentTimeMillis();
        context.getView().setTag(key);
        context.getView().setTag(R.id.PresenterObjectTag, this);
        MBSClient.getInstance().getForegroundState()
                .startWorker(context, key, bankData, 95, bundle);
    }

    /**
     * Results come back through onLoadDocumentDone or onLoadDocumentFailed.
     */
    private void loadDocument() {
        Bundle bundle = new Bundle();
        bundle.putString("BankRecordID", bankRecordId);
        bundle.putString("FreeDocType", "FreeDocToBank");

        MBSClient.getInstance().getForegroundState().startWorker(context,
                "com.valritix.mbcphone.threads.worker.FreeDocumentsGetDataWorker.", bankData, 93, bundle);
    }

    /**
     * Form edits are copied into the structure first, so the actions dialog works on what the user
     * typed.
     */
    private void onActionsButtonClick() {
        formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        actionsHandler.setDocument(documentHolder.getDocument());
        actionsHandler.showActionsChooseDialog();
    }

    /**
     * Runs after every request callback. The form is built at most once, guarded by the form-view
     * check. If data is still missing but every request has finished, an error dialog closes the
     * activity. Otherwise the progress dialog stays up until the next callback.
     */
    private void onRequestDone() {
        if ((isDataReady() || isReply()) && formBuilder.getFormView() == null) {
            hideProgress();

            // The document is assembled here from the loaded source, any stashed number, the
            // creation day, the profile, the action and the conversation.
            FreeDocumentToBank document = documentHolder.createDocument(sourceDocument, obtainedDocumentNumber,
                    documentCreationTime, bankData, actionId, conversation);

            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(document, actionId);
            actionsHandler.setDocument(documentHolder.getDocument());
            // The actions button is clickable only when the handler offers at least one action for
            // this document.
            context.getRootView().findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());

            if (isReply()){
                formBuilder.setFieldsDisabledIfReply();
            }

        } else if (isAllRequestsDone()) {
            hideProgress();
            String errMessage = context.getString(R.string.error_loading_form_data);
            DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), errMessage, aBoolean -> {
                if (context.getActivity() != null) {
                    context.getActivity().finish();
                }
            });
        }
    }

    /**
     * The two requests may run side by side. Example: EDIT issues only loadDocument, NEW issues
     * only the number request, and REPLY issues the number request unless a number was already
     * obtained.
     */
    private void prepareData() {
        showProgressWithCancel();
        if (!formState.isDocumentNumberObtained() && isNeedDocumentNumberRequest()) {
            requestDocumentNumber();
        }
        if (!formState.isDocumentLoaded() && !"NEW".equals(actionId) && !"REPLY".equals(actionId)) {
            loadDocument();
        }
    }

    /**
     * Example: a setting of 5000 gives 5000 * 1024 = 5120000 bytes. A parsed value of 0 or less
     * keeps the 20971520-byte default, and a fractional value is truncated, so 1.5 gives 1024
     * bytes.
     */
    private void setupAttachmentSettings() {
        String sizeSettings = MBSClient.getInstance().getAppServices().getFunctionalitySettings().getSetting("FreeDocToBank",
                FunctionalitySettings.SettingKey.FREE_DOC_TO_BANK_ATTACHMENTS_MAX_TOTAL_SIZE_KB.toString());
        Double maxTotalSizeInKb = ValueParser.parseLocaleDouble(sizeSettings, 0d);

        long maxTotalSize = 1024L * DEFAULT_ATTACH_MAX_TOTAL_SIZE_IN_KB;
        if (maxTotalSizeInKb.compareTo(0d) > 0) {
            maxTotalSize = maxTotalSizeInKb.longValue() * 1024;
        }
        attachmentLoader.setMaxTotalSize(maxTotalSize);
    }

    /**
     * Cancelling this dialog finishes the whole activity; hideProgress dismisses the same dialog.
     */
    private void showProgressWithCancel() {
        String message = context.getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(),
                null, message, true, aBoolean -> {
                    if (context.getActivity() != null) {
                        context.getActivity().finish();
                    }
                });
    }

    @Override
    public void consumeAttachment(String fileId, String name, double size, String path) {
        if (formBuilder.getFormView() == null){
            drawForm();
        }
        formBuilder.getFieldsListener().addAttachment(fileId, name, size, path);
    }

    @Override
    public void drawForm() {
        View actionsButton = context.getRootView().findViewById(R.id. actionsButton);

        if (!isDataReady()) {
            prepareData();
        } else if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(documentHolder.getDocument(), actionId);
            actionsHandler.setDocument(documentHolder.getDocument());
            actionsButton.setEnabled(actionsHandler.isActionsListNotEmpty());
        }

        actionsButton.setOnClickListener(v -> {
            // Taps less than 1000 ms apart are dropped. Example: an accepted click at 1500 ms
            // makes a tap at 2200 ms (700 ms later) ignored and one at 2600 ms accepted.
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();

            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            onActionsButtonClick();
        });

        //move actions button above keyboard
        final View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        // The layout's margin is captured on each call, so keyboard adjustments are always
        // computed against the button's original position.
        int actionButtonInitialBottomMargin = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;

        // The old listener is removed first; otherwise each ON_START would stack another listener
        // on the activity root.
        if (keyboardLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = () -> {
            // Adjustment is skipped while context.getContext() returns null.
            if (context.getContext() != null){
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, actionButtonInitialBottomMargin);
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // Same reason as the layout listener: avoid stacking scroll listeners across repeated
        // draws.
        if (recyclerScrollListener != null) {
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        }
        recyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling re-runs the same adjustment so the button stays placed above the
                // keyboard while the list moves.
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, actionButtonInitialBottomMargin);
            }
        };
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    @Override
    public void onExportDone() {

    }

    @Override
    public void onExportFailed() {

    }
    @Override
    public void onFileDownloadFailed() {
        // Both the progress dialog and the view routing tags are cleared, so a later download
        // starts from a clean state.
        hideProgress();
        cancelDownloadAttachment();
    }

    @Override
    public void onFileDownloaded(File file) {
        // The routing tags are cleared before sharing, so this result is not delivered to this
        // controller again.
        cancelDownloadAttachment();
        hideProgress();
        FileUtils.shareFile(context.getContext(), file);
    }

    @Override
    public void onFileDownloadedSize(File file) {
        // The size is read before the next request is started, and it is written into its entry
        // only after that request has been issued.
        int FileSize = FileUtils.getFileSize(context.getContext(), file);

        if (context.getView() != null) {
            context.getView().setTag(null);
            context.getView().setTag(R.id.PresenterObjectTag, null);
        }
        List <BaseStructure> attachments = (List<BaseStructure>) sourceDocument.getMetaField("Attachments").getValue();
        // the received size belongs to the attachment requested before moving on to the next one
        int loadedAttachment = keyAttachment;
        // Example with three attachments: at index 0, 2 > 0, so index 1 is requested next; at
        // index 2, 2 > 2 is false, so the progress dialog is hidden.
        if (!attachments.isEmpty() && attachments.size()-1 > keyAttachment){
            keyAttachment++;
            loadAttachmentSize();
        }else {
            hideProgress();
        }
        ((DocumentAttachment) attachments.get(loadedAttachment)).setFieldValue("FileSize", FileSize);
    }

    /**
     * The sizes of attachments already on the form are summed and passed on, so the uploader can
     * check a new file against the total cap. This controller is the consumer, so an accepted file
     * is added through consumeAttachment.
     */
    public void onFilePicked(Uri filePath) {
        Double sumAttachmentsSizes = PaymentFormatUtils.sumFileSizes((List) documentHolder.getDocument().getMetaField("Attachments").getValue());
        long totalSize = sumAttachmentsSizes.longValue();

        attachmentLoader.attachFile(context, this, filePath, totalSize);
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        sourceDocument = (FreeDocumentToBank) document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        isDownloadAttachmentFired = false;
        onRequestDone();
        keyAttachment = 0;
        loadAttachmentSize();
    }

    @Override
    public void onLoadDocumentFailed(Bundle params) {
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        isDownloadAttachmentFired = false;
        onRequestDone();
    }

    @Override
    public void onRequestDocumentNumberDone(String docNumber) {
        formState.setDocumentNumberObtained(true);
        formState.setDocumentNumberRequestDone(true);

        if (formBuilder.getFormView() != null) {
            formBuilder.getFieldsListener().updateDocumentNumber(docNumber);
        } else {
            obtainedDocumentNumber = docNumber;
        }
        onRequestDone();
    }

    @Override
    public void onRequestDocumentNumberFailed() {
        formState.setDocumentNumberObtained(false);
        formState.setDocumentNumberRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                drawForm();
                broadcastManager.registerReceiver(pendingActionResultListener,
                        new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the scenario extra that catchActionResult reads.
     */
    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    @Override
    public void requestDocumentNumber() {
        if (formBuilder.getFormView() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        }

        String threadUniqueKey = "com.valritix.mbcphone.threads.worker.DocumentNumberDataWorker."
                + (documentHolder.getDocument() != null
                ? documentHolder.getDocument().getCustomerBankRecordID() : String.valueOf(documentCreationTime));

        Bundle bundleParams = new Bundle();
        String customerId = documentHolder.getDocument() == null
                ? AccountUtils.getCurrentCustomerId()
                : documentHolder.getDocument().getCustomerBankRecordID();

        bundleParams.putString("CustomerBankRecordId", customerId);
        bundleParams.putLong("DateTimeCreate", documentCreationTime);
        bundleParams.putString("DocumentName", "FreeDocToBank");

        MBSClient.getInstance().getForegroundState().startWorker(
                context,
                threadUniqueKey,
                bankData,
                56,
                bundleParams);
    }

    @Override
    public void saveState(Bundle outState) {
        if (documentHolder.getDocument() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            outState.putParcelable("Document", documentHolder.getDocument());
        }
        outState.putParcelable("FormState", formState);
        outState.putString("DocumentNumber", obtainedDocumentNumber);
        outState.putParcelable("SourceDocument", sourceDocument);
    }

    /**
     * An empty local path means the file lives only at the bank and is downloaded first. A path to
     * an existing file is shared directly, and a path to a missing file shows an error tooltip.
     */
    public void shareAttachment(DocumentAttachment myFile) {//поделиться
        String pathToFile = myFile.getMetaField("FilePath").getStringValue("");

        if (TextUtils.isEmpty(pathToFile)) {
            downloadAttachment(myFile);
        } else {
            File file = new File(pathToFile);
            if (file.exists()) {
                FileUtils.shareFile(context.getActivity(), file);
            } else {
                String errMessage = context.getContext().getString(R.string.errorAttachmentLoad);
                DialogUtils.showTooltip((AppCompatActivity) context.getActivity(), errMessage);
            }
        }

    }

    /**
     * Four flags that record whether the number and the document were requested and obtained; they
     * are parcelled as single bytes.
     */
    private static class FormState implements Parcelable {

        private boolean isDocumentNumberObtained;
        private boolean isDocumentNumberRequestDone;
        private boolean isDocumentLoaded;
        private boolean isDocumentRequestDone;

        public FormState() {
            isDocumentNumberObtained = false;
            isDocumentNumberRequestDone = false;
            isDocumentLoaded = false;
            isDocumentRequestDone = false;
        }

        /**
         * Reads the bytes in exactly the order writeToParcel writes them; changing one order
         * without the other would mix up the flags.
         */
        private FormState(Parcel in) {
            isDocumentNumberObtained = in.readByte() != 0;
            isDocumentNumberRequestDone = in.readByte() != 0;
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
        }

        public static final Creator<FormState> CREATOR = new Creator<FormState>() {
            @Override
            public FormState createFromParcel(Parcel in) {
                return new FormState(in);
            }

            @Override
            public FormState[] newArray(int size) {
                return new FormState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isDocumentNumberObtained ? 1 : 0));
            dest.writeByte((byte) (isDocumentNumberRequestDone ? 1 : 0));
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
        }

        /**
         * All accessors lock on the instance, so reads and writes of these flags are serialized.
         */
        public synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        public synchronized boolean isDocumentNumberObtained() {
            return isDocumentNumberObtained;
        }

        public synchronized boolean isDocumentNumberRequestDone() {
            return isDocumentNumberRequestDone;
        }

        public synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        public synchronized void setDocumentLoaded(boolean documentLoaded) {
            isDocumentLoaded = documentLoaded;
        }

        public synchronized void setDocumentNumberObtained(boolean documentNumberObtained) {
            isDocumentNumberObtained = documentNumberObtained;
        }

        public synchronized void setDocumentNumberRequestDone(boolean documentNumberRequestDone) {
            isDocumentNumberRequestDone = documentNumberRequestDone;
        }

        public synchronized void setDocumentRequestDone(boolean documentRequestDone) {
            isDocumentRequestDone = documentRequestDone;
        }
    }

}
