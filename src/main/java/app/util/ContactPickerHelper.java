/*
 * Runs a contact or dictionary pick as an ActivityResultContract and returns the caller's params
 * bundle with the result merged in. When "DictionaryName" is "SystemContacts" it opens the system
 * phone picker and reads the chosen phone number and name into ContentValues; any other name opens
 * DictionaryActivity. One contract instance carries state across calls: getSynchronousResult
 * stores the dictionary name, createIntent stores the params bundle and a weak context, and
 * parseResult needs all of them. notifyDictionaryResult then sends the finished bundle to a
 * DictionaryListener as either dismissed or closed.
 */
package app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.activity.result.contract.ActivityResultContract;

import listeners.DictionaryListener;

import com.valritix.mbcphone.activities.DictionaryActivity;

import java.lang.ref.WeakReference;

public final class ContactPickerHelper {

    /**
     * Reads the first row of the picked URI. Any exception, such as a null cursor or an empty
     * result, gives null.
     */
    private static ContentValues readContactValues(Context context, Uri contactUri) {
        ContentValues contentValues = null;
        try {
            Cursor cursor = context.getContentResolver()
                    .query(contactUri, null, null, null, null);
            try {
                cursor.moveToFirst();

                contentValues = new ContentValues(2);

                String mobilePhone = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));

                // The platform-normalized number is preferred; when it is null, the raw NUMBER
                // column is normalized here instead.
                mobilePhone = mobilePhone != null ? mobilePhone :
                        normalizePhoneNumber(cursor.getString(cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER)));

                contentValues.put("PHONE_NUMBER", mobilePhone);

                contentValues.put("Name", cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME)));
            } finally {
                cursor.close();
            }

        } catch (Exception ignored) {
            contentValues = null;
        }
        return contentValues;
    }

    public static ContactDictionaryRequest createContactDictionaryRequest() {
        return new ContactDictionaryRequest();
    }

    /**
     * Objects that are not DictionaryListener are ignored. The flag set by this contract decides
     * between dismissed and closed.
     */
    public static void notifyDictionaryResult(Object listenerObject, Bundle result) {
        if (listenerObject instanceof DictionaryListener) {
            DictionaryListener dictionaryListener = (DictionaryListener) listenerObject;
            if (result.getBoolean("IS_NO_DICTIONARY_ITEM_DATA_SELECTED")) {
                dictionaryListener.onDictionaryDismissed(result);
            } else {
                dictionaryListener.onDictionaryClosed(result);
            }
        }
    }

    /**
     * Strips every non-digit, then forces a "+7" prefix. "8 (912) 345-67-89" becomes "89123456789"
     * and then "+79123456789". "79123456789" gets only a "+", and the 10-digit "9123456789"
     * becomes "+79123456789". Empty input returns "" with no prefix.
     */
    private static String normalizePhoneNumber(String mobilePhone) {
        if (TextUtils.isEmpty(mobilePhone)) {
            return "";
        }

        String normalizedPhoneNumber = mobilePhone.replaceAll("\\D", "");
        if (normalizedPhoneNumber.length() == 11) {
            if (normalizedPhoneNumber.startsWith("8")) {
                // replaceFirst hits the leading 8 here because startsWith has already matched it.
                normalizedPhoneNumber = normalizedPhoneNumber.replaceFirst("8", "+7");
            } else if (normalizedPhoneNumber.startsWith("7")) {
                normalizedPhoneNumber = "+" + normalizedPhoneNumber;
            }
        }

        if (!normalizedPhoneNumber.startsWith("+7")) {
            normalizedPhoneNumber = "+7" + normalizedPhoneNumber;
        }

        return normalizedPhoneNumber;
    }

    public static class ContactDictionaryRequest extends ActivityResultContract<Bundle, Bundle> {
        private Bundle resultBundle;
        private String dictionaryName;
        private WeakReference<Context> contextRef;

        private ContactDictionaryRequest() {
        }

        @Override
        public Intent createIntent(Context context, Bundle params) {
            // The params bundle itself is kept and filled in by parseResult, so the caller's
            // bundle is changed. The weak reference keeps the contract from holding the activity
            // alive.
            resultBundle = params;
            contextRef = new WeakReference<>(context);
            if ("SystemContacts".equals(params.getString("DictionaryName"))) {
                // Picking from the phone data URI returns a phone row, which has the NUMBER and
                // NORMALIZED_NUMBER columns read in readContactValues.
                return new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            }

            Intent intent = new Intent(context, DictionaryActivity.class);
            intent.putExtras(params);
            return intent;
        }

        @Override
        public ActivityResultContract.SynchronousResult<Bundle> getSynchronousResult(Context context, Bundle params) {
            // The registry calls this before createIntent, so dictionaryName is always set here
            // before parseResult reads it.
            dictionaryName = params != null ? params.getString("DictionaryName") : null;
            if (TextUtils.isEmpty(dictionaryName)) {
                if (params != null) {
                    params.putBoolean("IS_NO_DICTIONARY_ITEM_DATA_SELECTED", true);
                }
                // A missing or empty name returns at once without starting any activity, with the
                // params flagged as nothing selected; params may be null here.
                return new ActivityResultContract.SynchronousResult<>(params);
            }
            // Null tells the registry to go on and launch createIntent.
            return null;
        }

        @Override
        public Bundle parseResult(int resultCode, Intent intent) {
            // A cancel or a missing result intent still returns the bundle, flagged so
            // notifyDictionaryResult reports a dismissal.
            if (resultCode != Activity.RESULT_OK || intent == null) {
                resultBundle.putBoolean("IS_NO_DICTIONARY_ITEM_DATA_SELECTED", true);
                return resultBundle;
            }

            if (intent.getExtras() != null) {
                // Extras from DictionaryActivity are merged over the original params.
                resultBundle.putAll(intent.getExtras());
            }

            if ("SystemContacts".equals(dictionaryName)) {
                Context context = contextRef.get();
                // If the context has been collected or no URI came back, DictionaryItemData is
                // left out. A failed read stores null under that key.
                if (context != null && intent.getData() != null) {
                    resultBundle.putParcelable("DictionaryItemData", readContactValues(context, intent.getData()));
                }
            }

            return resultBundle;
        }
    }

}
