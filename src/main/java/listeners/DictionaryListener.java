package listeners;

import android.os.Bundle;
import android.view.View;

/**
 * Hears the events of a form's fields: taps, changes, the date picker and the dictionary that a
 * field opens.
 */
public interface DictionaryListener {

    void onCallDatePicker(View fieldView);

    void onCallDictionary(View fieldView);

    void onChange(View fieldView);

    void onClick(View fieldView);

    void onSelectDate(Bundle date);

    void onDictionaryClosed(Bundle result);

    void onDictionaryDismissed(Bundle result);
}
