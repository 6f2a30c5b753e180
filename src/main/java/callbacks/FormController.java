package callbacks;

import android.os.Bundle;

import listeners.FieldsListener;

/**
 * The logic behind a form screen: draws the form, keeps its state and hands out its fields'
 * listener.
 */
public interface FormController {

    void drawForm();

    FieldsListener getFieldsListener();

    void saveState(Bundle outState);
}
