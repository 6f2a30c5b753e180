package com.valritix.mbcphone.activities;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import app.util.ContactPickerHelper;
import listeners.DictionaryListener;
import listeners.FilterModeListener;

/**
 * Base of the activities that host a document form (the form controller comes from the subclass).
 * A field whose dictionary is cached opens it in DictionaryActivity; the chosen item goes back to
 * that field's listener.
 */
public abstract class BaseFormActivity extends BaseActivity implements FilterModeListener {

    private DictionaryListener dictionaryListener;

    private final ActivityResultLauncher<Bundle> dictionaryLauncher = registerForActivityResult(
            ContactPickerHelper.createContactDictionaryRequest(),
            result -> ContactPickerHelper.notifyDictionaryResult(dictionaryListener, result));

    @Override
    public void launchDictionaryRequest(Bundle args, DictionaryListener listener) {
        dictionaryListener = listener;
        dictionaryLauncher.launch(args);
    }
}
