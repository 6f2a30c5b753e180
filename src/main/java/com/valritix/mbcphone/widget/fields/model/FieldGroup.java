/*
 * Holds a named list of widget fields that forms one group of a form, enabled by default, plus an
 * optional GroupField that stays shared between copies. Fields are added without duplicates,
 * looked up by name, and counted when their label is visible. Cloning gives a group whose fields
 * are separate copies that point back at the new group.
 */
package com.valritix.mbcphone.widget.fields.model;

import java.util.ArrayList;

import form.FormItem;

public class FieldGroup implements Cloneable, FormItem {
    private GroupField groupField;
    private ArrayList<WidgetField> fields;
    private String name;
    private boolean enabled;

    public FieldGroup(String groupName) {
        enabled = true;
        fields = new ArrayList<>();
        name = groupName;
    }

    @Override
    public GroupField getGroupField() {
        return groupField;
    }

    @Override
    public void setGroupField(GroupField groupField) {
        this.groupField = groupField;
    }

    /**
     * indexOf uses WidgetField equality, so adding a field that is already present leaves a single
     * entry.
     */
    public void addField(WidgetField newField) {
        if (fields.indexOf(newField) < 0) {
            fields.add(newField);
        }
    }

    /**
     * Copies each field and points the copy's dictionary at the new group, while groupField stays
     * shared. A failure while copying is rethrown as an IllegalStateException.
     */
    @Override
    public FieldGroup clone() {
        FieldGroup newGroup = null;
        try {
            newGroup = (FieldGroup) super.clone();
            // super.clone copied only the list reference. The original list is kept here to read
            // from, and the copy gets a fresh list; without this both groups would share and
            // change one list.
            ArrayList<WidgetField> copiedFields = newGroup.fields;
            newGroup.fields = new ArrayList<>();
            for (WidgetField field: copiedFields) {
                WidgetField fieldCopy = field.clone();
                fieldCopy.setDictionary(newGroup);
                newGroup.fields.add(fieldCopy);
            }
        } catch (Exception exc) {
            throw new IllegalStateException(exc);
        }
        return newGroup;
    }

    /**
     * Linear search that returns the first field whose name equals fieldName, or null when none
     * matches.
     */
    public WidgetField getField(String fieldName) {
        for (WidgetField field: fields) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so a caller's changes to it change this group.
     */
    public ArrayList<WidgetField> getFields() {
        return fields;
    }

    /**
     * Take three fields: one HIDDEN with a visible label, one with a hidden label, and one plain
     * visible one. The result is 1, because HIDDEN fields are skipped whatever their label flag
     * says.
     */
    public int countVisibleFields() {
        int count = 0;
        for (WidgetField field: fields) {
            if (field.getType() == WidgetField.WidgetType.HIDDEN) {
                continue;
            }
            if (field.isLabelVisible()) {
                count++;
            }
        }
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean state) {
        enabled = state;
    }
}
