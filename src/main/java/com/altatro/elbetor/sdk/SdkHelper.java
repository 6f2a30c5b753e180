package com.altatro.elbetor.sdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.SaveCallback;
import app.elbetor.messages.SaveErrorCallback;

/**
 * Static helpers over the ElbeTor singleton. Int results are error codes, with 0 meaning
 * success.
 */
class SdkHelper {

    protected static TimeCorrection timeInfo;

    protected static int timeoutMillis = 15000;

    /**
     * Compared with the first response line: 201 or 202 means the result was saved, and 203 means
     * it was not.
     */
    protected static int statusOne = 201;
    protected static int statusTwo = 202;
    protected static int statusThree = 203;

    /**
     * Checks run in this order: a null key gives 14, invalid handles give 22, and a date earlier
     * than today gives 3.
     */
    protected static int validateKey(KeyBase keyBase) {

        if (keyBase == null) {
            return 14;
        }

        if (!keyBase.verifyHandles()) {
            return 22;
        }

        if (!isDateValid(keyBase.getDate())) {
            return 3;
        }

        return 0;
    }

    /**
     * Saves key under the name given, encrypting its values with password
     * @param keyBase Key to save
     * @return Error code
     */
    protected static int saveKey(KeyBase keyBase, String keyName, String password) {

        PayLog.logInfo("ElbeTor-SDK", "   --- saveKey");

        // detecting possible errors
        if (getElbeTor().getKeyCount() >= ElbeTor.maxKeyLength) {
            return 13;
        }

        // keyName and encrypting alghorithm
        keyBase.setKeyName(keyName);
        keyBase.setEncryptingAlgorithm("AES_ECB_SHA256");
        PayLog.logInfo("ElbeTor-SDK", "   keyName and encrypting algorithm have been prepared");

        // symmetric key
        if (keyBase.getHandle() != 0) {
            // The return codes of both export calls are ignored, and saving continues either way.
            keyBase.exportKeys(password);
        }
        PayLog.logInfo("ElbeTor-SDK", "   symmetric keys have been encrypted");

        // ECDSA private key
        if (keyBase.getHmacHandle() != 0) {
            keyBase.getMaxSecretLength(password);
        }
        PayLog.logInfo("ElbeTor-SDK", "   ECDSA keys have been encrypted");

        // checksums, key value, private key
        keyBase.updateChecksums();
        keyBase.setKeyValue(CryptoManager.encrypt(keyBase.getKeyValue()));
        keyBase.setPrivateKey(CryptoManager.encrypt(keyBase.getPrivateKey()));

        // saving in database
        long recordId = getElbeTor().deviceInfo.addKey(keyBase);
        PayLog.logInfo("ElbeTor-SDK", "   Database have been updated");
        // The fingerprint flag is set even when the insert fails.
        keyBase.setFingerprintSet(true);
        PayLog.logInfo("ElbeTor-SDK", "   setFingerPrintSet done");

        // insertKey returns -1 on failure. The id is assigned only on success.
        if (recordId != -1) {
            keyBase.setId("" + recordId);
            return 0;
        } else {
            return 9;
        }
    }

    /**
     * Gets key with name given or without name if useDefaultKey is set to true
     * @param keyName Name of key to get
     * @param useDefaultKey Identifies that default key value has to be used
     * @return Key object if exists or null
     */
    protected static KeyBase loadKey(String keyName, boolean useDefaultKey) {
        return getElbeTor().deviceInfo.getKey(keyName, useDefaultKey);
    }

    protected static KeyInfo[] getKeyRecords() {
        return getElbeTor().deviceInfo.loadKeyInfos();
    }

    /**
     * Checks whether key with name given exists or not
     * @param keyBase Name of key to check
     * @return true if key exists
     */
    protected static boolean hasKey(String keyBase) {
        return getElbeTor().deviceInfo.containsKey(keyBase);
    }

    /**
     * Updates stored record of the key given
     * @param keyBase Key to update
     * @return Error code
     */
    protected static int updateKey(KeyBase keyBase) {
        // Returns 9 both when there is no device store and when updateKey returns -1.
        if (getElbeTor().deviceInfo == null) {
            return 9;
        }
        if (getElbeTor().deviceInfo.replaceKey(keyBase) != -1) {
            return 0;
        }
        return 9;
    }

    /**
     * Parses server response and reports the result or an error to the callback.
     * @param response Response text
     * @param callback Callback receiving the outcome
     */
    protected static void parseResponse(String response, SaveErrorCallback callback) {

        if (response != null && !response.isEmpty()) {

            // Lines are split on \n and the \r is stripped, so CRLF and LF responses parse the
            // same way.
            String[] lines = response.split("\\n");
            for (int i = 0; i < lines.length; i++){
                lines[i] = lines[i].replaceAll("\\r", "");
            }

            // A three-character first line that is not a number is reported as an unexpected
            // format. A 203 first line reports "not saved" whatever the line
            // count.
            if (lines.length > 0 && lines[0].length() == 3 && isNumeric(lines[0]) && Integer.valueOf(lines[0])
                    .compareTo(Integer.valueOf(statusThree)) == 0) {

                callback.onSaveResult(response, false);

            } else if (lines.length >= 6 && lines.length <= 9 && lines[0].length() == 3 && isNumeric(lines[0])) {
            	if (!(Integer.valueOf(lines[0]).compareTo(Integer.valueOf(statusOne)) == 0 ||
                        Integer.valueOf(lines[0]).compareTo(Integer.valueOf(statusTwo)) == 0)) {
                    callback.onError(new ErrorMessage(1));
                } else {
                    callback.onSaveResult(response, true);
                }
            } else {
            	// unexpected response format
                callback.onError(new ErrorMessage(1));
            }
        } else {
        	// if no data received
            callback.onError(new ErrorMessage(1));
        }
    }

    protected static SaveCallback getSettings() {
        return getElbeTor().qrCallback;
    }

    private static ElbeTor getElbeTor() {
        return ElbeTor.getInstance();
    }

    private static boolean isNumeric(String value) {
        try {
            Integer.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected static boolean isStored(String code) {
        return getElbeTor().deviceInfo.getKey(code, false) != null;
    }

    /**
     * Takes a "dd.MM.yyyy" date parsed at midnight and compares it with exactly 24 hours ago. At
     * 10:00 on the 5th, "05" is valid and "04" is not. A null or unparsable string gives false.
     * SimpleDateFormat is lenient by default, so "32.01" rolls over into the next month.
     */
    protected static boolean isDateValid(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        try {
            Date date1 = sdf.parse(dateString);
            Calendar compareTo = Calendar.getInstance();
            compareTo.add(Calendar.DAY_OF_YEAR, -1);
            Date date2 = new Date(compareTo.getTimeInMillis());
            if (date1.after(date2) || date1.compareTo(date2) == 0)
                return true;
        } catch (Exception e) {
            // falls through
        }
        return false;
    }

    /**
     * Listener used to inform the client code about events while connecting for time sync.
     */
    protected static KeyInitializer.TimeSyncListener timeListener = new KeyInitializer.TimeSyncListener() {
        @Override
        public void onStarted() {
            PayLog.logInfo("ElbeTor-SDK", "onStarted");
        }

        @Override
        public void onDone(KeyInitializer.TimeSyncResult result) {
            // Results are ignored once ElbeTor is activated. An unlisted result value throws
            // IllegalArgumentException.
            if (getElbeTor().activated) return;
            String text = "";
            switch (result) {
                case TIME_CORRECTED:
                    text = "onDone::TIME_CORRECTED::" + SdkHelper.timeInfo.getCorrectedTime()
                            + ", " + System.currentTimeMillis();
                    break;
                case TIME_ALREADY_CORRECT:
                    text = "onDone::TIME_ALREADY_CORRECT::" + SdkHelper.timeInfo.getCorrectedTime()
                            + ", " + System.currentTimeMillis();
                    break;
                case ERROR_CONNECTIVITY_ISSUE:
                    text = "onDone::ERROR_CONNECTIVITY_ISSUE::" + SdkHelper.timeInfo.getCorrectedTime()
                            + ", " + System.currentTimeMillis();
                    break;
                case CANCELLED_BY_USER:
                    text = "onDone::CANCELLED_BY_USER";
                    break;
                default:
                    throw new IllegalArgumentException(String.valueOf(result));
            }
            PayLog.logInfo("ElbeTor-SDK", text);
        }
    };
}
