package app.elbetor.messages;

/**
 * Receives the signature of a transaction, or the error that stopped it.
 */
public interface SignCallback {

    void onSuccess(String signature);

    void onError(ErrorMessage error);
}
