package app.elbetor.messages;

/**
 * Receives the decline code of a transaction, short and full, or the error that stopped it.
 */
public interface DeclineCallback {

    void onSuccess(String shortCode, String fullCode);

    void onError(ErrorMessage error);
}
