/*
 * A checked exception with no message or fields of its own.
 */
package app.model;

public class OperationException extends Exception {
}
