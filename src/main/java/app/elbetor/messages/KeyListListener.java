package app.elbetor.messages;

/**
 * Receives either a single ApiError result or an array of message strings.
 */
public interface KeyListListener {

    /**
     * @param error error object
     */
    void onError(ApiError error);

    /**
     * @param errorMessages error messages array
     */
    void onErrors(String[] errorMessages);
}
