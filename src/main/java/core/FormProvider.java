package core;

import com.valritix.mbcphone.widget.forms.IFormController;

/**
 * A screen that holds a form controller. Screens name the getter getForm or getFormController;
 * getForm hands on to getFormController.
 */
public interface FormProvider {

    default IFormController getForm() {
        return getFormController();
    }

    default IFormController getFormController() {
        return null;
    }
}
