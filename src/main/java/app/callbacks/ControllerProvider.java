package app.callbacks;

import com.valritix.mbcphone.widget.forms.IDocumentFormController;

/**
 * An activity that hosts a document form; its tasks reach the form's controller through it
 * (getController is the same as getFormController).
 */
public interface ControllerProvider {

    IDocumentFormController getFormController();

    default IDocumentFormController getController() {
        return getFormController();
    }
}
