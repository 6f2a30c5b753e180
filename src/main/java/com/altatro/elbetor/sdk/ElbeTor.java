package com.altatro.elbetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.elbetor.messages.ApiError;
import app.elbetor.messages.ConfirmCallback;
import app.elbetor.messages.DeclineCallback;
import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorInfoCallback;
import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.KeyArrayCallback;
import app.elbetor.messages.KeyListListener;
import app.elbetor.messages.KeyResultCallback;
import app.elbetor.messages.SaveCallback;
import app.elbetor.messages.SaveErrorCallback;
import app.elbetor.messages.ScanCallback;
import app.elbetor.messages.SignCallback;

import java.io.File;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Main class of ElbeTor SDK
 * <p>
 * Roles of use: 1) Activation (reading activation QR-code - redirect to
 * {@link PCQRScannerActivity}); 2) Confirmation/decline codes
 */
public class ElbeTor implements LifecycleObserver {

	static {
        // Runs once when the class loads. The provider goes to the end of the JCA provider list,
        // and a second add under the same name is ignored.
        Security.addProvider(new BouncyCastleProvider());
		PayLog.logInfo("ElbeTor-SDK", "   BouncyCastleProvider have been added");
    }

    /**
     * Every constructor call overwrites this, so getInstance returns the most recently created
     * ElbeTor.
     */
    private static ElbeTor instance;

    public static int maxKeyLength = 64;
	/**
	 * Every device fingerprint has this many hex characters, whatever length a caller passes to
	 * getDeviceFingerprint.
	 */
	private static int fingerprintLength = 8;

	private Context context;
	protected DeviceInfoCollector transactionStore;
	protected KeyRegistry deviceInfo;
	protected boolean activated = false;
	protected SaveCallback qrCallback;
    /**
     * Key of a flag in the preferences file. When true, the next background/foreground cycle is
     * recorded as a session pause. startQrScan sets it false to skip one cycle.
     */
    private static String pausedPrefKey = "app_pause";

	/**
	 * Supported data formats
	 */
	public enum DataFormat{
		Text,

		Binary,

		Combined
	}

	/**
	 * Supported confirmation code representations
	 */
	public enum CodeType {
		/**
		 * HMAC-confirmation code representation
		 */
		PC_CODE_TYPE_HMAC,

		/**
		 * AUTH-confirmation code representation
		 */
		PC_CODE_TYPE_AUTH
	}

	/**
	 * Supported key types
	 */
	public enum KeyType {
		Regular,

		Dss
	}

	/**
	 * Supported confirmation channels
	 */
	public enum ConfirmationChannel {
		Offline,

		OnlineUrl,

		OnlinePush,
	}


	/**
	 * Returns the SHA-1 hex digest of the first signing certificate of this package. Returns an
	 * empty string when there is no signer or any lookup throws.
	 */
	private String computeSignatureHash() {
		try {
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo;
			Signature[] signatures;
			// From API 28 the signers come from signingInfo; below that the older signatures field
			// is read.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
			{
				packageInfo = manager.getPackageInfo(packageName,
						PackageManager.GET_SIGNING_CERTIFICATES);
				signatures = packageInfo.signingInfo.getApkContentsSigners();
			}
			else
			{
				packageInfo = manager.getPackageInfo(packageName,
						PackageManager.GET_SIGNATURES);
				signatures = packageInfo.signatures;
			}
			// Only the first signer is hashed; any further signers are ignored.
			if (signatures.length > 0)
			{
				Signature signature = signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return HexUtils.toHex(md.digest());
			}
		}
		catch (Exception ignored) {
		}

		return "";
	}

	/**
	 * Creates the SDK object and registers it as the instance returned by
	 * {@link #getInstance()}.
	 *
	 * @param context
	 *            Application context
	 */
	public ElbeTor(Context context) {
		new ArrayList<>(Arrays.asList("com.sec.android.easyMover"));
		this.context = context;
		if (instance != null) {
			ProcessLifecycleOwner.get().getLifecycle().removeObserver(instance);
		}
		instance = this;
		// Resets the pause flag to true on every construction, so a false value left by an
		// unfinished QR scan does not carry over.
		SharedPreferences pref = instance.context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE);
		pref.edit().putBoolean(pausedPrefKey, true).apply();
		this.deviceInfo = new KeyRegistry(this.context);
		CryptoManager.initialize(context);

		// SdkHelper.timeInfo must exist before the timer starts and before any request reads the
		// corrected time.
		SdkHelper.timeInfo = new TimeCorrection(context);

		new TimerService( SdkHelper.timeInfo, new ServerTimeClient() ).start(SdkHelper.timeListener);
		this.transactionStore = new DeviceInfoCollector(context);
		// Hooks startApp and stopApp to process-wide foreground and background events.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		// Removes transaction files left in the cache by an earlier run.
		cleanCache();
	}

	/**
	 * Returns storage engine
	 *
	 * @return Instance of {@link ElbeTor} class
	 */
	protected static ElbeTor getInstance() {
		return instance;
	}

	/**
	 * Loads the key stored under the given id
	 *
	 * @param keyId
	 * 		Id of key record
	 * @return Key handle
	 */
	public KeyBase getKey(String keyId) {
		return SdkHelper.loadKey(keyId, true);
	}

	/**
	 * Initiate async operation getting required info about transaction.
	 * If request succeeds, returns {@link Transaction} object containing
	 * relevant transaction data
	 *
	 * @param key
	 * 		Key handle
	 * @param transactionId
	 * 		Id of transaction requested
     * @param callback
     *      Callback to receive result transaction data
	 */
	public void getTransactionData(KeyBase key, String transactionId, final KeyResultCallback callback){
		PayLog.logInfo("ElbeTor-SDK", "=== doGetTransactionData");

		// A null or empty id fails at once, without a network request.
		if (transactionId == null || transactionId.isEmpty())
        {
			callback.onError(new ApiError(3));
			return;
		}
		NetworkProvider networkProvider = new NetworkProvider(context, ElbeTor.this);
		networkProvider.getTransactionData(key, transactionId, SdkHelper.timeInfo.getCorrectedTimeSeconds(),
				getTransactionStore(), new ResultCallback() {
					@Override
					public void onResult(RequestResult result) {
						// Failures reach onError and successes reach onInfo, never both.
						if (result.getStatus() == RequestResult.RequestStatus.RequestFail) {
							callback.onError((ApiError)result.getValue());
						}
						else {
							Transaction transaction = (Transaction)result.getValue();
							transaction.setTransactionId(transactionId);
							callback.onInfo(transaction);
						}
					}
				}
		);
	}

	/**
	 * Initiate async operation of obtaining transactions that is waiting for user
	 * action.
	 * @param key
	 * 		Key handle
	 * @param listener
	 * 		Listener to receive the transaction list
	 */
	public void getTransactionsList(KeyBase key, final KeyListListener listener){
		PayLog.logInfo("ElbeTor-SDK", "=== doGetTransactionsList");
		// Comma-separated states the server is asked for; transactions in any other state are not
		// listed.
		String _mode = "initialized,pushSent,dataSent";
		NetworkProvider networkProvider = new NetworkProvider(context, ElbeTor.this);
		networkProvider.getTransactions(key, _mode, SdkHelper.timeInfo.getCorrectedTimeSeconds(),
				getTransactionStore(), new ResultCallback() {
					@Override
					public void onResult(RequestResult result) {
						if (result.getStatus() == RequestResult.RequestStatus.RequestFail)
							listener.onError((ApiError)result.getValue());
						else
						{
							// On success the value is a String array and is handed to onTransactionIds;
							// failures go to onError.
							String transactionIds[] = (String[])result.getValue();
							listener.onTransactionIds(transactionIds);
						}
					}
				});
	}

	/**
	 * Sends to server device fingerprint and link it to key
	 *
	 * @param key
	 * 		Key handle
	 * @param transactionId
	 * 		Id of transaction on backend side
     * @param callback
     * 		Callback for operation result
     */
	public void registerFingerprint(KeyBase key, String transactionId, final ScanCallback callback){
		PayLog.logInfo("ElbeTor-SDK", "=== doRegisterFingerprint");

		// An already registered fingerprint ends here with onSuccess and no request, the same
		// callback a successful registration uses.
		if (key.isFingerprintSet()) {
			PayLog.logInfo("ElbeTor-SDK", "Fingerprint already registered, exit");
			callback.onSuccess();
			return;
		}

		if (transactionId == null || transactionId.isEmpty())
        {
			callback.onError(new ApiError(3));
			return;
		}

		final KeyBase final_key = key;
		String fingerprint = getDeviceFingerprint(fingerprintLength);
		NetworkProvider networkProvider = new NetworkProvider(context, ElbeTor.this);
		networkProvider.registerFingerprint(key, fingerprint, SdkHelper.timeInfo.getCorrectedTimeSeconds(),
				getTransactionStore(), new ResultCallback() {
					@Override
					public void onResult(RequestResult result) {
						if (result.getStatus() == RequestResult.RequestStatus.RequestFail) {
							callback.onError((ApiError)result.getValue());
						}
						else {
							// The flags change only in memory after the server succeeds; nothing
							// here stores the key.
							final_key.setFingerprintFlag(true);
							final_key.setFingerprintSet(true);
							callback.onSuccess();
						}
					}
				}
		);
	}

	/**
	 * Sends to server device public key and link it to key
	 *
	 * @param key
	 * 		Key handle
	 * @param callback
	 * 		Callback for operation result
	 */
	public void registerPublicKey(KeyBase key, final ScanCallback callback){
		PayLog.logInfo("ElbeTor-SDK", "=== doRegisterPublicKey");

		// if public key is not yet generated then create key pair
		boolean keyGenerated;

		if (key.getPublicKey() == null)
		{
			PayLog.logInfo("ElbeTor-SDK", "    Generating keypair");
			int generationRes = key.getMinCodeLength(); // generates the key pair
			PayLog.logInfo("ElbeTor-SDK", String.format("    Done with result %d", generationRes));
			// Any non-zero generation result stops here, before a request is sent.
			if (0 != generationRes)
			{
				ApiError error;
				if (25 == generationRes) {
					error = new ApiError(9);
				} else {
					error = new ApiError(3);
				}
				callback.onError(error);
				return;
			}
			keyGenerated = true;
		}
		else
		{
			keyGenerated = false;
		}

		PayLog.logInfo("ElbeTor-SDK", "    Sending request");

		// Captures whether this call created the pair, so a failed request frees only a pair it
		// made and never one that already existed.
		final boolean final_keyGenerated = keyGenerated;
		final KeyBase final_key = key;
		NetworkProvider networkProvider = new NetworkProvider(context, ElbeTor.this);
		networkProvider.registerPublicKey(key, SdkHelper.timeInfo.getCorrectedTimeSeconds(),
				getTransactionStore(), new ResultCallback() {
					@Override
					public void onResult(RequestResult result) {
						if (result.getStatus() == RequestResult.RequestStatus.RequestFail) {
							if (final_keyGenerated) {
								final_key.getCodeLength(); // free only the newly generated keypair
							}

							ApiError error = (ApiError) result.getValue();
							if (error.getCode() != 0) { // on a non-zero code, clear the key URLs and store the key
								final_key.setUrlIs(null);
								final_key.setUrlOnline(null);
								SdkHelper.updateKey(final_key);
							}
							callback.onError(error);
						} else {
							callback.onSuccess();
						}
					}
				}
		);
	}

	/**
	 * Sends to server confirmation code associated with this transaction and
	 * link it to key
	 *
	 * @param key
	 * 		Key handle
     * @param transactionId
     * 		Id of transaction on backend side
     * @param confirmationCode
     *      The code to confirm the operation
	 * @param message
	 * 		The message explaining transaction
     * @param callback
     * 		Callback for operation result
	 */
	public void sendConfirmationCodeByPush(KeyBase key, String transactionId, String confirmationCode, String message, final ScanCallback callback){
		PayLog.logInfo("ElbeTor-SDK", "=== doSendConfirmationCodeByPush");
		NetworkProvider networkProvider = new NetworkProvider(context, ElbeTor.this);
		networkProvider.confirmTransaction(key, transactionId, confirmationCode, message,
				getTransactionStore(), new ResultCallback() {
					@Override
					public void onResult(RequestResult result) {
						if (result.getStatus() == RequestResult.RequestStatus.RequestFail) {
							callback.onError((ApiError)result.getValue());
						}
						else {
							// Cached transaction files are removed only after the server accepts;
							// a failure leaves them in place.
							cleanCache();
							callback.onSuccess();
						}
					}
				}
		);
	}


	/**
	 * Sends to server decline code associated with this transaction and link it
	 * to key
	 *
	 * @param key
	 * 		Key handle
     * @param transactionId
     * 		Id of transaction on backend side
     * @param declineCode
     *      The code to decline the operation
     * @param callback
     * 		Callback for operation result
	 */
	public void sendDeclineCodeByPush(KeyBase key, String transactionId, String declineCode, final ScanCallback callback){
		PayLog.logInfo("ElbeTor-SDK", "=== doSendDeclineCodeByPush");
		NetworkProvider networkProvider = new NetworkProvider(context, ElbeTor.this);
		networkProvider.declineTransaction(key, transactionId, declineCode,
				getTransactionStore(), new ResultCallback() {
					@Override
					public void onResult(RequestResult result) {
						if (result.getStatus() == RequestResult.RequestStatus.RequestFail) {
							callback.onError((ApiError)result.getValue());
						}
						else {
							cleanCache();
							callback.onSuccess();
						}
					}
				}
		);
	}

	/**
	 * Deletes cached transaction files
	 */
	protected void cleanCache()
	{
		// Deletes only top-level cache entries whose name contains "transaction". Any exception
		// ends the sweep silently, and File.delete fails on a non-empty directory.
		try {
			String[] list = context.getCacheDir().list();

			if (list != null) {
				for (String item : list) {
					//noinspection StringBuilderReplaceableByString
					new StringBuilder().append("File in cache: ").append(item);
					if (item.contains("transaction")) {
						new StringBuilder().append("Deleted: ")
								.append(new File(context.getCacheDir(), item).delete());
					}
				}
			}
		} catch( Exception e ){
			//attempts to clear cache - no actions required
		}
	}

	/**
	 * Checks whether the record with predefined id is saved.
	 * Results is returned as callback invocation (onSuccess or onError)
	 *
     * @param id
     * 		Id of key
	 * @param callback
     * 		Callback for the result
	 */
	public void validateKey( String id, ErrorCallback callback )
	{
		if (SdkHelper.isStored(id))
			callback.onSuccess();
		else
			callback.onError(new ErrorMessage(14));
	}

	/**
	 * Activate SDK. Must be explicitly called once, at the very beginning of
	 * handling activation QR-code
	 */
	public void activate() {
		activated = true;
        refreshKeys();
	}


    /**
     * Obtain list of keys
     *
     * @param callback
     *            Reference to callback that gets the list of keys
     */
    public void getKeys(KeyArrayCallback callback) {
        callback.onEntries(SdkHelper.getKeyRecords());
    }


	/**
	 * Confirm code
	 *
	 * @param keyObject
	 * 		Key handle
	 * @param transaction
	 * 		Transaction details
	 * @param codeLength
	 *      Code length
	 * @param callback
	 *      Callback to receive confirm code
	 */
	public void confirmCode(final KeyBase  keyObject, Transaction transaction, final int codeLength, final ConfirmCallback callback) {
		// Ensure everything is in order
        int err = SdkHelper.validateKey(keyObject);
		// Checks run in a fixed order: key validity, then payload presence. Payee and id defaults
		// are filled in only after both pass.
		if (err != 0) {
			callback.onError(new ErrorMessage(err));
			return;
		}

		// Either text or binary data is enough; only both missing is rejected.
		if (transaction.getTransactionText() == null && transaction.getBinaryData() == null){
			callback.onError(new ErrorMessage(10));
			return;
		}

		// This mutates the caller's Transaction: an empty payee becomes the key's user id and an
		// empty id becomes the key's system id, before the code is built from it.
		if (transaction.getPayee() == null || transaction.getPayee().isEmpty()) {
			transaction.setPayee(keyObject.getUserId());
		}

		if (transaction.getTransactionId() == null || transaction.getTransactionId().isEmpty()) {
			transaction.setTransactionId(keyObject.getKeyIdSystem());
		}

        // Actual code generation
        final String finalCode = keyObject.buildHmacCode(transaction,keyObject.hasFingerprintMode() ? getDeviceFingerprint(fingerprintLength) : null,
				SdkHelper.timeInfo.getCorrectedTimeSeconds(), 0);
        // The code is built twice from the same inputs. finalCode uses length 0. decimalCode uses
        // the transaction's own length when it is 0 or more, otherwise codeLength. Example:
        // getConfirmCodeLength() of -1 with codeLength 6 uses 6; a value of 0 uses 0.
        final String decimalCode = keyObject.buildHmacCode(transaction,keyObject.hasFingerprintMode() ? getDeviceFingerprint(fingerprintLength) : null,
				SdkHelper.timeInfo.getCorrectedTimeSeconds(), transaction.getConfirmCodeLength() >= 0 ? transaction.getConfirmCodeLength() : codeLength);
        PayLog.logInfo("ElbeTor-SDK", "==== confirm codes generated");

        // Only finalCode is checked for null; once it is non-null, decimalCode is passed on
        // whatever its value.
        if (finalCode == null) {
            callback.onError(new ErrorMessage(10));
        } else {
            callback.onSuccess(decimalCode, finalCode);
        }
    } // confirmCode

    /**
     * Decline code
     *
     * @param keyObject
     * 		Key handle
     * @param transaction
     * 		Transaction details
     * @param codeLength
     *      The code length
     * @param callback
     *      Callback to receive decline code
     */
    public void declineCode(final KeyBase  keyObject, Transaction transaction, final int codeLength, final DeclineCallback callback) {
        // Ensure everything is in order
        int err = SdkHelper.validateKey(keyObject);
        if (err != 0) {
            callback.onError(new ErrorMessage(err));
            return;
        }

		if (transaction.getTransactionText() == null && transaction.getBinaryData() == null){
			callback.onError(new ErrorMessage(10));
			return;
		}

		if (transaction.getPayee() == null || transaction.getPayee().isEmpty()) {
			transaction.setPayee(keyObject.getUserId());
		}

		if (transaction.getTransactionId() == null || transaction.getTransactionId().isEmpty()) {
			transaction.setTransactionId(keyObject.getKeyIdSystem());
		}


        // Actual code generation
		final String finalCode = keyObject.buildHmacCode(transaction, keyObject.hasFingerprintMode() ? getDeviceFingerprint(fingerprintLength) : null, "not authorized",
				SdkHelper.timeInfo.getCorrectedTimeSeconds(), 0);
		// Same steps as confirmCode, with "not authorized" passed as the extra argument to
		// buildHmacCode.
		final String decimalCode = keyObject.buildHmacCode(transaction, keyObject.hasFingerprintMode() ? getDeviceFingerprint(fingerprintLength) : null, "not authorized",
				SdkHelper.timeInfo.getCorrectedTimeSeconds(), transaction.getConfirmCodeLength() >= 0 ? transaction.getConfirmCodeLength() : codeLength);
		PayLog.logInfo("ElbeTor-SDK", "==== decline codes generated");

        if (finalCode == null) {
            callback.onError(new ErrorMessage(10));
        } else {
            callback.onSuccess(decimalCode, finalCode );
        }
    } // declineCode

	/**
	 * Sign transaction data with key
	 * Whenever {@link Transaction#getBinaryData} is provided this data will be payload of signature
	 * Otherwise {@link Transaction#getTransactionText} will be used to make signature
	 *
	 * @param keyObject
	 * 		Key handle
	 * @param transaction
	 * 		Transaction details
	 * @param callback
	 *      Callback to receive signature
	 */
	public void signTransaction(final KeyBase  keyObject, Transaction transaction,
								final SignCallback callback){
		// Ensure everything is in order
		int err = SdkHelper.validateKey(keyObject);
		if (err != 0) {
			callback.onError(new ErrorMessage(err));
			return;
		}

		if (transaction.getTransactionText() == null && transaction.getBinaryData() == null){
			callback.onError(new ErrorMessage(10));
			return;
		}

		// Signature support is checked after the payload, so when both are missing the caller gets
		// error 10 rather than 22.
		if (!keyObject.isSignatureSupported()) {
			callback.onError(new ErrorMessage(22));
			return;
		}

		if (transaction.getPayee() == null || transaction.getPayee().isEmpty()) {
			transaction.setPayee(keyObject.getUserId());
		}

		if (transaction.getTransactionId() == null || transaction.getTransactionId().isEmpty()) {
			transaction.setTransactionId(keyObject.getKeyIdSystem());
		}

		// Actual signature creation
		final String signature = keyObject.buildSignature(transaction, keyObject.hasFingerprintMode() ? getDeviceFingerprint(fingerprintLength) : null,
				SdkHelper.timeInfo.getCorrectedTimeSeconds());
		PayLog.logInfo("ElbeTor-SDK", "==== signature = " + signature );

		if (signature == null) {
			callback.onError(new ErrorMessage(10));
		} else {
			callback.onSuccess(signature);
		}
	} // signTransaction

	/**
	 * Open QR-code scanner activity
	 *
	 */
	public void startQrScan(String title, String qrMessage, String localizationMsgs, Activity activity, SaveCallback callback){
		qrCallback = callback;

		SharedPreferences pref = context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE );
		// Turns off pause recording until the next resumeSession, which turns it back on without
		// marking a resume.
		pref.edit().putBoolean(pausedPrefKey, false).apply();

		Intent intent = new Intent(activity, PCQRScannerActivity.class);
		intent.putExtra("qr_title", title);
		intent.putExtra("qr_text", qrMessage);
		intent.putExtra("localizationMsgs", localizationMsgs);
		// Request code 15001 must match the check in onQrScanResult.
		activity.startActivityForResult(intent, 15001);
	}

	/**
	 * Handle QR-scanner activity results
	 *
     */
	public void onQrScanResult(int requestCode, int resultCode, Intent data, SaveErrorCallback callback) {
		// Results for any other request code are rejected, and qrCallback is kept.
		if (requestCode != 15001) {
			callback.onError(new ErrorMessage(19));
			return;
		}
		qrCallback = null;
		if (resultCode == Activity.RESULT_OK) {
			// On RESULT_OK, data and its extras must be non-null.
			String id = data.getExtras().getString("qr_scan_result");
			boolean hasFingerprint = data.getBooleanExtra("qr_scan_key", false);
			callback.onSaveResult(id.trim(), hasFingerprint); // remove surrounding whitespace
		} else {
			callback.onError(new ErrorMessage(18));
        }
	}


	/**
	 * Refresh all connected keys
	 *
     */
	protected void refreshKeys() {
		// refresh keys
		getKeys(new KeyArrayCallback() {
			@Override
			public void onEntries(KeyInfo[] array) {
				// Each stored key is loaded with false and released straight away; nothing is
				// kept.
				for (KeyInfo entry : array) {
					SdkHelper.loadKey(entry.getRecordId(), false).release();
				}
			}
		});
	}

	/**
     * Pauses the session
     */
    public void pauseSession() {
    	SharedPreferences pref = context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE);
        // A missing flag reads as true, so a pause is recorded unless startQrScan cleared it. The
        // same timestamp goes to HandleUtil and to the transaction store.
        if (pref.getBoolean(pausedPrefKey, true)) {
			long nowMs = System.currentTimeMillis();
			HandleUtil.savePauseTime(nowMs);
            transactionStore.setLastRefreshTime( nowMs );
        }
    }

    /**
     * Resume the session
     */
    public void resumeSession() {
    	final SharedPreferences pref = context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE);
        // A missing flag reads as true. When it is false, this cycle only re-enables the flag and
        // skips resume handling and the session refresh.
        boolean paused = pref.getBoolean(pausedPrefKey, true);
        // Now disable pause detection
        if (paused) {
			long nowMs = System.currentTimeMillis();
			HandleUtil.markResume(nowMs);
			transactionStore.refreshSessionIfExpired(nowMs);
        } else {
            pref.edit().putBoolean(pausedPrefKey, true).apply();
        }
    }

	/**
	 * Has no effect.
	 */
	@Deprecated
	public void clearLegacyState() {
	}

	/**
	 * Has no effect.
	 */
	@Deprecated
	public void clearLegacyCallbacks() {
	}

	/**
	 * Fires for the whole process from ProcessLifecycleOwner, not for each activity.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void startApp() {
		PayLog.logInfo("Lifecycle", "App in foreground");
        resumeSession();
	}

	/**
	 * Fires for the whole process after its last activity stops, not when a single activity stops.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void stopApp() {
        PayLog.logInfo("Lifecycle","App in background");
        pauseSession();
	}

	DeviceInfoCollector getTransactionStore() {
        return this.transactionStore;
    }

	/* --------------------------------------------- */
	/* Device info part														*/
	/* --------------------------------------------- */
	public String getDeviceFingerprint(int fingerprintLength) {
		String signature = "";
		String deviceInfo = "";
		// Registry version 3 builds the input from the app signing hash plus ANDROID_ID. Every
		// other version uses build properties plus the path suffix. Changing either recipe changes
		// every fingerprint computed afterwards.
		if (this.deviceInfo.getVersion() != 3 ) {
			deviceInfo = android.os.Build.BRAND + "/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.SERIAL + "/" + Build.HARDWARE + this.deviceInfo.getPathSuffix();
		} else {
			signature = computeSignatureHash();
			// If computeSignatureHash fails it returns an empty string, leaving ANDROID_ID as the
			// only input.
			deviceInfo = signature + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );
		}

		byte[] hash = HandleUtil.hash( deviceInfo );
		// Only the last 8 hex characters are kept; for example, a digest ending in ...9f3a0c7b1e
		// yields "3a0c7b1e".
		String hex = HexUtils.toHex(hash);
		// the result always has the SDK's fixed length; the argument is not used
		String result = hex.substring( hex.length() - ElbeTor.fingerprintLength );
		PayLog.logInfo("ElbeTor-SDK","Device fingerprint computed");

		return result;
	}

	/**
	 * Get total number of key stored in encrypted storage
	 * @return count of stored keys
	 */
	public int getKeyCount(){
        // isReady is true when no keys exist; the count is then 0 and no key records are read.
        boolean hasNoKeys = isReady();
		if (hasNoKeys)
			return 0;
        return SdkHelper.getKeyRecords().length;
	}

	/**
	 * @see ElbeTor#getKeyCount()
	 * @return true if there is no keys
	 */
	public boolean isReady() {
		return deviceInfo.hasNoKeys();
	}

	/* --------------------------------------------- */
	/* Exchange section														*/
	/* --------------------------------------------- */
	/**
	 * Imports a transaction data from plain text
	 *
	 * @param text Text of export
	 * @param callback Callback for operation result
	 */
	public void importTransaction( String text, ErrorInfoCallback callback ){
		Transaction t = new Transaction();
		int res = t.parseTextResponse( text );
		// Any parse result other than ERR_OK is reported as error 1; t is passed on only on
		// success.
		if(ErrorCode.ERR_OK.code == res) {
			callback.onInfo(t);
		} else {
			callback.onError(new ErrorMessage(1));
		}
	}

	/**
	 * Imports key data from text and creates a {@link KeyBase} object from it.
	 *
	 * @param text Text with exported key data
	 * @return Imported key object, if import successful, null otherwise
	 */
    public KeyBase parseTransaction(String text) {
        if (text != null && !text.isEmpty()) {
            // Splits on \n and strips \r, so LF and CRLF input parse the same.
            String transaction[] = text.split("\\n");
			for (int i = 0; i < transaction.length; i++) {
				transaction[i] = transaction[i].replaceAll("\\r", "");
			}
            // Accepts 6 to 9 lines with a 3-character first line; anything else returns null.
            if (transaction.length >= 6 && transaction.length <= 9 && transaction[0].length() == 3) {
                int keyTypeIndex = Utils.parseSignedInt(transaction[3]) - 1;
                if (keyTypeIndex < 0 || keyTypeIndex >= KeyType.values().length) {
                    return null;
                }
                KeyType selectedKeyType = KeyType.values()[keyTypeIndex];
                KeyBase keyBase = null;
                switch (selectedKeyType) {
                    case Regular:
                        keyBase = new EcdsaKey();
                        break;
                    case Dss:
                        keyBase = new DssKey();
                        break;
                }
                if (keyBase != null) {
                    // importFromText receives the original text, carriage returns included; any
                    // non-zero result yields null.
                    if (keyBase.importFromText(text) != 0) {
                        keyBase = null;
                    }

                    return keyBase;
                }
            }
        }
        return null;
    }

	/**
	 * Removes the stored key record with the id given.
	 * Results is returned as callback invocation (onSuccess or onError)
	 *
	 * @param id
	 * 		Id of key
	 * @param callback
	 * 		Callback for the result
	 */
	public void removeKey(String id, ErrorCallback callback) {
		if (deviceInfo.removeKey(id))
			callback.onSuccess();
		else
			callback.onError(new ErrorMessage(14));
	}
}
