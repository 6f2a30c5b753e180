package app.callbacks;

import com.valritix.mbcphone.interfaces.IDictionaryModifier;

/**
 * A screen that saves dictionary records; SaveDictionaryTask gives it the save result.
 */
public interface DictionaryHost {
    IDictionaryModifier getDictionaryModifier();
}
