/*
 * Keeps KeyBase records as a JSON array string in private SharedPreferences. Add, replace and
 * remove each read the whole array, edit the list in memory and write it all back. A mutating call
 * stops with its failure value when the stored JSON can't be parsed, so a corrupt list is never
 * replaced by a partial one. A stored version number controls the path suffix, and saving lowers
 * version 1 to 3 once no key uses fingerprint mode.
 */
package com.altatro.elbetor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Stores all keys as one JSON array under "ElbeTorKeysList" in private preferences.
 */
class KeyRegistry {

    private Context context;

    /**
     * Reset by each loadKeys call and set when the stored JSON, or any entry in it, fails to
     * parse. The mutating methods check it right after loading.
     */
    private boolean keysLoadFailed;

    protected KeyRegistry(Context context) {
        this.context = context;

        // The flag defaults to true when absent, so the keystore key is deleted once and the flag
        // is then cleared. Later constructions skip this step.
        if (isFirstLaunch()) {
            CryptoManager.deleteKey(context);
            setFirstLaunch(false);
        }

        // The version starts at 3 only when no fingerprint random is stored and no version was
        // ever written. An existing value, including 1 or 2, is left alone.
        if (getFingerprintRandom().isEmpty() && getVersion() == 0) {
            setVersion(3);
        }
    }

    /**
     * finds next available key id
     */
    private int nextId(List<KeyBase> allKeys) {
        // Ids are numeric strings, and the new id is one above the largest one parsed: ids "1" and
        // "4" give 5, and an empty list gives 1. Ids with no digits parse as -1 and never raise
        // the maximum.
        int maxId = 0;
        for (KeyBase key : allKeys) {
            int keyId = Utils.parseSignedInt(key.getId());
            if (keyId > maxId) {
                maxId = keyId;
            }
        }

        return maxId + 1;
    }

    /**
     * replaces specified oldKey with newKey content.
     * @return index of replaced key. negative index means no key with specified id has been found.
     */
    private long updateKey(KeyBase newKey, boolean keepId) {

        // With keepId true, a key without a value is rejected outright. replaceKey passes false,
        // so from there this guard never returns early.
        if (keepId && newKey.getKeyValue() == null) return -1;

        // Loaded with full key values, the same mode addKey and removeKey use before saving, so
        // the rewritten list keeps each entry in that form.
        List<KeyBase> newKeys = loadKeys(true);
        if (keysLoadFailed) return -1;
        int index = indexOfKey(newKeys, newKey.getId());
        if (index != -1) {
            // The stored entry, matched by id ignoring case, is updated in place before the whole
            // list is written back.
            newKeys.get(index).copyFrom(newKey, keepId);

            saveKeys(newKeys);
        }

        return index;
    }

    /**
     * finds key by id in specified keys collection
     * @return key object or null if no key found
     */
    private KeyBase findKey(List<KeyBase> keys, String id) {
        for (KeyBase key : keys) {
            if (key.getId().equalsIgnoreCase(id)) return key;
        }

        return null;
    }

    protected static String formatTwoDigits(int number) {
        // Only single digits get a leading zero: 7 gives "07", while 12 stays "12".
        return ((number < 10) ? "0" : "") + number;
    }

    protected static String formatDate(String value) {

        if (value == null) return "";

        // Only the first ten characters are parsed, so a value of the form yyyy-MM-dd followed by
        // a time is cut to its date and rendered as dd.MM.yyyy.
        value = value.substring(0, Math.min(value.length(), 10));
        String formattedDate = value;
        // If parsing fails, the cut-down input is returned unchanged.
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd").parse(value);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(parsed.getTime());

            // Calendar months are zero-based, hence the +1. The year is not padded.
            formattedDate = formatTwoDigits(calendar.get(java.util.Calendar.DATE)) + "." +
                    formatTwoDigits(calendar.get(java.util.Calendar.MONTH) + 1) + "." +
                    calendar.get( java.util.Calendar.YEAR);
        } catch (ParseException e) {}

        return formattedDate;
    }

    /**
     * A missing preference reads as "[]" and gives an empty list with no failure. On a parse error
     * the list keeps the entries read before the error and keysLoadFailed is set, so any caller
     * that saves must check it.
     */
    private List<KeyBase> loadKeys(boolean fullKeyValue) {
        List<KeyBase> keys = new ArrayList<>();
        keysLoadFailed = false;

        String sJsonBuffer = getPrefs().getString("ElbeTorKeysList", "[]");

        try {
            JSONArray jsonKeys = new JSONArray(sJsonBuffer);
            for (int i = 0; i < jsonKeys.length(); i++) {
                keys.add(KeyBase.fromJson(jsonKeys.getJSONObject(i), fullKeyValue));
            }
        } catch(Exception e) {
            keysLoadFailed = true;
        }

        return keys;
    }

    /**
     * finds index of key in specified keys collection by id
     * @return index of key. negative index means no key with specified id has been found.
     */
    private int indexOfKey(List<KeyBase> keys, String id) {
        int index = 0;
        for (KeyBase key : keys) {
            if (key.getId().equalsIgnoreCase(id)) return index;
            ++index;
        }
        return -1;
    }

    /**
     * Serialises the whole list, replacing the stored array. setVersion uses its own editor and
     * applies before this editor does.
     */
    private void saveKeys(List<KeyBase> keys) {
        SharedPreferences.Editor editor = getEditor();

        JSONArray array = new JSONArray();
        int version = getVersion();
        boolean serverModeFound = false;
        for (KeyBase k : keys) {
            array.put(k.toJson());

            if (k.hasFingerprintMode()) {
                serverModeFound = true;
            }
        }

        // Version 1 is kept only while at least one key reports fingerprint mode. Other versions
        // are never changed here.
        if (version == 1 && !serverModeFound) {
            setVersion(3);
        }

        editor.putString("ElbeTorKeysList", array.toString());
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // following loadKeys sees the new list.
        editor.apply();
    }

    private SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences("com.altatro.elbetor.sdk", Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns the new numeric id, or -1 when the key has no value or the stored list can't be
     * parsed. Any id the key already carried is overwritten.
     */
    protected long addKey(KeyBase key) {

        if (key.getKeyValue() == null) return -1;

        List<KeyBase> newKeys = loadKeys(true);
        if (keysLoadFailed) return -1;
        int nextId = nextId(newKeys);
        key.setId("" + nextId);
        newKeys.add(key);
        saveKeys(newKeys);

        return nextId;
    }

    /**
     * Returns null when no id matches. A corrupt stored list can also make a present key come back
     * as null.
     */
    protected KeyBase getKey(String keyId, boolean fullKeyValue) {

        return findKey(loadKeys(fullKeyValue), keyId);
    }

    protected String getPathSuffix() {
        int v = getVersion();
        // Only version 2 adds a path segment, "/" followed by the stored fingerprint random. Every
        // other version, including 0, gives an empty suffix.
        return (v != 2 ? "" : ("/" + getFingerprintRandom()));
    }

    protected void setVersion(int version) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("fingerprint_version", version);
        editor.apply();
    }

    protected void setFirstLaunch(boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("ElbeTorFirstLaunch", value);
        editor.apply();
    }

    protected boolean containsKey(String keyName) {
        // Names are compared ignoring case. Null slots, which loadKeyInfos leaves when parsing
        // stops part-way, are skipped.
        KeyInfo[] keys = loadKeyInfos();
        boolean result = false;
        for (KeyInfo ki : keys) {
            if (ki != null && ki.getKeyName() != null && ki.getKeyName().equalsIgnoreCase(keyName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    protected KeyInfo[] loadKeyInfos() {
        // Parse failures aren't reported here. An unparsable buffer gives an empty array, and a
        // failure part-way through leaves null slots for the entries not read.
        KeyInfo[] keyInfos = new KeyInfo[0];

        String sJsonBuffer = getPrefs().getString("ElbeTorKeysList", "[]");
        try {
            JSONArray array = new JSONArray(sJsonBuffer);
            keyInfos = new KeyInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                keyInfos[i] = KeyInfo.fromJson(array.getJSONObject(i));
            }
        } catch (Exception e) {}

        return keyInfos;
    }

    protected long replaceKey(KeyBase newKey) {
        // Returns the entry's position in the list, not its id, or -1 when no entry has that id or
        // loading failed.
        return updateKey(newKey, false);
    }

    protected boolean removeKey(String keyId) {
        // Returns false both when no entry has that id and when the stored list can't be parsed.
        List<KeyBase> newKeys = loadKeys(true);
        if (keysLoadFailed) return false;
        int index = indexOfKey(newKeys, keyId);
        if (index != -1) {
            newKeys.remove(index);
            saveKeys(newKeys);
        }

        return index != -1;
    }

    protected String getFingerprintRandom() {
        String random = getPrefs().getString("fingerprint_random", "");

        return random;
    }

    protected int getVersion() {
        int version = getPrefs().getInt("fingerprint_version", 0);

        return version;
    }

    protected SharedPreferences getPrefs() {
        return context.getSharedPreferences("com.altatro.elbetor.sdk", Context.MODE_PRIVATE);
    }

    protected boolean hasNoKeys() {

        // An unparsable list also counts as having no keys, since loadKeyInfos then returns an
        // empty array.
        return loadKeyInfos().length == 0;
    }

    protected boolean isFirstLaunch() {

        return getPrefs().getBoolean("ElbeTorFirstLaunch", true);
    }
}
