package com.valritix.mbcphone.interfaces;

import android.os.Bundle;

/**
 * Saves a dictionary record (a counterparty, a goods item ...) and takes the server's answer,
 * which SaveDictionaryTask hands on through the screen's DictionaryHost.
 */
public interface IDictionaryModifier {
    void saveDictionaryData(Bundle params);
    void onSaveDictionaryDataDone(Bundle params);
    void onSaveDictionaryDataFailed(Bundle params);
}
