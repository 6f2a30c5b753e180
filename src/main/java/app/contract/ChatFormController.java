package app.contract;

import com.valritix.mbcphone.widget.forms.IFormController;

/**
 * The chat screen's form: drawn and saved like any form, and released when its activity goes.
 */
public interface ChatFormController extends IFormController {

    void release();
}
