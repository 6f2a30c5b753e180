/*
 * Holds the settings and current state of one form field: which widget shows it, its text, limits,
 * flags, tooltip, group and validation outcome. Most members are plain getters and setters.
 * validate hands the field to its FieldValidator, which stores its outcome back through
 * setValidationResult, so getValidationResult reflects the most recent run. WidgetType maps type
 * keys to constants, and clone gives a shallow copy whose text is never null.
 */
package com.valritix.mbcphone.widget.fields.model;

import form.FormItem;

import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.structures.Tooltip;

public class WidgetField implements Cloneable, FormItem {

    /**
     * Each constant carries the key that parse matches against.
     */
    public static enum WidgetType {
        TEXT("text"),
        EDIT_TEXT("editText"),
        SWITCH("switch"),
        DICTIONARY("dictionary"),
        SELECT_DATE("selectDate"),
        TABS_ENTER_DATE("tabsEnterDate"),
        PERIOD("period"),
        EDIT_TEXT_WITH_BUTTON("editTextWithButton"),
        HIDDEN("hidden"),
        ATTACHMENTS_LIST("attachmentsList"),
        TRAFFIC_LIGHT_REPORT("trafficLightReport"),
        INVOICE_GOODS("invoiceGoods"),
        VALUES_LIST("valuesList"),
        SELECT_ACCOUNT("selectAccount"),
        TOGGLE_GROUP("toggleGroup"),
        DROPDOWN_LIST("dropdownList"),
        LABEL("label"),
        IMAGE("image");

        private String key;

        WidgetType(String key) {
            this.key = key;
        }

        /**
         * Matching ignores case, so "EDITTEXT" gives EDIT_TEXT. An unknown key, including null,
         * throws IllegalArgumentException instead of returning a value.
         */
        public static WidgetType parse(String key) {
            for (WidgetType type : WidgetType.values()) {
                if (type.key.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unable to parse WidgetType: " + key);
        }
    }

    protected GroupField groupField;
    protected String name;
    protected String title;
    protected String label;
    protected String caption;
    /**
     * Holds the field's current value. Value-list fields store the chosen option's tag here, and
     * validators check this text.
     */
    protected String text;
    protected String emptyText;
    protected String placeholder;
    protected String helpText;
    protected WidgetType type;
    protected FieldType valueType;
    protected FieldValidator validator;
    protected String defaultValue;
    /**
     * At zero or below, DefaultFieldValidator skips the minimum-length check.
     */
    protected int minLength;
    /**
     * At zero or below, DefaultFieldValidator skips the maximum-length check.
     */
    protected int maxLength;
    protected int scale;
    /**
     * TrafficLightReportField looks up its icon tint from this key.
     */
    protected String colorKey;
    /**
     * Starts false. In the views here, it decides whether the report link appears and whether
     * value-list buttons accept taps. enabled also starts false, while editable and labelVisible
     * start true.
     */
    protected boolean visible;
    protected boolean editable = true;
    protected boolean enabled;
    protected Tooltip tooltip;
    /**
     * Written by the validator. Null means the last validation found no problem, or that no
     * validation has run.
     */
    protected FieldValidator.ValidationResult validationResult;

    protected boolean labelVisible = true;
    protected boolean readOnly = false;
    /**
     * DefaultFieldValidator runs its presence check only when this is true.
     */
    protected boolean modified = false;
    protected String dataSource;
    /**
     * A non-empty changeHandler makes ValuesListField report choices to its listener. A non-empty
     * clickAction makes TrafficLightReportField attach its click listener.
     */
    protected String changeHandler;
    protected String clickAction;
    protected String iconName;
    protected boolean multiSelect = false;
    protected boolean expandable = false;
    protected boolean required = false;
    protected FieldGroup dictionary;
    /**
     * Set from the "editable" attribute: a date field lets the user type the date as well as pick
     * it.
     */
    protected boolean textInputAllowed;
    protected String currency;
    protected String maxLengthMessage;
    /** Whether a focused field hints its input mask; the field itself shows by labelVisible. */
    protected boolean hintVisible = true;

    public void setHintVisible(boolean hintVisible) {
        this.hintVisible = hintVisible;
    }

    public boolean isHintVisible() {
        return hintVisible;
    }

    /**
     * Sets textInputAllowed, not editable. setEditable is the setter for editable.
     */
    public void setEditableFlag(boolean textInputAllowed) {
        this.textInputAllowed = textInputAllowed;
    }

    public boolean isTextInputAllowed() {
        return textInputAllowed;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMaxLengthMessage(String maxLengthMessage) {
        this.maxLengthMessage = maxLengthMessage;
    }

    public String getHelpText() {
        return helpText;
    }

    public WidgetType getType() {
        return type;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValueType(FieldType valueType) {
        this.valueType = valueType;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setChangeHandler(String changeHandler) {
        this.changeHandler = changeHandler;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public GroupField getGroupField() {
        return groupField;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void setGroupField(GroupField groupField) {
        this.groupField = groupField;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getIconName() {
        return iconName;
    }

    public void setDictionary(FieldGroup dictionary) {
        this.dictionary = dictionary;
    }

    public String getLabel() {
        return label;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getTitle() {
        return title;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public FieldType getValueType() {
        return valueType;
    }

    public void setValidationResult(FieldValidator.ValidationResult validationResult) {
        this.validationResult = validationResult;
    }

    public String getCaption() {
        return caption;
    }

    public void setValidator(FieldValidator validator) {
        this.validator = validator;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Does not change modified. Callers set that flag separately through setModified.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    public String getChangeHandler() {
        return changeHandler;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setType(WidgetType type) {
        this.type = type;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Does nothing when no validator is set, which leaves any earlier result in place.
     */
    public void validate() {
        if (validator != null) {
            validator.validate(this);
        }
    }

    public int getMinLength() {
        return minLength;
    }

    public FieldGroup getDictionary() {
        return dictionary;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public FieldValidator.ValidationResult getValidationResult() {
        return validationResult;
    }

    public FieldValidator getValidator() {
        return validator;
    }

    public String getText() {
        return text;
    }

    public String getColorKey() {
        return colorKey;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Makes a shallow copy, so groupField, validator, tooltip, dictionary and validationResult are
     * shared with the original. A null text becomes "" in the copy. If super.clone throws, null is
     * returned.
     */
    @Override
    public WidgetField clone() {
        WidgetField clone = null;
        try {
            clone = (WidgetField) super.clone();
            clone.text = text == null? "": text;
        } catch (Exception e) {

        }
        return clone;
    }

}
