/*
 * Drives the main screen. onActivityCreated starts a chain of gates: device binding, then access
 * recovery, then unread bank messages or news. Each open gate replaces the content with a blocking
 * notice, and loadMainContent starts loading data only when every gate passes. Loading runs a FIFO
 * queue of data workers in WorkerDispatcher, where a worker's result callback usually starts the
 * next one and an empty queue ends in finishLoading, which fills the account views and shows the
 * content. The banner worker can pause the queue until the user dismisses the banners, and both a
 * shake and a customer change rebuild the queue.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;

import callbacks.ActivityStateHolder;
import callbacks.DictionaryDataSaver;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.widget.presenter.AccountCardsPresenter;

import app.ui.AccountPicker;
import app.ui.BlockingNoticeView;
import app.ui.FullScreenBannersView;
import app.ui2.CustomerSelector;
import app.ui2.ShakeDetector;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ThemeUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;

public class MainPageFragment extends BaseFragment
    implements CustomerSelector.CustomerSelectListener, AccountCardsPresenter.AccountSelectListener {

    /**
     * When true, the collapsible layout is used and appBarButtons and accountsList are created;
     * otherwise both stay null, so every use of them is guarded by this flag.
     */
    private boolean mainPageEnabled;
    private boolean elasticSearchEnabled;

    private ClientProfile profile;
    private CustomerSelector headerPresenter;
    private AccountCardsPresenter mainPagePresenter;

    private View appBar;
    private View appBarButtons;
    private View dataLayout;
    private View navigation;
    private ViewGroup noticeContainer;

    private SensorManager sensorManager;
    private Sensor accelerationSensor;
    private ShakeDetector sensorListener;
    private MediaPlayer coinsSound;

    /**
     * Owns the worker queue; it is created in onCreate and reused by every reload, customer change
     * and shake.
     */
    private WorkerDispatcher workerDispatcher;

    private AccountPicker accountsList;
    private FullScreenBannersView bannersView;

    /**
     * Read from isSessionActive. When true, restartWorkers queues the after-bind sequence, and
     * account selections and finishLoading leave the presenter untouched.
     */
    private boolean offlineMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the host activity reports it is restarting, none of the state below is built;
        // onCreateView and onActivityCreated return early on the same check.
        if ((getActivity() != null) && ((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }

        profile = client.getForegroundState().getClientProfile();
        offlineMode = MBSClient.getInstance().isSessionActive();
        // Only the exact string "1" turns a setting on; a missing value or any other string leaves
        // it off.
        mainPageEnabled = "1".equals(MBSClient.getInstance().getAppServices().getFunctionalitySettings()
            .getSetting("UI", FunctionalitySettings.SettingKey.UI_MAIN_PAGE.toString()));
        elasticSearchEnabled = "1".equals(MBSClient.getInstance().getAppServices().getFunctionalitySettings()
            .getSetting("UI", FunctionalitySettings.SettingKey.UI_MAIN_PAGE_ELASTIC_SEARCH.toString()));
        workerDispatcher = new WorkerDispatcher();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The notification action exists only for an unrestricted card, and onOptionsItemSelected handles its clicks.
        if (!profile.getCard().isRestricted()) {
            inflater.inflate(R.menu.single_action, menu);
            MenuItem notificationItem = menu.findItem(R.id.main_action);
            notificationItem.setIcon(ThemeUtils
                .loadDrawable(this.getContext(), R.string.key_notificationIcon, R.drawable.ic_notification));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a context no intent can be built, so the click is reported as not handled.
        if (this.getContext() == null) {
            return false;
        }
        if (item.getItemId() == R.id.main_action) {
            Intent intent = new Intent(this.getContext(), BaseUnrecoverableActivity.class);
            intent.putExtra("TARGET_FRAGMENT",
                BaseUnrecoverableActivity.TargetFragment.PUSH_HISTORY);
            this.getContext().startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ((getActivity() != null) && ((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        // The mainPageEnabled branch below is the only place that looks up appbar_buttons_block
        // and accounts_recycler_view.
        rootView = inflater.inflate(
            mainPageEnabled ? R.layout.fragment_mainpage_collapsible : R.layout.fragment_mainpage,
            container, false);

        if (null != rootView) {
            setupToolbar();
            setHasOptionsMenu(true);

            appBar = rootView.findViewById(R.id.appbar);
            dataLayout = rootView.findViewById(R.id.data_layout);
            noticeContainer = rootView.findViewById(R.id.notice_container);

            // Both presenters are rebuilt each time the view is created and share the profile read
            // in onCreate; this fragment receives their selection callbacks.
            mainPagePresenter = new AccountCardsPresenter(this, profile, mainPageEnabled, elasticSearchEnabled);
            mainPagePresenter.setListener(this);

            TextView title = appBar.findViewById(R.id.title);
            headerPresenter = new CustomerSelector(this, title, profile, this);

            if (mainPageEnabled) {
                appBarButtons = rootView.findViewById(R.id.appbar_buttons_block);

                accountsList = new AccountPicker(rootView.findViewById(R.id.accounts_recycler_view));
                accountsList.setSelectionListener(new AccountPicker.SelectionListener() {
                    @Override
                        public void onAccountSelected(Account selected) {
                            // The chosen id is stored even in offline mode, but the presenter
                            // switches to that account and redraws only outside it.
                            AccountUtils.setCurrentAccountId(selected.getId());
                            if (!offlineMode) {
                                mainPagePresenter.selectAccount(selected.getId());
                                mainPagePresenter.showContent();
                                refreshMainScreen();
                            }
                        }

                    @Override
                        public void onTitleSelected(String isoCode) {
                            AccountUtils.setCurrentMasterAccountISOCode(isoCode);
                            if (!offlineMode) {
                                // A title pick stores a master-account ISO code and passes account
                                // 0 to the presenter instead of a concrete account id.
                                mainPagePresenter.selectAccount(0);
                                mainPagePresenter.showContent();
                                refreshMainScreen();
                            }
                        }
                    });
            } else {
                // With the plain layout the header selector shows its arrow.
                headerPresenter.setArrowHidden(false);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((getActivity() != null) && ((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }
        // The navigation view belongs to the host activity's layout; the gate and loading steps
        // toggle it, so it must be found before checkBindingState runs.
        navigation = getActivity().findViewById(R.id.navigation);

        // Profile details are filled only when absent, and then the gate chain starts with the
        // binding check.
        if (!profile.hasData()) {
            client.getForegroundState().fillDocumentDetails(profile);
        }
        checkBindingState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor is only looked up in loadMainContent, so nothing is registered before the
        // first load has set it up.
        if (accelerationSensor != null) {
            sensorManager.registerListener(sensorListener, accelerationSensor, SensorManager.SENSOR_DELAY_UI);
        }
        // Push checks and banners run only while the data area or a notice is on screen.
        if (hasVisibleContent()) {
            MBSClient.getInstance().getPushManager().checkPendingPush();
            mainPagePresenter.showBanners();
        }
    }

    @Override
    public void onPause() {
        // This unregister mirrors the registration in onResume under the same null check.
        if (accelerationSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (hasVisibleContent()) {
            mainPagePresenter.hideBanners();
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases what the fragment created: the banner timer, the header presenter and the shake
        // sound player. coinsSound is nulled so that loadMainContent does not release it a second
        // time.
        if (bannersView != null) {
            bannersView.cancelTimer();
        }
        if (headerPresenter != null) {
            headerPresenter.release();
        }
        if (coinsSound != null) {
            coinsSound.release();
            coinsSound = null;
        }
    }

    @Override
    public void onAccountSelected(String isoCode) {
        refreshMainScreen();
    }

    @Override
    public void onSelectCustomer(Customer customer) {
        // A customer switch resets the current account, then queues only the obligatory-reads
        // worker, which replaces any queue still in progress.
        AccountUtils.setCurrentCustomerId(customer.getBankRecordId());
        AccountUtils.clearCurrentAccount();
        AccountUtils.selectCurrentAccount(profile);

        workerDispatcher.queueObligatoryWorker();
        workerDispatcher.runNextWorker(null);

        refreshMainScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the device binding screen.
        if (requestCode == MyDevicesFragment.BIND_DEVICE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the new device state is copied into the profile session and the
                // shared user session, and the binding check is skipped in favour of the recovery
                // check.
                int newStatus = data.getExtras().getInt("DeviceState");
                profile.getSession().setDeviceState(newStatus);
                MBSClient.getInstance().getUserSession().updateSession(profile.getSession());
                checkRecoveryAccess();
            } else {
                // Any other result repeats the binding check, which can show the binding notice
                // again.
                checkBindingState();
            }
        } else if (requestCode == 135) {
            loadMainContent();
        }
    }

    /**
     * Marks voluntary binding as declined in the session bundle, so checkBindingState then treats
     * device state 2 like state 1, and moves on to the recovery check.
     */
    public void onBindingRejected() {
        profile.getSession().getBundle().putBoolean("IsVoluntaryBindingRejected", true);
        checkRecoveryAccess();
    }

    /**
     * Marks recovery as skipped so checkRecoveryAccess no longer shows its prompt, then starts
     * loading.
     */
    public void onRecoverySkipped() {
        profile.getSession().getBundle().putBoolean("IsRecoveryAccessSkiped", true);
        loadMainContent();
    }

    /**
     * Checks unread bank messages before news. The first one flagged "1" in the session parameters
     * opens its notice and returns true, which stops loadMainContent or the type 75 callback.
     */
    private boolean handlePendingReads() {
        if ("1".equals(profile.getSession().getParameters()
                .get("NeedToReadMessagesFromBank"))) {
            showMessagesPrompt();
            return true;
        } else if ("1".equals(profile.getSession().getParameters()
                .get("NeedToReadNews"))) {
            showNewsPrompt();
            return true;
        }

        return false;
    }

    /**
     * Runs when the banner worker finishes. If banners are due, the content and navigation are
     * hidden, the banners are shown full screen, and the queue waits until the finish listener
     * calls onNoticeDismissed with these same params; otherwise the queue resumes at once.
     * bannersView is created once and reused.
     */
    private void handleUpdateResult(final Bundle dataWorkerParams) {
        if (client.getBannerState().shouldShowBanners()) {
            if (bannersView == null) {
                bannersView = new FullScreenBannersView(noticeContainer);
            }
            bannersView.setOnFinishListener(() -> onNoticeDismissed(dataWorkerParams));
            noticeContainer.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.GONE);
            setLoadingIndicator(false);
            setContentVisible(false);
            bannersView.show(client.getBannerState().getBannerList());
        } else {
            workerDispatcher.runNextWorker(dataWorkerParams);
        }
    }

    /**
     * Only a MainScreenActivity host has a navigator whose menu is refreshed; any other host is
     * skipped.
     */
    private void refreshMainScreen() {
        if (this.getActivity() instanceof MainScreenActivity) {
            ((MainScreenActivity) this.getActivity()).getNavigator().refreshMenu();
        }
    }

    /**
     * Runs after the customers worker: the header title is revealed, and a current customer id is
     * ensured before the selector gets the customer list.
     */
    private void onCustomersLoaded() {
        appBar.findViewById(R.id.title).setVisibility(View.VISIBLE);

        AccountUtils.ensureCurrentCustomerId(profile);
        headerPresenter.setCustomers(profile.getCustomers());

        refreshMainScreen();
    }

    /**
     * A fatal error shows a dialog whose result exits to the sign-in screen, while other errors only toast.
     * Nothing is shown when the fragment is detached.
     */
    private void showLoadError(String errorMsg, boolean isFatal) {
        if (this.getActivity() != null) {
            if (isFatal) {
                String errMsg = PaymentFormatUtils.appendFatalError(getActivity(), errorMsg);
                DialogUtils.showAlertDialog(getActivity(), errMsg, null, dialogResultDelivery -> {
                    MainPageFragment.exitAfterFatalError(dialogResultDelivery);
                });
            } else {
                DialogUtils.showToast(getActivity(), errorMsg);
            }
        }
    }

    /**
     * Ends a load by selecting the current account. Outside offline mode it then fills the account
     * picker with the current customer's accounts or, in the plain layout, shows that account in
     * the presenter. Content and navigation are shown in both modes.
     */
    private void finishLoading() {
        AccountUtils.selectCurrentAccount(profile);
        if (! offlineMode) {
            if (mainPageEnabled) {
                accountsList.setAccounts(profile.getAccountsOf(AccountUtils.getCurrentCustomerId()));
            } else {
                mainPagePresenter.selectAccount(AccountUtils.getCurrentAccountId());
                mainPagePresenter.showContent();
            }
        }

        setContentVisible(true);
        navigation.setVisibility(View.VISIBLE);
        refreshMainScreen();
    }

    /**
     * Opens the payment form in preview mode with a photo save path. It is the last after-bind
     * step, and no worker runs after it.
     */
    private void openPaymentForm() {
        if (this.getContext() == null) {
            return;
        }
        Intent intent = new Intent(this.getContext(), PaymentFormActivity.class);

        intent.putExtra("ActionID", "VIEW");
        intent.putExtra("PaymentType", 4);
        intent.putExtra("NeedPreview", true);
        intent.putExtra("SavePath",
            FileUtils.getPhotoPaymentUri(this.getContext()));

        startActivity(intent);
    }

    /**
     * Offline mode loads customers and accounts, then opens the payment form; otherwise banners,
     * customers, obligatory reads and accounts load in that order. Each queue method clears the
     * queue first, so a shake during a load restarts from the top.
     */
    private void restartWorkers() {
        if (offlineMode) {
            workerDispatcher.queueAfterBindWorkers();
        } else {
            workerDispatcher.queueDefaultWorkers();
        }
        workerDispatcher.runNextWorker(null);
    }

    /**
     * Hides or shows the app bar, its buttons and the data area together; the buttons view exists
     * only when mainPageEnabled.
     */
    private void setContentVisible(boolean visible) {
        appBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (mainPageEnabled) {
            appBarButtons.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        dataLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * String.valueOf accepts any type of recovery info, and only a value whose text is "1" brings
     * the recovery prompt, unless it was already skipped.
     */
    private void checkRecoveryAccess() {
        boolean isRecoveryApplicable = "1".equals(
            String.valueOf(profile.getSession().getAccessRecoveryInfo()));
        boolean isRecoveryAccessSkiped = profile.getSession().getBundle().getBoolean(
                "IsRecoveryAccessSkiped", false);

        if (isRecoveryApplicable && !isRecoveryAccessSkiped) {
            showRecoveryPrompt();
        } else {
            loadMainContent();
        }
    }

    /**
     * Maps the session device state to the next gate: 0 shows notice step 3, and 1 goes to the
     * recovery check. State 2 shows step 4 unless voluntary binding was declined, in which case it
     * also goes to recovery; any other state does nothing. For example, state 2 with
     * IsVoluntaryBindingRejected set keeps startStep at 0 and calls checkRecoveryAccess.
     */
    private void checkBindingState() {
        int bindingStatus = profile.getSession().getDeviceState();
        int startStep = 0;
        switch (bindingStatus) {
            case 0:
                startStep = 3;
                break;
            case 1:
                checkRecoveryAccess();
                break;
            case 2:
                boolean isBindingSkiped = profile.getSession().getBundle().getBoolean(
                        "IsVoluntaryBindingRejected", false);
                if (isBindingSkiped) {
                    checkRecoveryAccess();
                } else {
                    startStep = 4;
                }
                break;
            default:
                break;
        }

        if (startStep != 0) {
            startStep(startStep);
        }
    }

    /**
     * Shows the last-auth message once: the tooltip's result callback sets NeedShowLastAuth to "0"
     * in the same session properties, so a later load skips it.
     */
    private void showLastAuth() {
        final Properties properties = profile.getSession().getParameters();
        if ("1".equals(properties.getProperty("NeedShowLastAuth", "0"))) {
            DialogUtils.showTooltipWithListener((AppCompatActivity)getActivity(),
                    properties.getProperty("LastAuthMsg", ""),
                    dialogResultDelivery -> MainPageFragment.disableLastAuthMessage(properties, dialogResultDelivery));
        }
    }

    private void showNewsPrompt() {
        startStep(2);
    }

    private void showMessagesPrompt() {
        startStep(1);
    }

    private void showRecoveryPrompt() {
        startStep(5);
    }

    /**
     * Replaces the main content with a blocking notice for the given step; each call creates a new
     * BlockingNoticeView in the shared notice container.
     */
    private void startStep(int stepId) {
        setLoadingIndicator(false);
        navigation.setVisibility(View.GONE);
        setContentVisible(false);
        noticeContainer.setVisibility(View.VISIBLE);
        new BlockingNoticeView(this, noticeContainer).showNotice(stepId);
    }

    /**
     * The loading indicator is the activity's default confirm dialog, shown and dismissed through
     * DialogUtils.
     */
    private void setLoadingIndicator(boolean isActive) {
        if (isActive) {
            DialogUtils.showDefaultConfirmDialog((AppCompatActivity) getActivity());
        } else {
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) getActivity());
        }
    }

    /**
     * Last gate before loading: unread messages or news stop here. Otherwise the notice area is
     * hidden, the workers restart and the last-auth tooltip may appear. The shake detector is then
     * set up, with any earlier sound player released before a new one replaces it.
     */
    private void loadMainContent() {
        if (handlePendingReads()) {
            return;
        }
        navigation.setVisibility(View.VISIBLE);
        noticeContainer.setVisibility(View.GONE);
        restartWorkers();
        showLastAuth();

        // Shaking the device plays a sound and reloads the data
        sensorManager = (SensorManager)this.getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (accelerationSensor != null) {
            if (coinsSound != null) {
                coinsSound.release();
            }
            coinsSound = MediaPlayer.create(this.getActivity(), R.raw.coins_sound);
            // The listener is rebuilt on every load but registered only in onResume.
            sensorListener = new ShakeDetector();
            sensorListener.setListener(event -> onShake(event));
        }
    }

    /**
     * Used by onResume and onPause to decide whether to touch pushes and banners.
     */
    private boolean hasVisibleContent() {
        return (dataLayout.getVisibility() == View.VISIBLE) ||
            (noticeContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Only event 1 counts as a shake; it plays the coin sound and restarts the whole worker
     * sequence.
     */
    private void onShake(int event) {
        if (event == 1) {
            coinsSound.start();
            restartWorkers();
        }
    }

    /**
     * Resumes the queue that handleUpdateResult paused, with its params, and turns the client's
     * banner state off.
     */
    private void onNoticeDismissed(Bundle dataWorkerParams) {
        workerDispatcher.runNextWorker(dataWorkerParams);
        noticeContainer.setVisibility(View.GONE);
        client.getBannerState().setEnabled(false);
    }

    /**
     * Runs data workers one at a time from a queue of worker names and receives their results as a
     * DictionaryDataSaver. Each name maps to a data type number, and the callbacks switch on the
     * same values: 15, 11, 75 and 100.
     */
    public class WorkerDispatcher implements DictionaryDataSaver {

        private Map<String, Integer> workerDataTypes;
        /**
         * Worker names in FIFO order; the pseudo-name openPaymentActivity opens the payment form
         * instead of running a worker.
         */
        private Queue<String> pendingWorkers;

        WorkerDispatcher() {
            workerDataTypes = new HashMap<>();
            workerDataTypes.put("com.valritix.mbcphone.threads.worker.Accounts.", 15);
            workerDataTypes.put("com.valritix.mbcphone.threads.worker.CustsBranches.", 11);
            workerDataTypes.put("com.valritix.mbcphone.threads.worker.ObligatoryToReadDataWorker.", 75);
            workerDataTypes.put("com.valritix.mbcphone.threads.worker.BannersDataWorker.", 100);

            pendingWorkers = new LinkedList<>();
        }

        /**
         * Starts the worker at the head of the queue, or ends the load with finishLoading when the
         * queue is empty. The params bundle is handed on from the previous worker, so keys set for
         * one worker stay in it for the next.
         */
        void runNextWorker(Bundle dataWorkerParams) {
            if (dataWorkerParams == null) {
                dataWorkerParams = new Bundle();
            }

            // The document types are chosen just before the obligatory-reads worker runs.
            if ("com.valritix.mbcphone.threads.worker.ObligatoryToReadDataWorker.".equals(pendingWorkers.peek())) {
                boolean isOtherCustomers = false;
                if (!profile.getCard().isRestricted()) {
                    for (Customer cst: profile.getCustomers()) {
                        if (cst.getServiceSettings().isEnabled(FeatureSettings.Feature.FREE_DOC_FROM_BANK)) {
                            isOtherCustomers = true;
                            break;
                        }
                    }
                    Customer customer = profile.getCustomer(AccountUtils.getCurrentCustomerId());
                    boolean isCurrentCustomer = (customer != null) && customer
                            .getServiceSettings().isEnabled(FeatureSettings.Feature.FREE_DOC_FROM_BANK);

                    // FreeDocFromBank is requested only when some customer and the current
                    // customer both have the feature; for example, one enabled customer who is not
                    // the current one yields just News. A restricted card skips this block and
                    // asks for News only, with no customer record id.
                    isOtherCustomers = isOtherCustomers && isCurrentCustomer;
                    dataWorkerParams.putString("CustomerBankRecordId",
                            (customer != null) ? customer.getBankRecordId() : "");
                }
                dataWorkerParams.putStringArray("DocumentTypes",
                    isOtherCustomers ? new String[] {"FreeDocFromBank", "News"}
                        : new String[] {"News"});
            }

            String workerName = pendingWorkers.poll();
            if (workerName == null) {
                finishLoading();
                setLoadingIndicator(false);
            } else {
                // The payment step neither shows the loading indicator nor starts another worker,
                // so the queue ends here.
                if ("openPaymentActivity".equals(workerName)) {
                    openPaymentForm();
                } else {
                    setLoadingIndicator(true);

                    // The unboxing throws NullPointerException for a name without a data type entry,
                    // so every queued worker name needs one.
                    int dataType = workerDataTypes.get(workerName);

                    rootView.setTag(workerName);
                    rootView.setTag(R.id.PresenterObjectTag, this);
                    client.getForegroundState().runDataWorker(MainPageFragment.this,
                            workerName, profile, dataType, dataWorkerParams);
                }
            }
        }

        /**
         * Online sequence: banners run first so their notice can pause the rest, then customers,
         * obligatory reads and accounts.
         */
        void queueDefaultWorkers() {
            pendingWorkers.clear();
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.BannersDataWorker.");
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.CustsBranches.");
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.ObligatoryToReadDataWorker.");
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.Accounts.");
        }

        /**
         * Offline sequence, ending in the payment form.
         */
        void queueAfterBindWorkers() {
            pendingWorkers.clear();
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.CustsBranches.");
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.Accounts.");
            pendingWorkers.add("openPaymentActivity");
        }

        /**
         * Used after a customer switch, so only the obligatory reads are refreshed.
         */
        void queueObligatoryWorker() {
            pendingWorkers.clear();
            pendingWorkers.add("com.valritix.mbcphone.threads.worker.ObligatoryToReadDataWorker.");
        }

        @Override
        public void onRequestDone(Bundle params, Object data) {
            int workerType = params.getInt("WORKER_DATA_TYPE", 100);
            boolean isMoreWorkers = !pendingWorkers.isEmpty();

            switch (workerType) {
                // isMoreWorkers is cleared so the queue is not advanced twice; handleUpdateResult
                // advances it, either directly or after the banners close.
                case 100:
                    isMoreWorkers = false;
                    handleUpdateResult(params);
                    break;
                case 11:
                    onCustomersLoaded();
                    break;
                case 75:
                    if (MainPageFragment.this.handlePendingReads()) {
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (isMoreWorkers) {
                runNextWorker(params);
            } else if (pendingWorkers.isEmpty()) {
                finishLoading();
                setLoadingIndicator(false);
            }
        }

        @Override
        public void onRequestFailed(Bundle params, String errorMsg, String technicalMsg) {
            int workerType = params.getInt("WORKER_DATA_TYPE", 100);
            boolean isFatal = params.getBoolean("IS_FATAL_ERROR", false);
            boolean isMoreWorkers = !pendingWorkers.isEmpty();

            switch (workerType) {
                case 11:
                case 15:
                    isMoreWorkers = false;
                    showLoadError(errorMsg, isFatal);
                    break;
                case 75:
                    showLoadError(errorMsg, false);
                    break;
                default:
                    break;
            }
            if (isMoreWorkers) {
                runNextWorker(params);
            } else if (pendingWorkers.isEmpty()) {
                finishLoading();
                setLoadingIndicator(false);
            }
        }
    }

    /**
     * The dialog result is ignored; only the flag is reset.
     */
    private static void disableLastAuthMessage(final Properties properties, final Bundle dialogResultDelivery) {
        properties.put("NeedShowLastAuth", "0");
    }

    /**
     * The dialog result is ignored; every fatal load error exits to the authentication screen.
     */
    private static void exitAfterFatalError(final Bundle results) {
        MBSClient.getInstance().getDrawerController().exitToAuthScreen();
    }
}
