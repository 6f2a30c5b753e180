package contracts;

/**
 * A form screen that leaves when the user confirms the exit. The screens write goBack; the exit
 * dialog asks for closeForm, which is the same step.
 */
public interface FormHost {
    void goBack();

    default void closeForm() {
        goBack();
    }
}
