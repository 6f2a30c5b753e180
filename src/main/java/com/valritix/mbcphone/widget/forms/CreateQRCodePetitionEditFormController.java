/*
 * Runs the edit form for a QR-code petition document inside a fragment. When the data is not
 * ready, it starts up to three background loads (a dictionary set, a new document number and an
 * existing document); once the needed data is in, it builds the form through the builder and wires
 * the actions button. Each load callback records a success flag and a finished flag in FormState,
 * then calls onRequestDone. That method either builds the form or, when every needed request has
 * finished but one failed, shows an error whose dismissal closes the activity. The fragment
 * lifecycle drives it all: ON_START draws the form and listens for "ActionResult" broadcasts, and
 * ON_STOP stops listening and detaches the keyboard layout listener.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.DocumentActions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import listeners.FieldsListener;
import listeners.FormFieldsSource;
import app.model.DocAction;
import app.util.DialogUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import java.util.ArrayList;
import java.util.List;

/**
 * One object is the form controller, the lifecycle observer and the fields source; the constructor
 * registers it on the fragment's lifecycle, so onStateChanged gets events with no other wiring.
 */
public class CreateQRCodePetitionEditFormController implements IDocumentEditFormController, LifecycleEventObserver, FormFieldsSource {

	/**
	 * Despite its name this is the fragment, not an Android Context; it supplies the root view,
	 * the activity and string resources.
	 */
	private final BaseFragment context;

	private final String actionId;
	private final String bankRecordId;
	private final String qrType;
	private final ClientProfile bankData;
	/**
	 * Set once per controller to the start of today; it is sent as DateTimeCreate, appended to the
	 * number and dictionary request ids, and passed to createDocument.
	 */
	private final long documentCreationTime;

	private final CreateQRCodePetitionEditFormBuilder formBuilder;
	private final CreateQRCodePetitionDocumentHolder documentHolder;
	private final CreateQRCodePetitionActionsHandler actionsHandler;

	/**
	 * Holds a success flag and a finished flag for each of the three loads; restoring it from
	 * saved state stops a recreated form from repeating loads that already succeeded.
	 */
	private final FormState formState;
	private String obtainedDocumentNumber;
	private CreateQRCodePetition sourceDocument;

	private View layoutRootView;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	private RecyclerView.OnScrollListener recyclerScrollListener;

	//Отправка документа
	private long actionsLastClickTime = 0;

	private final LocalBroadcastManager broadcastManager;

	//Обработчик результат отправки документа
	private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
		}
	};

	public CreateQRCodePetitionEditFormController(BaseFragment fragment, Bundle savedState) {
		this.context = fragment;
		broadcastManager = MBSClient.getInstance().getEventBus();

		// With no saved state every flag starts false, so drawForm treats all loads as still
		// needed.
		formState = savedState != null
				? savedState.getParcelable("FormState") : new FormState();
		actionId = fragment.requireArguments().getString("ActionID");

		bankRecordId = fragment.requireArguments().getString("BankRecordID", "");
		// The defaults apply only when the argument key is missing: an empty record id and type
		// "02".
		qrType = fragment.requireArguments().getString("TYPE", "02");

		bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
		documentCreationTime = DateUtils.getTodayStart();

		formBuilder = new CreateQRCodePetitionEditFormBuilder(bankData);
		documentHolder = new CreateQRCodePetitionDocumentHolder();

		// Only a document saved by saveState is restored here; otherwise buildForm creates one
		// later.
		if (savedState != null && savedState.containsKey("Document")) {
			documentHolder.setDocument(savedState.getParcelable("Document"));
		}
		if (savedState != null) {
			obtainedDocumentNumber = savedState.getString("DocumentNumber");
			sourceDocument = savedState.getParcelable("SourceDocument");
		}

		actionsHandler = new CreateQRCodePetitionActionsHandler(fragment, bankData, false);

		// A new observer is brought up to the owner's current state, so if the fragment is already
		// started, ON_START and drawForm run at once.
		fragment.getLifecycle().addObserver(this);
	}

	@Override
	public void drawForm() {
		if (!isDataReady()) {
			prepareData();
		} else if (formBuilder.getFormView() == null) {
			buildForm();
		}

		final Button actionsButton = context.getRootView().findViewById(R.id.actionsButton);
		actionsButton.setOnClickListener(v -> {
			// Clicks within 1000 ms of the last accepted one are dropped; for example, clicks at
			// 5000 and 5400 ms run only the first, because the timestamp moves only on an accepted
			// click.
			if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1_000) {
				return;
			}
			actionsLastClickTime = SystemClock.elapsedRealtime();
			// Focus is cleared and the keyboard hidden before onActionsButtonClick syncs the form
			// fields into the document.
			Keyboard.clearFocusAndHideKeyboard(context.getActivity());

			onActionsButtonClick();
		});

		// для движения кнопок при появлении/скрытии клавиатуры
		final View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
		final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
		// The button's bottom margin is read once and passed to adjustRecyclerPosition by both the
		// layout and the scroll listener.
		final int offset = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;
		keyboardLayoutListener = () -> {
			// Global layout callbacks come from the activity root, so they can arrive while the
			// fragment has no view; the check skips those.
			if (context.getView() != null) {
				Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, offset);
			}
		};
		// Kept so that ON_STOP removes the listener from the same view tree it was added to.
		layoutRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

		// ON_STOP does not remove the scroll listener, so removing the previous one here stops
		// listeners from piling up on each redraw.
		if (recyclerScrollListener != null) {
			recyclerView.removeOnScrollListener(recyclerScrollListener);
		}
		recyclerScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, offset);
			}
		};
		recyclerView.addOnScrollListener(recyclerScrollListener);
	}

	@Override
	public FieldsListener getFieldsListener() {
		return formBuilder.getFieldsListener();
	}

	@Override
	public void onLoadDictionariesDone(Bundle requestParams) {
		// Each callback sets its success flag and its finished flag, then calls onRequestDone, so
		// the form builds on whichever callback completes the data.
		formState.setDictionariesLoaded(true);
		formState.setDictionariesRequestDone(true);

		onRequestDone();
	}

	@Override
	public void onLoadDictionariesFailed(Bundle requestParams) {
		formState.setDictionariesLoaded(false);
		formState.setDictionariesRequestDone(true);
		onRequestDone();
	}

	@Override
	public void onLoadDocumentDone(BaseDocument baseDocument) {
		// The loaded document is kept as the source for createDocument and is saved across
		// recreation.
		sourceDocument = (CreateQRCodePetition) baseDocument;
		formState.setDocumentLoaded(true);
		formState.setDocumentRequestDone(true);
		onRequestDone();
	}

	@Override
	public void onLoadDocumentFailed(Bundle requestParams) {
		formState.setDocumentLoaded(false);
		formState.setDocumentRequestDone(true);
		onRequestDone();
	}

	@Override
	public void onRequestDocumentNumberDone(String documentNumber) {
		formState.setDocumentNumberObtained(true);
		formState.setDocumentNumberRequestDone(true);
		// Stored for createDocument; saveState keeps it along with the obtained flag.
		obtainedDocumentNumber = documentNumber;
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
			// Registration comes after drawForm, and ON_STOP unregisters it, so results are
			// handled only while the fragment is started.
			broadcastManager.registerReceiver(pendingActionResultListener, new IntentFilter("ActionResult"));
			break;
		case ON_STOP:
			broadcastManager.unregisterReceiver(pendingActionResultListener);
			// The listener and layoutRootView are set together in drawForm, so this check also
			// guards the root view reference.
			if (keyboardLayoutListener != null) {
				layoutRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
				keyboardLayoutListener = null;
				layoutRootView = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void requestDocumentNumber() {
		// The id carries the creation time fixed in the constructor, so repeated requests from one
		// controller share an id.
		String requestId = "com.valritix.mbcphone.threads.worker.DocumentNumberDataWorker." + documentCreationTime;
		Bundle params = new Bundle();
		params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
		params.putLong("DateTimeCreate", documentCreationTime);
		params.putString("DocumentName", "SystemFastPayQR");
		MBSClient.getInstance().getForegroundState().startWorker(context, requestId,
				bankData, 56, params);
	}

	@Override
	public void saveState(Bundle savedState) {
		// Form fields are copied into the document before it is stored, so edits survive
		// recreation.
		if (documentHolder.getDocument() != null) {
			formBuilder.syncStructureWithFormData(documentHolder.getDocument());
			savedState.putParcelable("Document", documentHolder.getDocument());
		}
		savedState.putParcelable("FormState", formState);
		savedState.putString("DocumentNumber", obtainedDocumentNumber);
		savedState.putParcelable("SourceDocument", sourceDocument);
	}

	/**
	 * Each term is met by a finished request or because that load is not needed: the number in
	 * EDIT mode or once obtained, the document in NEW mode; the dictionaries are always required.
	 */
	private boolean isAllRequestsDone() {
		return (formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest())
				&& (formState.isDocumentRequestDone() || "NEW".equals(actionId))
				&& formState.isDictionariesRequestDone();
	}

	/**
	 * Same shape as isAllRequestsDone but with success flags; for example, NEW with dictionaries
	 * loaded and a number obtained is ready whatever the document flags say.
	 */
	private boolean isDataReady() {
		return (formState.isDocumentNumberObtained() || !isNeedDocumentNumberRequest())
				&& (formState.isDocumentLoaded() || "NEW".equals(actionId))
				&& formState.isDictionariesLoaded();
	}

	private boolean isNeedDocumentNumberRequest() {
		// False in EDIT mode and after a number is obtained, so both readiness checks treat the
		// number as satisfied.
		return !"EDIT".equals(actionId) && !formState.isDocumentNumberObtained();
	}

	private void loadDictionaries() {
		String requestId = "com.valritix.mbcphone.threads.worker.SilentDictionaryLoaderDataWorker." + documentCreationTime;
		final Bundle params = new Bundle();

		ArrayList<String> dictionariesList = new ArrayList<>();
		// Only the "TSP" dictionary set is asked for.
		dictionariesList.add("TSP");
		params.putStringArrayList("DictionarySet", dictionariesList);
		params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());

		MBSClient.getInstance().getForegroundState().startWorker(context, requestId,
				bankData, 62, params);
	}

	private void loadDocument() {
		// The id is keyed by bankRecordId, which is empty when the argument is missing.
		String requestId = "com.valritix.mbcphone.threads.worker.CreateQRCodePetitionGetDataWorker." + bankRecordId;
		Bundle params = new Bundle();
		params.putString("BankRecordID", bankRecordId);
		params.putString("DocumentType", "SystemFastPayQR");
		MBSClient.getInstance().getForegroundState().startWorker(context, requestId, bankData,
				160, params);
	}

	/**
	 * Reuses a held document (restored or built earlier) and creates one only when none exists;
	 * the same instance then goes to both the builder and the actions handler.
	 */
	private void buildForm() {
		CreateQRCodePetition document;
		if (documentHolder.getDocument() == null) {
			document = documentHolder.createDocument(obtainedDocumentNumber,
					documentCreationTime, bankData, actionId, sourceDocument, qrType);
		} else {
			document = documentHolder.getDocument();
		}
		formBuilder.setFormView(context.getRootView());
		formBuilder.buildForm(document, actionId);
		actionsHandler.setDocument(document);
		setupActionsButton();
	}

	/**
	 * Example: NEW mode with the number obtained and dictionaries failed gives not ready but all
	 * finished, so the error tooltip shows and closes the activity. If the number request is still
	 * pending, nothing happens until its callback.
	 */
	private void onRequestDone() {
		if (isDataReady()) {
			buildForm();
			hideProgress();
		}
		if (!isDataReady() && isAllRequestsDone()) {
			hideProgress();
			String errorMessage = context.getString(R.string.error_loading_form_data);
			DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), errorMessage,
					(requestParams) -> {
						if (context.getActivity() != null) {
							context.getActivity().finish();
						}
					});
		}
	}

	private void catchActionResult(ActionScenario actionScenario) {
		// shouldCloseForm closes the form, reporting RESULT_OK only for restartable scenarios; a
		// PUT instead writes returned fields back into the current document.
		if (DocumentActions.shouldCloseForm(actionScenario)) {
			if (actionScenario.isRestartable()) {
				context.getActivity().setResult(Activity.RESULT_OK);
			}
			context.getActivity().finish();
		} else if (actionScenario.containsActionType(ActionType.PUT)) {
			Bundle resultData = actionScenario.getExtras().getBundle(ActionType.PUT.toString());
			// The returned fields go into the held document; the form view is not rebuilt here.
			DocumentActions.restoreDocumentFields(documentHolder.getDocument(), resultData);
		}
	}

	/**
	 * Shows a cancellable progress dialog, then starts only the loads that have not yet succeeded.
	 */
	private void prepareData() {
		showProgressWithCancel();

		if (!formState.isDictionariesLoaded()) {
			// Clearing the finished flag keeps an earlier failed dictionary request from counting
			// as finished while the new one runs.
			formState.setDictionariesRequestDone(false);
			loadDictionaries();
		}

		if (!formState.isDocumentNumberObtained() && isNeedDocumentNumberRequest()) {
			requestDocumentNumber();
		}

		if (!formState.isDocumentLoaded() && !"NEW".equals(actionId)) {
			loadDocument();
		}
	}

	private void hideProgress() {
		// Dismisses the dialog opened by showProgressWithCancel.
		DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
	}

	private void showProgressWithCancel() {
		String message = context.getString(R.string.data_loading_in_process);
		DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null,
				message, true, (requestParams) -> {
					if (context.getActivity() != null) {
						context.getActivity().finish();
					}
				});
	}

	/**
	 * Syncs the form fields into the document first so the action works on the latest input; with
	 * more than one action a chooser opens, otherwise the first entry runs directly.
	 */
	private void onActionsButtonClick() {
		formBuilder.syncStructureWithFormData(documentHolder.getDocument());
		actionsHandler.setDocument(documentHolder.getDocument());
		List<DocAction> actionsList = actionsHandler.getActionsList();
		if (actionsList.size() > 1) {
			actionsHandler.showActionsChooseDialog();
		} else {
			actionsHandler.doAction(actionsList.get(0).getAction());
		}
	}

	/**
	 * For example, with two actions the button is enabled and keeps its layout text; with exactly
	 * one it shows that action's label; with none it is disabled.
	 */
	private void setupActionsButton() {
		TextView actionsButton = context.getRootView().findViewById(R.id.actionsButton);

		if (actionsButton == null) {
			return;
		}

		List<DocAction> actionsList = actionsHandler.getActionsList();

		actionsButton.setEnabled(actionsList.size() > 0);

		if (actionsList.size() == 1) {
			actionsButton.setText(actionsList.get(0).toString());
		}
	}

	/**
	 * Keeps the six flags and parcels each as one byte; accessors are synchronized.
	 */
	private static class FormState implements Parcelable {
		private boolean isDocumentNumberObtained;
		private boolean isDocumentNumberRequestDone;
		private boolean isDocumentLoaded;
		private boolean isDocumentRequestDone;
		private boolean isDictionariesLoaded;
		private boolean isDictionariesRequestDone;

		FormState() {
		}

		/**
		 * Must read in the same order as writeToParcel writes; any nonzero byte reads as true.
		 */
		private FormState(Parcel in) {
			isDocumentNumberObtained = in.readByte() != 0;
			isDocumentNumberRequestDone = in.readByte() != 0;
			isDocumentLoaded = in.readByte() != 0;
			isDocumentRequestDone = in.readByte() != 0;
			isDictionariesLoaded = in.readByte() != 0;
			isDictionariesRequestDone = in.readByte() != 0;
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

		synchronized boolean isDictionariesLoaded() {
			return isDictionariesLoaded;
		}

		synchronized boolean isDictionariesRequestDone() {
			return isDictionariesRequestDone;
		}

		synchronized boolean isDocumentLoaded() {
			return isDocumentLoaded;
		}

		synchronized boolean isDocumentNumberObtained() {
			return isDocumentNumberObtained;
		}

		synchronized boolean isDocumentNumberRequestDone() {
			return isDocumentNumberRequestDone;
		}

		synchronized boolean isDocumentRequestDone() {
			return isDocumentRequestDone;
		}

		synchronized void setDictionariesLoaded(boolean dictionariesLoaded) {
			isDictionariesLoaded = dictionariesLoaded;
		}

		synchronized void setDictionariesRequestDone(boolean dictionariesRequestDone) {
			isDictionariesRequestDone = dictionariesRequestDone;
		}

		synchronized void setDocumentLoaded(boolean documentLoaded) {
			isDocumentLoaded = documentLoaded;
		}

		synchronized void setDocumentNumberObtained(boolean documentNumberObtained) {
			isDocumentNumberObtained = documentNumberObtained;
		}

		synchronized void setDocumentNumberRequestDone(boolean documentNumberRequestDone) {
			isDocumentNumberRequestDone = documentNumberRequestDone;
		}

		synchronized void setDocumentRequestDone(boolean documentRequestDone) {
			isDocumentRequestDone = documentRequestDone;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in the Parcel constructor.
			dest.writeByte((byte) (isDocumentNumberObtained ? 1 : 0));
			dest.writeByte((byte) (isDocumentNumberRequestDone ? 1 : 0));
			dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
			dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
			dest.writeByte((byte) (isDictionariesLoaded ? 1 : 0));
			dest.writeByte((byte) (isDictionariesRequestDone ? 1 : 0));
		}
	}
}
