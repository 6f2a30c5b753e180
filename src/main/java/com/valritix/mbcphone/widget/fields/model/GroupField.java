/*
 * Describes a group of fields by index, name and description, along with whether the group is
 * visible and expanded. A new group starts visible and collapsed. clone makes a field-by-field
 * copy and returns null if copying throws.
 */
package com.valritix.mbcphone.widget.fields.model;

public class GroupField implements Cloneable{

    private int index;
    private String name;
    private String description;
    private boolean expanded;
    private boolean visible;

    public GroupField(int index, String name, String description) {
        this.index = index;
        this.name = name;
        this.description = description;
        this.visible = true;
        this.expanded = false;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getName() {
        return name;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public GroupField clone() {
        try {
            // All fields are primitives or Strings, so the copy shares no changeable state with
            // the original.
            return (GroupField)super.clone();
        } catch (Exception e)
        {
            return null;
        }
    }
}
