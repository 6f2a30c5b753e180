/*
 * Shows and edits the limits of one corporate card taken from the fragment's arguments, then signs
 * and sends the changes as a document. Lifecycle events drive it. On each start, drawForm either
 * starts a dictionary load behind a cancellable progress dialog or builds the form from data it
 * already holds, and the action-result receiver stays registered until stop. The load's outcome
 * comes back through the dictionary callbacks, which set the two FormState flags that
 * onRequestDone reads to build the form or report failure. Limit data lives in the data holder and
 * is copied back from the form before every check, save or send; it survives recreation together
 * with FormState in the saved bundle.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.DocumentActions;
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
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardLimit;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.ArrayList;
import java.util.List;

import listeners.DictionariesLoadListener;

public class CorpCardLimitsFormController implements IFormController, DictionariesLoadListener, LifecycleEventObserver {

    private final LocalBroadcastManager broadcastManager;
    /**
     * Load flags, restored from the saved bundle so that a recreated controller does not reload
     * dictionaries that are already loaded.
     */
    private final FormState formState;
    private BaseFragment context;

    private final ClientProfile bankData;
    private final CorpCard card;
    private final CorpCardPetitionActionsHandler actionsHandler;

    private final CorpCardLimitsFormBuilder formBuilder;

    private final CorpCardLimitsDataHolder dataHolder;

    /**
     * Time of the last accepted actions-button click, in SystemClock.elapsedRealtime milliseconds,
     * used for the one-second debounce.
     */
    private long actionsLastClickTime = 0;

    /**
     * Restores FormState and limit data from savedInstanceState under the same keys saveState
     * writes, and reads the card from the fragment's arguments under CorpCard's simple class name.
     */
    public CorpCardLimitsFormController(BaseFragment context, Bundle savedInstanceState)
    {
        this.context = context;
        broadcastManager = MBSClient.getInstance().getEventBus();

        if (savedInstanceState != null) {
            formState = savedInstanceState.getParcelable(FormState.class.getSimpleName());
        } else {
            formState = new FormState();
        }

        bankData =  MBSClient.getInstance().getForegroundState().getClientProfile();

        card = context.getArguments().getParcelable(CorpCard.class.getSimpleName());

        actionsHandler = new CorpCardPetitionActionsHandler(context, bankData);
        formBuilder = new CorpCardLimitsFormBuilder(bankData, card);

        dataHolder = new CorpCardLimitsDataHolder(bankData, card);
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            dataHolder.setData(savedInstanceState.getParcelableArrayList("DATA"));
        }

        // Must come last, because addObserver brings a new observer up to the current lifecycle
        // state at once, so ON_START may reach drawForm here and it needs every field above to be
        // set.
        context.getLifecycle().addObserver(this);
    }

    /**
     * The screen is finished only when DocumentActions.shouldCloseForm says so, and RESULT_OK is
     * set first only for restartable scenarios.
     */
    private void catchActionResult(ActionScenario actionScenario) {
        if (DocumentActions.shouldCloseForm(actionScenario)) {
            if(actionScenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK);
            }
            context.getActivity().finish();
        }
    }

    /**
     * Dismisses the dialog opened by showProgressWithCancel.
     */
    private void  hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Only the dictionary request is tracked, so this is true as soon as that one request has
     * answered, whether it succeeded or failed.
     */
    private boolean isAllRequestsDone() {
        return formState.isDictionariesRequestDone();
    }

    private boolean isDataReady() {
            return formState.isDictionariesLoaded();
    }

    // ==========================================================================
    // Загрузка данных
    // ==========================================================================

    private void loadDictionaries() {
        // The tag joins the loader name, CorpCardLimit's simple name and the current account id,
        // so each account gets its own tag for this load.
        String uniqueTag = "com.valritix.mbcphone.threads.worker.SilentDictionaryLoaderDataWorker." + CorpCardLimit.class.getSimpleName() + "." + AccountUtils.getCurrentAccountId();

        Bundle params = new Bundle();

        // Limits are asked for this card only, identified by its BankRecordID.
        params.putString("CORP_CARD_ID", card.getString("BankRecordID"));

        ArrayList dictionariesList = new ArrayList<String>();
        dictionariesList.add("CCLimit");
        dictionariesList.add("CCCardLimitType");

        params.putStringArrayList("DictionarySet", dictionariesList);

        // Nothing is returned here; the flags onRequestDone reads are set only by
        // onLoadDictionariesDone and onLoadDictionariesFailed.
        MBSClient.getInstance().getForegroundState().startWorker(context, uniqueTag, bankData, 62, params);
    }

    // ==========================================================================
    // Кнопка Выполнить действие
    // ==========================================================================

    private void onActionsButtonClick() {
        // Form values go into the holder first so that the document built next carries the user's
        // edits rather than the loaded values.
        dataHolder.setData(formBuilder.getFormData());
        actionsHandler.setDocument(dataHolder.createDocument());
        actionsHandler.doAction("SIGN_AND_SEND");
    }

    // ==========================================================================
    // Обработка сообщений
    // ==========================================================================

    private void onRequestDone() {
        // There are three outcomes: when loaded, the form is built; when answered but not loaded,
        // an error is shown and the screen closes; when still pending, nothing happens.
        if (isDataReady()) {
            hideProgress();

            // Data is reread from the database once the dictionaries are loaded, replacing
            // whatever the holder had.
            dataHolder.setData(dataHolder.loadDataFromDB());

            View emptyView = context.getRootView().findViewById(android.R.id.empty);
            // The empty placeholder shows only when no limit came back; for example, 0 items gives
            // VISIBLE and 3 items gives GONE.
            emptyView.setVisibility(dataHolder.getData().size() > 0 ? View.GONE : View.VISIBLE);

            // The form view must be set before buildForm draws into it.
            formBuilder.setFormView(context.getRootView());

            // построить форму
            formBuilder.buildForm(dataHolder.getData());

            // заблокировать кнопку действий
            context.getRootView().findViewById(R.id.actionsButton).setEnabled(false);
        } else {
            if (isAllRequestsDone()) {
                hideProgress();

                String errorMessage = context.getString(R.string.error_loading_form_data);
                DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), errorMessage, resultData -> {
                    // The fragment may already be detached when the tooltip is dismissed, in which
                    // case getActivity returns null.
                    if (context.getActivity() != null) {
                        // закрыть экран по ошибке загрузки данных
                        context.getActivity().finish();
                    }
                });
            }
        }
    }

    // ==========================================================================
    // Построение формы
    // ==========================================================================

    @Override
    public void drawForm() {
        // Runs on every ON_START. Without loaded dictionaries it starts loading; with them, it
        // builds the form only when no form view is set yet, as after recreation from saved state,
        // and otherwise keeps the existing form.
        Button actionsButton = context.getRootView().findViewById(R.id.actionsButton);
        actionsButton.setText(R.string.DocAction_SIGN_AND_SEND);

        if (!isDataReady()) {
            prepareData();
        } else {
            if (formBuilder.getFormView() == null) {
                formBuilder.setFormView(context.getRootView());
                formBuilder.buildForm(dataHolder.getData());

                // Restored data may already differ, so the button follows areDataChanged instead
                // of always starting disabled.
                actionsButton.setEnabled(dataHolder.areDataChanged());
            }
        }

        // The listener is replaced on every draw. Example: after an accepted click at 5000 ms of
        // elapsedRealtime, a click at 5600 ms is dropped (600 < 1000) and leaves the stored time
        // at 5000, so a click at 6100 ms passes (1100).
        actionsButton.setOnClickListener(v -> {
            // игнорировать повторные нажатия чаще раза в секунду
            if(SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();

            onActionsButtonClick();
        });
    }

    /**
     * Marks the request as pending before loading, so the request-done flag only turns true again
     * when the new answer arrives.
     */
    private void prepareData() {
        showProgressWithCancel();

        if (!formState.isDictionariesLoaded()) {
            formState.setDictionariesRequestDone(false);
            loadDictionaries();
        }
    }

    private void showProgressWithCancel() {
        String message = context.getString(R.string.data_loading_in_process);

        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null, message, true, result -> {
            // The fragment may be detached by the time the dialog calls back, so getActivity can
            // be null.
            if (context.getActivity() != null) {
                // если во время загрузки нажата кнопка Отмена, то закрыть экран
                context.getActivity().finish();
            }
        });
    }

    // ==========================================================================
    // Сохранение состояния
    // ==========================================================================
    @Override
    public void saveState(Bundle outState) {
        // Data is saved only once the holder has any; the form's current values are copied in
        // first, and a new ArrayList is made because putParcelableArrayList takes that type.
        if (dataHolder.getData() != null) {
            dataHolder.setData(formBuilder.getFormData());
            outState.putParcelableArrayList("DATA", new ArrayList<>(dataHolder.getData()));
        }

        // FormState is saved every time, under the key the constructor reads.
        outState.putParcelable(FormState.class.getSimpleName(), formState);
    }

    /**
     * Before the form is built there can be no edits, so the answer is false; after that, form
     * values are synced into the holder and the holder compares them.
     */
    public boolean areDataChanged() {
        if (formBuilder.getFormView() != null) {
            dataHolder.setData(formBuilder.getFormData());
            return dataHolder.areDataChanged();
        } else {
            return false;
        }
    }

    // ==========================================================================
    // Поддержка публичного API
    // ==========================================================================

    public List<String> getAvailableLimitTypes() {
        // Once the form exists, its values are synced in so the holder answers from them; before
        // that, the holder's own data is used as is.
        if (formBuilder.getFormView() != null) {
            dataHolder.setData(formBuilder.getFormData());
        }
        return dataHolder.getAvailableLimitTypes();
    }

    /**
     * Passes an edited limit item to the builder's change listener if one is set, then enables the
     * actions button only when areDataChanged reports a change.
     */
    public void onLimitEditingResult(Bundle dataItem){
        if(formBuilder.getOnChangeItemListener() != null)
            formBuilder.getOnChangeItemListener().onChangeItem(dataItem);

        context.getRootView().findViewById(R.id.actionsButton).setEnabled(areDataChanged());
    }

    // ==========================================================================
    // Приемники сообщений
    // ==========================================================================

    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        // Registered for "ActionResult" broadcasts only between ON_START and ON_STOP; the scenario
        // is read from the ACTION_SCENARIO extra.
        @Override
        public void onReceive(Context context, Intent intent) {
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    /**
     * Success sets both flags, so onRequestDone builds the form.
     */
    @Override
    public void onLoadDictionariesDone(Bundle taskParameters) {
        formState.setDictionariesLoaded(true);
        formState.setDictionariesRequestDone(true);
        onRequestDone();
    }

    /**
     * Failure marks the request as answered but not loaded, so onRequestDone shows the error and
     * closes the screen.
     */
    @Override
    public void onLoadDictionariesFailed(Bundle taskParameters) {
        formState.setDictionariesLoaded(false);
        formState.setDictionariesRequestDone(true);
        onRequestDone();
    }

    // ==========================================================================
    // Обработка событий жизненного цикла
    // ==========================================================================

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

    // ==========================================================================
    // Вспомогательные классы
    // ==========================================================================

    private static class FormState implements Parcelable {

        /**
         * Set only when the dictionary request succeeds.
         */
        private boolean isDictionariesLoaded = false;
        /**
         * Set when the request answers either way, and cleared before each new load.
         */
        private boolean isDictionariesRequestDone = false;

        public FormState() {
        }

        private FormState(Parcel in) {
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

        /**
         * The accessors are synchronized, so each read or write of a flag takes this object's
         * lock.
         */
        public synchronized boolean isDictionariesLoaded() {
            return isDictionariesLoaded;
        }

        public synchronized boolean isDictionariesRequestDone() {
            return isDictionariesRequestDone;
        }

        public synchronized void setDictionariesLoaded(boolean dictionariesLoaded) {
            isDictionariesLoaded = dictionariesLoaded;
        }

        public synchronized void setDictionariesRequestDone(boolean dictionariesRequestDone) {
            isDictionariesRequestDone = dictionariesRequestDone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The byte order must match the parcel constructor: loaded first, then request-done;
            // any nonzero byte reads back as true.
            dest.writeByte((byte) (isDictionariesLoaded ? 1 : 0));
            dest.writeByte((byte) (isDictionariesRequestDone ? 1 : 0));
        }
    }
}
