package app.ui;

import android.view.View;

import app.ui2.DictionaryController;

/**
 * A dictionary screen that builds its own view and reports the chosen item through the callback.
 */
public interface DictionaryView {
    void refresh();
    View draw();
    void showError(String message);
    void setOnItemSelected(DictionaryController.ResultCallback resultCallback);

    /** Lists without search keep the default, which ignores the text. */
    default void setSearchText(String text) {
    }
}
