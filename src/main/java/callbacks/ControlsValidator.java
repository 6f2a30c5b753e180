package callbacks;

/**
 * Checks a form's controls; true when the form may be sent.
 */
public interface ControlsValidator {

    boolean checkControls();
}
