package core;

import callbacks.FormController;

/**
 * A screen that holds a form controller. Screens name the getter getForm or getFormController;
 * getForm hands on to getFormController.
 */
public interface FormProvider {

    default FormController getForm() {
        return getFormController();
    }

    default FormController getFormController() {
        return null;
    }
}
