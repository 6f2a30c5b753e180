/*
 * Drives the screen that creates a new petition of the type named in the fragment's arguments for
 * one corporate card, then signs and sends it. On each ON_START, drawForm builds the form once,
 * wires the actions button with a one-second debounce, and attaches listeners that shift the list
 * when the keyboard shows or the list scrolls. The action-result receiver stays registered until
 * ON_STOP. The document holder owns the document: form values are synced into it before sending or
 * saving, and a PUT step in an action result writes changes back into it.
 */
package com.valritix.mbcphone.widget.forms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.account.DateUtils;
import app.account.DocumentActions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardPetition;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import listeners.FieldsListener;

public class CorpCardPetitionEditFormController implements IDocumentEditFormController, LifecycleEventObserver {

    private final BaseFragment context;
    private final LocalBroadcastManager broadcastManager;

    private final String documentType;
    private final ClientProfile bankData;
    /**
     * Start of the current day, taken once at construction and used as the document date.
     */
    private final long documentCreationTime;
    private final CorpCard card;

    private final CorpCardPetitionEditFormBuilder formBuilder;

    private final CorpCardPetitionDocumentHolder documentHolder;
    private final CorpCardPetitionActionsHandler actionsHandler;

    private long actionsLastClickTime = 0;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    /**
     * Reads the document type and card from the fragment's arguments, and puts the document that
     * saveState stored under "Document" back into the holder when present.
     */
    public CorpCardPetitionEditFormController(BaseFragment context, Bundle savedInstanceState)
    {
        this.context = context;

        documentType = context.getArguments().getString("DocumentType");

        broadcastManager = MBSClient.getInstance().getEventBus();

        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();

        documentCreationTime = DateUtils.getTodayStart();

        card = context.getArguments().getParcelable(CorpCard.class.getSimpleName());

        formBuilder = new CorpCardPetitionEditFormBuilder(bankData);

        documentHolder = new CorpCardPetitionDocumentHolder();
        if (savedInstanceState != null && savedInstanceState.containsKey("Document")) {
            documentHolder.setDocument((CorpCardPetition)savedInstanceState.getParcelable("Document"));
        }

        actionsHandler = new CorpCardPetitionActionsHandler(context, bankData);

        // Registered last because addObserver can bring the observer to the current state at once,
        // and drawForm needs every field set.
        this.context.getLifecycle().addObserver(this);
    }

    /**
     * A closing scenario finishes the screen, with RESULT_OK set only if it is restartable;
     * otherwise, a PUT step's bundle, stored under the PUT type's name, is written back into the
     * held document.
     */
    private void catchActionResult(ActionScenario actionScenario) {
        if (DocumentActions.shouldCloseForm(actionScenario)) {
            if(actionScenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK);
            }
            context.getActivity().finish();
        } else {
            if (actionScenario.containsActionType(ActionType.PUT)) {
                Bundle documentChanges = actionScenario.getExtras().getBundle(ActionType.PUT.toString());
                DocumentActions.restoreDocumentFields(documentHolder.getDocument(), documentChanges);
            }
        }
    }

    // ==========================================================================
    // Кнопка Выполнить действие
    // ==========================================================================

    private void onActionsButtonClick() {
        // Form values go into the document before it reaches the actions handler, so the sent
        // document holds the user's input.
        formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        actionsHandler.setDocument(documentHolder.getDocument());
        actionsHandler.doAction("SIGN_AND_SEND");
    }

    // ==========================================================================
    // Построение формы
    // ==========================================================================

    @Override
    public void drawForm() {
        // The document and the form are made only on the first draw, and later ON_START calls keep
        // them; the handler gets the new document at once.
        if (formBuilder.getFormView() == null) {
            CorpCardPetition document = documentHolder.createDocument(documentType, documentCreationTime, card);
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(document, "NEW");

            actionsHandler.setDocument(document);
        }

        Button actionsButton = context.getRootView().findViewById(R.id.actionsButton);
        actionsButton.setText(R.string.DocAction_SIGN_AND_SEND);
        // Replaced on every draw. Example: after an accepted click at 5000 ms, a click at 5600 ms
        // is dropped (600 < 1000) and one at 6100 ms passes (1100).
        actionsButton.setOnClickListener(v -> {
            // игнорировать повторные нажатия чаще раза в секунду
            if(SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();

            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            onActionsButtonClick();
        });

        View activityRoot = context.getActivity().findViewById(R.id.activityRoot);
        RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        // The margin is read at each draw and captured by both listeners as the value passed to
        // adjustRecyclerPosition.
        int initialActionsBtnMargin = ((RelativeLayout.LayoutParams)actionsButton.getLayoutParams()).bottomMargin;
        // сдвиг списка при появлении/исчезновении клавиатуры
        if (keyboardLayoutListener != null) {
            // The listener from an earlier draw is removed first, so repeated ON_START calls leave
            // at most one attached.
            activityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skipped when the fragment has no context, meaning it is not attached.
                if(context.getContext() != null) {
                    Keyboard.adjustRecyclerPosition(activityRoot, recyclerView, actionsButton, initialActionsBtnMargin);
                }
            }
        };
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // при скроллинге списка
        if (recyclerScrollListener != null) {
            // Same replacement as for the layout listener, so scroll adjustments run through one
            // listener only.
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        }
        recyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(activityRoot, v, actionsButton, initialActionsBtnMargin);
            }
        };
        ((RecyclerView) context.getRootView().findViewById(R.id.recyclerView)).addOnScrollListener(recyclerScrollListener);
    }

    // ==========================================================================
    // Сохранение состояния
    // ==========================================================================

    @Override
    public void saveState(Bundle outState) {
        // Nothing is saved before a document exists; otherwise form values are synced into it
        // first so the saved copy carries unsent edits.
        if (documentHolder.getDocument() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            outState.putParcelable("Document", documentHolder.getDocument());
        }
    }

    // ==========================================================================
    // Поддержка публичного API
    // ==========================================================================

    @Override
    public FieldsListener getFieldsListener() {
        // Returns the listener the builder picked for the document type, or null before buildForm
        // has made one.
        return formBuilder.getFieldsListener();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Registering on start and unregistering on stop keep the receiver calls paired, and
        // drawForm runs before the receiver is registered.
        switch (event) {
            case ON_START:
                drawForm();
                broadcastManager.registerReceiver(pendingActionResultListener, new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                break;
            default:
                break;
        }
    }

    /**
     * The document-number and document-load callbacks have empty bodies, so calling them changes
     * nothing on this form.
     */
    @Override
    public void onRequestDocumentNumberDone(String number) {

    }

    @Override
    public void onRequestDocumentNumberFailed() {

    }

    @Override
    public void onLoadDocumentDone(BaseDocument mbsDocument) {

    }

    @Override
    public void onLoadDocumentFailed(Bundle taskParameters) {

    }

    @Override
    public void requestDocumentNumber() {

    }

    // ==========================================================================
    // BroadcastReceivers
    // ==========================================================================

    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        // Active only between ON_START and ON_STOP; the scenario comes from the ACTION_SCENARIO
        // extra.
        @Override
        public void onReceive(Context context, Intent intent) {
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };
}
