package callbacks;

import com.valritix.mbcphone.widget.forms.IFormController;

import listeners.FieldsListener;

/**
 * The logic behind a form screen: draws the form, keeps its state and hands out its fields'
 * listener.
 */
public interface FormController extends IFormController {

    FieldsListener getFieldsListener();
}
