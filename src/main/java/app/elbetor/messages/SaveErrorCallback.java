package app.elbetor.messages;

/**
 * Failures arrive as ErrorMessage, so their text follows the default locale.
 */
public interface SaveErrorCallback {

    /**
     * @param name     key name
     * @param isActive true if key is active, false otherwise
     */
    void onSaveResult(String name,
                      boolean isActive);

    /**
     * @param error error object
     */
    void onError(ErrorMessage error);
}
