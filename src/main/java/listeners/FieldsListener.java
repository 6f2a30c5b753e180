package listeners;

import android.os.Bundle;
import android.view.View;

/**
 * What a form's field views report to the form's logic: a click, a change, a date or dictionary
 * field asking for its picker, and the date picked.
 */
public interface FieldsListener {

    void onCallDatePicker(View view);

    void onCallDictionary(View view);

    void onChange(View view);

    void onClick(View view);

    void onSelectDate(Bundle args);
}
