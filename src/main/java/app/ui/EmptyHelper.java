/*
 * Its single static handle method takes a view and a name; the body is empty.
 */
package app.ui;

public final class EmptyHelper {

    public static void handle(DictionaryView dataReceiver, String dictionaryName) {
    }
}
