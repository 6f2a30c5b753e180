/*
 * Turns SAX attribute sets into form model objects: a group via parseGroupField, a named field
 * group linked to a group via parseFieldGroup, and each field via parseField. parseField picks a
 * field subclass from the "type" attribute and then copies properties attribute by attribute.
 * Label, button-text and warning values pass through resolveResourceString, so a value naming an
 * app string resource is replaced by its localized text. parseField and parseGroupField return
 * null when anything throws, while parseFieldGroup catches nothing.
 */
package app.ui2;

import android.text.TextUtils;

import app.account.ValueParser;
import formfields.AccountFormField;
import formfields.AttachmentField;
import app.fields.ImageField;
import d2.InvoiceGoodsField;
import app.fields.LabelField;
import app.fields.ValuesListField;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import org.xml.sax.Attributes;

public class FieldParser {

    /**
     * Attribute names are matched case-insensitively and read in order, so a repeated attribute
     * keeps its last value and unknown names are skipped. Flag attributes become true only for
     * exactly "1".
     */
    public static WidgetField parseField(Attributes attributes, GroupField groupField, FieldGroup dictionary) {
        try {
            WidgetField field;
            // If parse returns null, the switch throws and the method returns null.
            WidgetField.WidgetType type = WidgetField.WidgetType.parse(attributes.getValue("type"));
            // Guards the ImageField casts below, so the image-only attributes are ignored for
            // every other type.
            boolean isImage = false;
            switch (type) {
                case LABEL:
                    field = new LabelField();
                    break;
                case SELECT_ACCOUNT:
                    field = new AccountFormField();
                    break;
                case TOGGLE_GROUP:
                // All three list-like types share ValuesListField, and setType still records which
                // one was parsed.
                case DROPDOWN_LIST:
                case VALUES_LIST:
                    field = new ValuesListField();
                    break;
                case IMAGE:
                    isImage = true;
                    field = new ImageField();
                    break;
                case ATTACHMENTS_LIST:
                    field = new AttachmentField();
                    break;
                case INVOICE_GOODS:
                    field = new InvoiceGoodsField();
                    break;
                default:
                    field = new WidgetField();
            }
            // Defaults are set before the loop so that attributes can override them. The value
            // type stays STRING unless "format" is given.
            field.setType(type);
            field.setGroupField(groupField);
            field.setDictionary(dictionary);
            field.setValueType(FieldType.STRING);
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getLocalName(i);
                String value = attributes.getValue(i);
                if (name.equalsIgnoreCase("name"))
                    field.setName(value);
                else if (name.equalsIgnoreCase("label"))
                    field.setCaption(resolveResourceString(value));
                else if (name.equalsIgnoreCase("hint"))
                    field.setTitle(value);
                else if (name.equalsIgnoreCase("enabled"))
                    field.setEnabled("1".equals(value));
                else if (name.equalsIgnoreCase("visible"))
                    field.setLabelVisible(!("0".equals(value)));
                else if (name.equalsIgnoreCase("dictionary"))
                    field.setLabel(value);
                else if (name.equalsIgnoreCase("buttontext"))
                    field.setDefaultValue(resolveResourceString(value));
                else if (name.equalsIgnoreCase("invisiblesync"))
                    field.setReadOnly("1".equals(value));
                else if (name.equalsIgnoreCase("buttoniconname"))
                    field.setPlaceholder(value);
                else if (name.equalsIgnoreCase("description"))
                    field.setIconName(value);
                else if (name.equalsIgnoreCase("format"))
                    field.setValueType(FieldType.fromString(value));
                else if (name.equalsIgnoreCase("singleline"))
                    field.setEditable("1".equals(value));
                else if (name.equalsIgnoreCase("lines"))
                    field.setScale(ValueParser.asInt(value, 0));
                else if (name.equalsIgnoreCase("styledKeyResId")) {
                    if (isImage)
                        ((ImageField) field).setStyledKeyResId(value);
                } else if (name.equalsIgnoreCase("value"))
                    field.setText(value);
                else if (name.equalsIgnoreCase("defaultResId")) {
                    if (isImage)
                        ((ImageField) field).setDefaultResId(value);
                } else if (name.equalsIgnoreCase("widthDp")) {
                    if (isImage)
                        ((ImageField) field).setWidthDp(ValueParser.parseLocaleFloat(value, 0.0F));
                } else if (name.equalsIgnoreCase("heightDp")) {
                    if (isImage)
                        ((ImageField) field).setHeightDp(ValueParser.parseLocaleFloat(value, 0.0F));
                } else if (name.equalsIgnoreCase("requestfocus"))
                    field.setMultiSelect("1".equals(value));
                else if (name.equalsIgnoreCase("editable"))
                    field.setEditableFlag("1".equals(value));
                else if (name.equalsIgnoreCase("onchange"))
                    field.setChangeHandler(value);
                else if (name.equalsIgnoreCase("onclick"))
                    field.setClickAction(value);
                else if (name.equalsIgnoreCase("onlostfocus"))
                    field.setDataSource(value);
                else if (name.equalsIgnoreCase("warning"))
                    field.setHelpText(resolveResourceString(value));
                else if (name.equalsIgnoreCase("buttonvisible"))
                    field.setRequired("1".equals(value));
                else if (name.equalsIgnoreCase("required"))
                    field.setModified("1".equals(value));
                else if (name.equalsIgnoreCase("size"))
                    field.setMaxLength(ValueParser.asInt(value, 0));
                else if (name.equalsIgnoreCase("requiredlength"))
                    field.setMinLength(ValueParser.asInt(value, 0));
            }
            // Reached only if no step above threw.
            return field;
        } catch (Exception e) {
            // a field that cannot be parsed is skipped
        }
        return null;
    }

    /**
     * "visible" falls back to 1, so an absent attribute means visible and only a value of 1 counts
     * as visible. Expanded is set true only when "collapsed" equals 1. Any exception gives null.
     */
    public static GroupField parseGroupField(Attributes attributes) {
        GroupField field = null;
        try {
            String name = attributes.getValue("name");
            String title = resolveResourceString(attributes.getValue("label"));
            field = new GroupField(ValueParser.asInt(attributes.getValue("order"), 0), name, title);
            field.setVisible(ValueParser.asInt(attributes.getValue("visible"), Integer.valueOf(1)).intValue() == 1);
            field.setExpanded(ValueParser.asInt(attributes.getValue("collapsed"), Integer.valueOf(0)).intValue() == 1);
        } catch (Exception e) {
            field = null;
        }
        return field;
    }

    /**
     * getIdentifier returns 0 when no string resource has that name. In that case the raw value is
     * returned, and a null or empty value yields "".
     */
    private static String resolveResourceString(String value) {
        if (!TextUtils.isEmpty(value)) {
            int resourceId = MBSClient.getInstance().getResources().getIdentifier(value, "string", MBSClient.getInstance().getPackageName());
            if (resourceId > 0)
                return MBSClient.getInstance().getResources().getString(resourceId);
            return value;
        }
        return "";
    }

    /**
     * The group is enabled when "visible" is 1 or absent, since the fallback is 1. Nothing here
     * catches exceptions, so a failure reaches the caller.
     */
    public static FieldGroup parseFieldGroup(Attributes attributes, GroupField groupField) {
        FieldGroup dictionary = new FieldGroup(attributes.getValue("name"));
        dictionary.setEnabled(ValueParser.parseLocaleInt(attributes.getValue("visible"), Integer.valueOf(1)).intValue() == 1);
        dictionary.setGroupField(groupField);
        return dictionary;
    }
}
