/*
 * A named item with a selection flag that starts false and can be changed; the name is fixed at
 * construction.
 */
package app.model;

public class SelectableItem {
    private String name;
    private boolean selected;

    public SelectableItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
