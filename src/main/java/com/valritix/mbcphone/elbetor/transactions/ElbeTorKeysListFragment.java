/*
 * Builds a list of signing keys, each followed by its transactions or by a single status row, by
 * loading the current customer's keys and unlocking them by certificate type. After the base
 * presenter's request finishes, onRequestDone hands the key descriptions to the ElbeTor manager,
 * and onKeyReady sorts the ready keys into three pending maps. Keys without a password are read at
 * once, password keys go through a confirmation dialog, and fingerprint keys go through the
 * fingerprint prompt, whose passphrases arrive in processKeyResults. A finished key leaves its
 * pending map, and checkAllLoaded publishes the flattened list once all three maps are empty.
 * transactionsByKey and the pending maps are shared by all asynchronous callbacks and are reset by
 * requestPage.
 */
package com.valritix.mbcphone.elbetor.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.elbetor.CryptoKeyHolder;
import app.elbetor.FingerprintLoginManager;
import app.elbetor.keys.KeyInfo;
import app.elbetor.keys.ElbeTorKeyEntry;
import app.elbetor.messages.ApiError;
import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.KeyListListener;
import app.elbetor.messages.KeyResultCallback;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.adapters.PCTransactionsRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;
import com.altatro.elbetor.sdk.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import listeners.ConfirmDialogResultListener;
import listeners.DownloadListener;

/**
 * Фрагмент списка ключей ЭП
 */
public class ElbeTorKeysListFragment extends BaseFragmentListPresenter
        implements DownloadListener, ElbeTorManager.KeysLoadedCallback, ElbeTorManager.KeyCheckCallback,
        FingerprintLoginManager.MultiKeyListener, ConfirmDialogResultListener {
    /**
     * Results per key, kept in the order each key was first added, so the list shows keys in that
     * order; each value holds either transaction rows or one status row from addTransactionResult.
     */
    private final Map<ElbeTorKeyEntry, List<PCTransactionData>> transactionsByKey = new LinkedHashMap<>();

    /**
     * Pending keys by profile uid, one map per certificate type; a key stays until its loading
     * ends, and checkAllLoaded waits for all three maps to be empty.
     */
    private final Map<String, ElbeTorKeyEntry> fingerprintKeys = new HashMap<>();
    private final Map<String, ElbeTorKeyEntry> passwordKeys = new HashMap<>();
    private final Map<String, ElbeTorKeyEntry> withoutPasswordKeys = new HashMap<>();
    /**
     * One fingerprint prompt, reused for every unlock round and built once in the constructor with
     * the update-keys title.
     */
    private final FingerprintLoginManager keyDialog;

    /**
     * Конструктор фрагмента
     *
     * @param aFragment    обрабатываемый фрагмент
     * @param aProfile     профиль клиента
     */
    public ElbeTorKeysListFragment(BaseFragment aFragment, ClientProfile aProfile) {
        super(aFragment, aProfile);
        workerId = 124;

        String title = aFragment.getString(R.string.pc_fingerprint_update_keys_list_text);
        // The host fragment's activity is cast to AppCompatActivity, so the fragment must already
        // be attached to such an activity when this presenter is built.
        keyDialog = new FingerprintLoginManager((AppCompatActivity) aFragment.getActivity(), title);
    }

    /**
     * Записывает для ключа единственный элемент с указанным статусом
     */
    private void addTransactionResult(ElbeTorKeyEntry key, PCTransactionData.KeyStatus status) {
        // The row carries only the profile uid and status, with no key or transaction, so it
        // stands for the whole key in the list.
        PCTransactionData transactionData = new PCTransactionData();

        transactionData.setProfileUid(key.getProfileUid());
        transactionData.setStatus(status);

        List<PCTransactionData> transactions;
        if (transactionsByKey.containsKey(key)) {
            transactions = transactionsByKey.get(key);
        } else {
            transactions = new ArrayList<>();
        }

        // Any rows already collected for the key are dropped: a key holding two transaction rows
        // that then gets FAILED ends with just the one FAILED row.
        transactions.clear();
        transactions.add(transactionData);

        transactionsByKey.put(key, transactions);
    }

    /**
     * Проверяет, есть ли в описаниях ключи, отсутствующие среди ключей с отпечатком
     *
     * @param keyInfos описания ключей
     * @return есть отсутствующий ключ или нет
     */
    private boolean hasMissingKeys(Map<String, String> keyInfos) {
        // Stops at the first id that is absent from fingerprintKeys, and an empty map yields
        // false. For example, fingerprintKeys {a, b} and keyInfos {a, c} give true once c is
        // reached.
        boolean missingKeys = false;
        for (String keyId : keyInfos.keySet()) {
            missingKeys = !fingerprintKeys.containsKey(keyId);
            if (missingKeys) {
                break;
            }
        }

        return missingKeys;
    }

    /**
     * Запрашивает ключи по их идентификаторам
     *
     * @param keys настройки ключей
     */
    private void subscribeKeys(List<KeyInfo> keys) {
        // Each record id is requested separately with this presenter as the callback.
        for (KeyInfo keyInfo : keys) {
            MBSClient.getInstance().getElbeTor().loadKey(keyInfo.getKeyDetails().getRecordId(), this);
        }
    }

    /**
     * Загружает информацию по ключам
     */
    private void loadKeysData(List<ElbeTorKeyEntry> keys) {
        // Each key gets its own request and listener, so keys finish independently and in any
        // order; the final copy tells the listener which key it answers.
        for (int i = 0; i < keys.size(); i++) {
            final ElbeTorKeyEntry key = keys.get(i);
            MBSClient.getInstance().getElbeTor().getElbeTor().getTransactionsList(key.getKey(), new KeyListListener() {

                @Override
                public void onError(ApiError apiError) {
                    // A failed id request marks the key FAILED, takes it out of its pending map
                    // and rechecks completion before the error is shown with the key name.
                    addTransactionResult(key, PCTransactionData.KeyStatus.FAILED);
                    removeKey(key);
                    checkAllLoaded();

                    final String message = ((Fragment) fragment).getString(R.string.pctransactions_data_loading_error,
                            key.getKey().getKeyName(), apiError.getMessage());
                    DialogUtils.showSnackbar((AppCompatActivity) ((Fragment) fragment).getActivity(), message);
                }

                @Override
                public void onTransactionIds(String[] ids) {
                    // A non-empty id list hands completion over to loadKeyTransactions, while an
                    // empty one finishes the key here with a single READY row.
                    if (ids.length > 0) {
                        loadKeyTransactions(key, new ArrayList<>(Arrays.asList(ids)));
                    } else {
                        addTransactionResult(key, PCTransactionData.KeyStatus.READY);
                        removeKey(key);
                        checkAllLoaded();
                    }
                }

            });
        }
    }

    /**
     * Показывает диалоговое окно, если нашлись отсутствующие ключи, и загружает данные
     * по ключам с отпечатком
     *
     * @param missingKeys есть отсутствующие ключи в хранилище или нет
     */
    private void finishLoading(boolean missingKeys) {
        // The fingerprint error dialog is shown without a listener, and loading goes on
        // regardless.
        if (missingKeys) {
            DialogUtils.showFingerprintErrorDefault((AppCompatActivity) ((Fragment) fragment).getActivity(), null);
        }

        // Keys still in fingerprintKeys are read like the other keys; with none left, only the
        // completion check is needed.
        if (fingerprintKeys.size() > 0) {
            loadKeysData(new ArrayList<>(fingerprintKeys.values()));
        } else {
            checkAllLoaded();
        }
    }

    /**
     * Загружает ключи с полученными парольными фразами.
     * Ключи без парольной фразы помечаются как недоступные
     *
     * @param keyInfos описания ключей с парольными фразами
     */
    private void processKeyResults(Map<String, String> keyInfos) {
        // The ids are copied first because removeKey deletes from fingerprintKeys inside the loop,
        // which would break iteration over the live key set.
        List<String> keyIds = new ArrayList<>(fingerprintKeys.keySet());

        for (String id : keyIds) {
            // With a null map, every pending fingerprint key is marked KEY_NOT_AVAILABLE.
            if (keyInfos != null && keyInfos.containsKey(id)) {
                loadKeyWithPassword(id, keyInfos.get(id));
            } else {
                ElbeTorKeyEntry key = fingerprintKeys.get(id);
                addTransactionResult(key, PCTransactionData.KeyStatus.KEY_NOT_AVAILABLE);
                removeKey(key);
            }
        }

        // The missing-key dialog can appear only when a non-null map was received.
        finishLoading(keyInfos != null && hasMissingKeys(keyInfos));
    }

    /**
     * Показывает список, когда загружены данные по всем ключам
     */
    private void checkAllLoaded() {
        // Nothing is shown while any key is pending, so the last key to finish is the one that
        // triggers the list.
        boolean isLoaded = fingerprintKeys.isEmpty() && passwordKeys.isEmpty() && withoutPasswordKeys.isEmpty();

        if (isLoaded) {
            List<Object> list = new ArrayList<>();

            // Flattens the map into one list with each key followed by its rows. For example, key
            // A with two transactions and a failed key B give [A, A1, A2, B, B-status].
            for (Map.Entry<ElbeTorKeyEntry, List<PCTransactionData>> entry : transactionsByKey.entrySet()) {
                list.add(entry.getKey());
                list.addAll(entry.getValue());
            }

            onPageLoaded(requestArgs, list);
        }
    }

    /**
     * Удаляет ключ из списков ожидающих загрузки
     */
    private void removeKey(ElbeTorKeyEntry key) {
        Map<String, ElbeTorKeyEntry> keyList;

        // The map must be chosen by the same certificate switch as in onKeyReady, or the key stays
        // pending and checkAllLoaded never publishes; other types were never added and are
        // ignored.
        switch (key.getCertificate()) {
            case USER_PASSWORD:
                keyList = passwordKeys;
                break;
            case WITHOUT_PASSWORD:
                keyList = withoutPasswordKeys;
                break;
            case FINGERPRINT:
                keyList = fingerprintKeys;
                break;
            default:
                return;
        }

        keyList.remove(key.getProfileUid());
    }

    /**
     * Загружает транзакции по ключу
     *
     * @param key    ключ
     * @param keyIds идентификаторы транзакций
     */
    private void loadKeyTransactions(final ElbeTorKeyEntry key, final List<String> keyIds) {
        // sb gathers every per-transaction error, separated by blank lines, into one snackbar;
        // pendingIds holds the ids still awaiting an answer and is shared by all callbacks for
        // this key.
        final StringBuilder sb = new StringBuilder();
        final List<String> pendingIds = new ArrayList<>(keyIds);

        for (int i = 0; i < keyIds.size(); i++) {
            final String tId = keyIds.get(i);
            // One request is made per transaction id, and answers may come in any order; only the
            // answer that empties pendingIds closes the key.
            MBSClient.getInstance().getElbeTor().getElbeTor().getTransactionData(key.getKey(), tId, new KeyResultCallback() {
                @Override
                public void onError(ApiError apiError) {
                    final String message = ((Fragment) fragment).getString(R.string.pctransaction_data_loading_error, tId, apiError.getMessage());

                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }

                    sb.append(message);

                    // Only the callback that answers the last pending id closes the key and shows
                    // the collected errors.
                    if (pendingIds.remove(tId) && pendingIds.isEmpty()) {
                        // A FAILED row is added only when no transaction of this key loaded. If
                        // two of three ids load, the two READY rows stay and only the snackbar
                        // reports the third.
                        if (!transactionsByKey.containsKey(key) || transactionsByKey.get(key).size() == 0) {
                            addTransactionResult(key, PCTransactionData.KeyStatus.FAILED);
                        }

                        removeKey(key);
                        checkAllLoaded();

                        DialogUtils.showSnackbar((AppCompatActivity) ((Fragment) fragment).getActivity(), sb.toString());
                    }
                }

                @Override
                public void onInfo(Transaction transaction) {
                    // Each loaded transaction becomes a READY row carrying the key, its id and the
                    // profile uid, which onItemClick later passes on.
                    PCTransactionData data = new PCTransactionData();

                    data.setProfileUid(key.getProfileUid());
                    data.setKey(key.getKey());
                    data.setKeyId(key.getKeyId());
                    data.setTransaction(transaction);
                    data.setStatus(PCTransactionData.KeyStatus.READY);

                    List<PCTransactionData> transactions;

                    if (transactionsByKey.containsKey(key)) {
                        transactions = transactionsByKey.get(key);
                    } else {
                        transactions = new ArrayList<>();
                    }

                    transactions.add(data);
                    transactionsByKey.put(key, transactions);

                    // Same completion rule as in onError: the answer that removes the last pending
                    // id finishes the key, and errors from earlier answers are shown only if any
                    // were collected.
                    if (pendingIds.remove(tId) && pendingIds.isEmpty()) {
                        removeKey(key);
                        checkAllLoaded();

                        if (sb.length() > 0) {
                            DialogUtils.showSnackbar((AppCompatActivity) ((Fragment) fragment).getActivity(), sb.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Загружает ключ с парольной фразой
     *
     * @param keyId    идентификатор ключа
     * @param password парольная фраза
     */
    private void loadKeyWithPassword(final String keyId, final String password) {
        // The key is read from fingerprintKeys, so its id must still be pending there.
        final ElbeTorKeyEntry key = fingerprintKeys.get(keyId);
        key.getKey().submitPassword(password, new ErrorCallback() {
            @Override
            public void onError(ErrorMessage message) {
                // A rejected passphrase marks the key KEY_NOT_AVAILABLE and takes it out of the
                // pending map, with no completion check at this point.
                addTransactionResult(key, PCTransactionData.KeyStatus.KEY_NOT_AVAILABLE);
                removeKey(key);
            }

            @Override
            public void onSuccess() {
                key.setName(password);
            }
        });
    }

    @Override
    public void startLoading() {
        final String keyListTag = ElbeTorKeysListFragment.class.getSimpleName();
        final String customerId = AccountUtils.getCurrentCustomerId();
        // The tag joins the class name with the current customer id, so each customer gets a
        // separate tag; it must be set before super.startLoading runs.
        layoutTag = "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker..keys_list." + keyListTag + "." + customerId;

        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle args, Object resultData) {
        super.onPageLoaded(args, resultData);

        // Content counts as present when the new list has items or the adapter already shows some,
        // so a null result does not hide rows already on screen.
        final boolean hasContent = (resultData != null && ((List) resultData).size() > 0)
                || recyclerView.getAdapter().getItemCount() > 0;

        TextView statusView = this.statusView;
        if (statusView != null) {
            statusView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
            // The text is set even while the view is hidden, so it is ready whenever the list is
            // empty.
            this.statusView.setText(R.string.pckeys_not_found);
        }
    }

    @Override
    public View createView() {
        final View view = super.createView();

        // Starts the list at the top and pads its bottom by the last_card_bottom_padding
        // dimension.
        recyclerView.scrollToPosition(0);
        recyclerView.setPadding(0, 0, 0, ((Fragment) fragment).getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));

        return view;
    }

    @Override
    protected void createAdapter() {
        // The adapter reports item clicks back to this presenter, where onItemClick handles them.
        adapter = new PCTransactionsRVAdapter();
        ((PCTransactionsRVAdapter) adapter).setListener(this);
    }

    @Override
    protected void requestPage() {
        // All pending maps and collected results are cleared before a new request, so a reload
        // cannot mix in old rows or keep stale keys that would block checkAllLoaded.
        transactionsByKey.clear();

        fingerprintKeys.clear();
        passwordKeys.clear();
        withoutPasswordKeys.clear();

        super.requestPage();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        // Marks the request as a key list request for the base presenter.
        requestArgs.putString("PC_ACTION", "keys_list");
    }

    /**
     * Добавляет ключ в хранилище для загрузки информации по ключу.
     * Ключи разбиваются на отдельные по типам для дальнейшей их загрузки
     *
     * @param key ключ
     */
    @Override
    public void onKeyReady(ElbeTorKeyEntry key) {
        Map<String, ElbeTorKeyEntry> keyList;

        // Keys go into one map per certificate type, keyed by profile uid; a later key with the
        // same uid replaces the earlier one, and other types are dropped and never wait for
        // loading.
        switch (key.getCertificate()) {
            case USER_PASSWORD:
                keyList = passwordKeys;
                break;
            case WITHOUT_PASSWORD:
                keyList = withoutPasswordKeys;
                break;
            case FINGERPRINT:
                keyList = fingerprintKeys;
                break;
            default:
                return;
        }

        keyList.put(key.getProfileUid(), key);
    }

    @Override
    public void onKeyError(String message) {
        DialogUtils.showSnackbar((AppCompatActivity) ((Fragment) fragment).getActivity(), message);
    }

    @Override
    public void onKeysLoaded(List<KeyInfo> keys) {
        if (keys != null && keys.size() > 0) {
            // The maps are read right after the key requests, so the branches below see whichever
            // keys onKeyReady has added by then.
            subscribeKeys(keys);

            // Password keys are handled first; when any exist, the fingerprint prompt waits until
            // the password dialog answers in onConfirmDialogResult.
            if (passwordKeys.size() > 0) {
                ArrayList<ElbeTorKeyEntry> keyList = new ArrayList<>(passwordKeys.values());

                String text = ((Fragment) fragment).getString(R.string.pckey_need_password_for_update);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PC_KEYS", keyList);
                bundle.putString("Text", text);

                DialogUtils.showPasswordCheckDialog((AppCompatActivity) ((Fragment) fragment).getActivity(), bundle, this);
            } else if (fingerprintKeys.size() > 0) {
                ArrayList<String> keyIds = new ArrayList<>(fingerprintKeys.keySet());
                keyDialog.startForKeysWithRetries(keyIds, 2, this);
            }

            // Keys without a password need no unlocking, so their data loads straight away.
            if (withoutPasswordKeys.size() > 0) {
                List<ElbeTorKeyEntry> keyEntries = new ArrayList<>(withoutPasswordKeys.values());
                loadKeysData(keyEntries);
            }

            // With no key of a known type, no callback will call checkAllLoaded, so the empty page
            // is shown here.
            if (passwordKeys.isEmpty() && withoutPasswordKeys.isEmpty() && fingerprintKeys.isEmpty()) {
                onPageLoaded(requestArgs, null);
            }
        } else {
            // A null or empty key list also gives an empty page.
            onPageLoaded(requestArgs, null);
        }
    }

    @Override
    public void onConfirmDialogResult(Bundle bundle, boolean confirmed) {
        if (confirmed) {
            // On confirm, the keys returned in the bundle under PC_KEYS replace the pending
            // password entries by profile uid, and their data is then loaded.
            List<ElbeTorKeyEntry> keys = (List<ElbeTorKeyEntry>) bundle.getSerializable("PC_KEYS");

            for (ElbeTorKeyEntry entry : keys) {
                passwordKeys.put(entry.getProfileUid(), entry);
            }

            loadKeysData(new ArrayList<>(passwordKeys.values()));
        } else {
            // On decline, each password key gets a single KEY_NOT_AVAILABLE row and none is left
            // pending.
            for (ElbeTorKeyEntry key : passwordKeys.values()) {
                addTransactionResult(key, PCTransactionData.KeyStatus.KEY_NOT_AVAILABLE);
            }
            passwordKeys.clear();
        }

        // The fingerprint prompt deferred in onKeysLoaded starts now, whichever way the dialog was
        // answered.
        if (fingerprintKeys.size() > 0) {
            keyDialog.startForKeysWithRetries(new ArrayList<>(fingerprintKeys.keySet()), 2, this);
        }

        // Shows the list at once if no key is pending any more, for example after a decline when
        // there are no other keys.
        checkAllLoaded();
    }

    @Override
    public void onItemClick(int position) {
        // The item at the clicked position is cast to CryptoKeyHolder, and its values are passed
        // as extras to the confirmation screen.
        CryptoKeyHolder item = (CryptoKeyHolder) ((PCTransactionsRVAdapter) adapter).getData().get(position);
        final Intent intent = new Intent();
        intent.putExtra("PC_KEY_ID", item.getProfileUid());
        intent.putExtra("PC_KEY", item.getKey());
        intent.putExtra("PC_TRANSACTION", item.getTransaction());
        intent.putExtra("PC_KEY_PASSWORD", item.getKeyId());
        // The screen is started from the fragment for a result with request code 95, so the result
        // comes back to the fragment.
        intent.setClass(((Fragment) fragment).getActivity(), ConfirmPCTransactionActivity.class);
        ((Fragment) fragment).startActivityForResult(intent, 95);
    }

    @Override
    public void onRequestDone(Bundle args, Object resultData) {
        // The base request result must be a map of key descriptions; it goes to the ElbeTor
        // manager with this presenter as the callback.
        Map<String, KeyInfo> keyInfos = (Map<String, KeyInfo>) resultData;
        MBSClient.getInstance().getElbeTor().loadKeys(keyInfos, this);
    }

    @Override
    public void onFinished(Map<String, String> keyInfos) {
        // Both outcomes of the fingerprint prompt are handled the same way, and processKeyResults
        // decides for each key by whether the map holds its passphrase.
        processKeyResults(keyInfos);
    }

    @Override
    public void onSuccess(Map<String, String> keyInfos) {
        processKeyResults(keyInfos);
    }
}
