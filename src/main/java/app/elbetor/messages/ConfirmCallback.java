package app.elbetor.messages;

/**
 * Receives the confirmation code of a transaction, short and full, or the error that stopped it.
 */
public interface ConfirmCallback {

    void onSuccess(String shortCode, String fullCode);

    void onError(ErrorMessage error);
}
