/*
 * Holds the message, title and caption for a dialog. Each setter returns the same instance so
 * calls can be chained, and fields that are never set stay null.
 */
package app.dialog;

public class DialogText {
    private String message;
    private String title;
    private String caption;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public DialogText setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogText setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogText setCaption(String caption) {
        this.caption = caption;
        return this;
    }
}
