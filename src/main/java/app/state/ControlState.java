/*
 * Holds the state of one on/off control: a confirmed flag, nullable current and stored values, and
 * flags that gate prompting, submitting and acting. update() compares each new value with the one
 * it saw last and sets the change flags. isActionable(), shouldPrompt() and canSubmit() combine
 * these fields. reset() and setConfirmed(true) each clear a different subset of the fields.
 */
package app.state;

public class ControlState {

    private boolean confirmed;
    /**
     * Written only by update(), so it stays null until the first update; that is how update tells
     * a first value from a later one.
     */
    private Boolean previousValue;
    private Boolean currentValue;
    private Boolean storedValue;
    private String sourceTag;
    private String cursor;
    private String label;
    private boolean changed;
    private boolean visible;
    private boolean locked;
    private boolean pendingChange;
    private boolean closed;
    private boolean suppressed;

    public Boolean getStoredValue() {
        return storedValue;
    }

    public boolean isCurrentValue() {
        // A null current value reads as false here.
        return currentValue != null && currentValue;
    }

    public boolean hasCurrentValue() {
        return currentValue != null;
    }

    /**
     * Leaves confirmed, label, visible, locked, previousValue and the change flags as they were.
     */
    public void reset() {
        this.closed = false;
        this.suppressed = false;
        this.currentValue = null;
        this.storedValue = null;
        this.sourceTag = null;
        this.cursor = null;
    }

    public String getCursor() {
        return cursor;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean shouldPrompt() {
        // Prompts only when the stored value is explicitly FALSE; a null stored value never
        // prompts.
        return hasCurrentValue() && confirmed && storedValue != null && !storedValue && !suppressed;
    }

    public boolean canSubmit() {
        // hasCurrentValue() is checked before currentValue is unboxed, so a null value returns
        // false instead of throwing.
        return hasCurrentValue() && confirmed && currentValue && !closed;
    }

    public boolean isActionable() {
        // lock() holds this false until the next update(), which clears locked.
        return !locked && changed && visible;
    }

    public boolean isPendingChange() {
        return pendingChange;
    }

    public void clearPendingChange() {
        this.pendingChange = false;
    }

    public void suppress() {
        this.suppressed = true;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setStoredValue(Boolean storedValue) {
        this.storedValue = storedValue;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
        // Only confirming clears these fields; setConfirmed(false) leaves closed, suppressed,
        // sourceTag and cursor as they are.
        if (confirmed) {
            this.closed = false;
            this.suppressed = false;
            this.sourceTag = null;
            this.cursor = null;
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void close() {
        this.closed = true;
    }

    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
    }

    public void lock() {
        this.locked = true;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void update(boolean currentValue) {
        // Boolean.compare returns 1 only for (true, false), so changed is true exactly when the
        // new value is false and the previous one was null or true. Example: null then false gives
        // true, true then false gives true, false then true gives false.
        this.changed = previousValue == null && !currentValue || previousValue != null && Boolean.compare(previousValue, currentValue) == 1;
        // A first update never sets pendingChange; later updates set it only when the value flips,
        // e.g. false then true.
        this.pendingChange = previousValue != null && Boolean.compare(previousValue, currentValue) != 0;
        this.locked = false;
        this.previousValue = currentValue;
    }
}
