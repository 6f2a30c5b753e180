package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;

/**
 * A form controller that its host asks to draw the form and to keep its state.
 */
public interface IFormController {

    void drawForm();

    void saveState(Bundle outState);
}
