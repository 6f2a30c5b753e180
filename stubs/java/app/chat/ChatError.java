/*
 * Stand-in for the chat SDK's error (WebimError): its type and its text. Part of the chat stand-in
 * named in the README.
 */
package app.chat;

public class ChatError<T extends Enum<T>> {

    private final T errorType;
    private final String errorString;

    public ChatError(T errorType, String errorString) {
        this.errorType = errorType;
        this.errorString = errorString;
    }

    public T getErrorType() {
        return errorType;
    }

    public String getErrorString() {
        return errorString;
    }
}
