/*
 * Exposes the outcome of a server response: a success flag, a message and extra text.
 */
package app.xml;

public interface ResponseStatus {
	String getMessage();
	String getExtra();
	boolean isSuccess();
}
