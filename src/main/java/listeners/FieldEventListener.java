package listeners;

import callbacks.ControlsValidator;

/**
 * A document form's field logic: besides the field events, it checks the controls before sending
 * and takes the document number the server gave.
 */
public interface FieldEventListener extends FieldsListener, ControlsValidator {

    void updateDocumentNumber(String number);
}
