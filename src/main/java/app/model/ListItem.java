/*
 * Base list entry whose title starts empty and priority starts at 1.
 */
package app.model;

/**
 * Basic listview entry.
 */
public class ListItem {
    protected int priority = 1;
    protected String title = "";

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The limit is discarded; nothing is stored.
     */
    public void setLimit(int value) {
        // ignore
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
