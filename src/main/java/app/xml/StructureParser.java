/*
 * Builds a FormDefinition from a SAX stream that describes a form's structure: field metadata,
 * filter mappings, view widgets, locale strings, default value rows, and page, category, status
 * and action mappings. Section flags track which top-level block is open, and the meaning of
 * generic elements such as "item" depends on which flag is set. Group and subgroup state is kept
 * apart from these flags, so widgets nest under the current group and subgroup. startDocument must
 * run before any element because every branch writes into the form it creates. endDocument
 * finishes by calling buildSchemaText.
 */
package app.xml;

import app.account.ValueParser;
import app.model.DocAction;
import app.model.ListItem;
import app.ui2.FieldParser;
import com.valritix.mbcphone.structures.BaseFilterMapping;
import com.valritix.mbcphone.structures.BaseMetaField;
import com.valritix.mbcphone.structures.FieldMeta;
import com.valritix.mbcphone.structures.FormDefinition;
import com.valritix.mbcphone.structures.VersionsInfo;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StructureParser extends DefaultHandler {

    private FormDefinition form;
    private VersionsInfo version;
    /**
     * Text content of the current element. It is replaced at every start tag, so at an end tag it
     * holds only what followed the most recent opening tag.
     */
    private StringBuffer text;

    private FieldGroup subgroup;
    private GroupField group;

    /**
     * Group and subgroup flags are not cleared when a new section starts; only their matching end
     * tags reset them.
     */
    private boolean inGroup, inSubgroup, inWidgets;

    /**
     * At most one of these section flags is true at a time, except that inRow is set together with
     * inValues while a row is open.
     */
    private boolean inMeta, inFilters, inViews, inLocales, inValues, inRow, inPageCategory, inCategoryStatus,
            inStatusAction;
    /**
     * True when the current row child supplied its value through a "v" attribute, so its text
     * content must not overwrite that value at the end tag.
     */
    private boolean hasRowValue;

    /**
     * Keys remembered from the enclosing element, so that nested elements know which map entry to
     * add to.
     */
    private String filterFor, localeName, itemName, widgetId, pageId, categoryId;
    private int statusId;

    /**
     * Field values for the row being read, keyed by field name.
     */
    private HashMap<String, BaseMetaField> rowFields;

    /**
     * Updates the row entry for name, creating one from the form's field metadata when the row has
     * none yet. For version 2.0 and later, rows are pre-filled with every declared field, so
     * creation only happens for names not declared in the meta section.
     */
    private void putFieldValue(String name, Object value) {
        BaseMetaField field = rowFields.get(name);
        boolean mustPut = false;
        if(field == null) {
            field = new BaseMetaField(form.getFields().get(name));
            mustPut = true;
        }
        field.setValue(value);
        if(mustPut)
            rowFields.put(name, field);
    }

    public FormDefinition getStructure() {
        return form;
    }

    @Override
    public void characters(char ch[], int start, int length) {
        if (text != null)
            text.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {

        super.endDocument();
        // Runs after all elements, so the schema text is built from the complete field set.
        form.buildSchemaText();
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        // Inside locales, an item's text becomes the string for itemName in the current locale's
        // map; the buffer was restarted at the item's start tag, so it holds just that item's
        // content.
        if (localName.equalsIgnoreCase("item")) {
            if (inLocales)
                form.getValueMaps().get(localeName).put(itemName, text.toString());
        } else if(!localName.equalsIgnoreCase("row")&&(inValues && inRow && !hasRowValue)) {
            if(version.compareTo(new VersionsInfo("2.0")) >= 0)
                putFieldValue(localName, text.toString());
        } else if(localName.equalsIgnoreCase("row")&&inRow) {
            if(version.compareTo(new VersionsInfo("2.0")) >= 0) {
                // The finished row, holding every declared field, is added as a default row; rows
                // under an earlier version are read but not stored.
                form.getSchemaText().addDefaultRow(rowFields);
            }
            inRow = false;
        }else if(localName.equalsIgnoreCase("group")) {
            // Clearing the group lets the next group start tag be accepted, since a group tag is
            // ignored while another is open.
            inGroup = false;
            group = null;
        }else if(localName.equalsIgnoreCase("subgroup")) {
            // After this, widgets go straight into the group's list instead of a subgroup.
            inSubgroup = false;
            subgroup = null;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        form = new FormDefinition();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // A fresh buffer for every element keeps text from parents and siblings out of a leaf's
        // content.
        text = new StringBuffer();

        // The root element resets every section flag and copies its attributes onto the form;
        // "version" fills the title and "id" the table name.
        if (localName.equalsIgnoreCase("structure")) {
            inMeta = false;
            inViews = false;
            inFilters = false;
            inLocales = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;

            form.setCode(attributes.getValue("type"));
            form.setName(attributes.getValue("name"));
            form.setTableName(attributes.getValue("id"));
            form.setGroup(attributes.getValue("parent"));
            form.setTitle(attributes.getValue("version"));
            form.setDescription(attributes.getValue("description"));

            String useTemplates = attributes.getValue("useTemplates");
            // Only the exact string "1" turns on hidden or temporary; absent or other values leave
            // the form's defaults.
            if (useTemplates != null && useTemplates.equals("1")) {
                form.setHidden(true);
            }

            String temporary = attributes.getValue("cancellable");
            if (temporary != null && temporary.equals("1"))
                form.setTemporary(true);

        }
        else if(localName.equalsIgnoreCase("meta")) {
            inMeta = true;
            inViews = false;
            inFilters = false;
            inLocales = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;

            // The meta block's tableName attribute becomes the source of the schema text.
            form.getSchemaText().setSource(attributes.getValue("tableName"));

        } else if(localName.equalsIgnoreCase("values")) {
            inMeta = false;
            inViews = false;
            inFilters = false;
            inLocales = false;
            inValues = true;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;

            String versionText = attributes.getValue("version");
            // A values block without a version is treated as 1.0, which compares below 2.0, so
            // none of its rows store anything.
            if(versionText == null)
                versionText = "1.0";
            version = new VersionsInfo(versionText);
        } else if (inValues && localName.equalsIgnoreCase("row")) {
            inRow = true;
            inMeta = false;
            inViews = false;
            inFilters = false;
            inLocales = false;
            inValues = true;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;

            rowFields = new HashMap<>();
            // For 2.0 and later, each row starts with an entry for every field already declared,
            // so fields that a row omits still appear in the stored row. This relies on the meta
            // block coming earlier in the stream.
            if(version.compareTo(new VersionsInfo("2.0")) >= 0)
                for(String key : form.getFields().keySet())
                    rowFields.put(key, new BaseMetaField(form.getFields().get(key)));
        } else if (localName.equalsIgnoreCase("filters")) {
            inFilters = true;
            inMeta = false;
            inViews = false;
            inLocales = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;
        } else if (localName.equalsIgnoreCase("views")) {
            inViews = true;
            inMeta = false;
            inFilters = false;
            inLocales = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;
        } else if (localName.equalsIgnoreCase("locales")) {
            inLocales = true;
            inMeta = false;
            inFilters = false;
            inViews = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = false;
        } else if (localName.equalsIgnoreCase("pageCategoryMapping")) {
            inLocales = false;
            inMeta = false;
            inFilters = false;
            inViews = false;
            inValues = false;
            inRow = false;
            inPageCategory = true;
            inCategoryStatus = false;
            inStatusAction = false;
        } else if (localName.equalsIgnoreCase("categoryStatusMapping")) {
            inLocales = false;
            inMeta = false;
            inFilters = false;
            inViews = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = true;
            inStatusAction = false;
        } else if(localName.equalsIgnoreCase("statusActionMapping")) {
            inLocales = false;
            inMeta = false;
            inFilters = false;
            inViews = false;
            inValues = false;
            inRow = false;
            inPageCategory = false;
            inCategoryStatus = false;
            inStatusAction = true;
        } else if (localName.equalsIgnoreCase("item")) {
            //field properties
            if (inMeta) {
                String fieldName = attributes.getValue("id");
                String isLocal = attributes.getValue("local");
                String innerType = attributes.getValue("innerType");
                String primary = attributes.getValue("skipIfNull");

                boolean local = (isLocal != null && isLocal.equals("1"));
                // innerType must name a FieldMeta.ValueType constant once uppercased. An unknown
                // name makes valueOf throw IllegalArgumentException and a null innerType fails
                // before that; nothing here catches either, so the parse stops.
                FieldMeta fieldMeta = new FieldMeta(fieldName, local, FieldMeta.ValueType.valueOf(innerType.toUpperCase()));
                // skipIfNull equal to "1" marks the field primary.
                fieldMeta.setPrimary(primary != null && primary.equals("1"));

                String alias = attributes.getValue("tagName");
                if (alias != null)
                    fieldMeta.setAlias(alias);

                String dbFieldType = attributes.getValue("dbFieldType");
                if (dbFieldType != null)
                    fieldMeta.define(attributes.getValue("dbFieldName"), dbFieldType, attributes.getValue("dbFieldFlags"));

                String expression = attributes.getValue("defaultValue");
                if (expression != null)
                    fieldMeta.setExpression(expression);

                form.getFields().put(fieldName, fieldMeta);

                return;
            }

            //filter mapping
            if (inFilters) {
                // filterFor is kept so that the nested "field" elements add their extras to this
                // mapping.
                filterFor = attributes.getValue("for");
                BaseFilterMapping baseFilterMapping = new BaseFilterMapping();
                baseFilterMapping.setSourceField(filterFor);
                baseFilterMapping.setTargetField(attributes.getValue("type"));
                form.getFilterMappings().put(filterFor, baseFilterMapping);

                return;
            }

            //locale items
            if (inLocales) {
                text = new StringBuffer();
                itemName = attributes.getValue("name");

                return;
            }

            //page to category mapping
            if (inPageCategory) {
                pageId = attributes.getValue("pageId");
                // The category elements that follow are appended to this list.
                form.getLinks().put(pageId, new ArrayList<>());

                return;
            }

            //category to statuses mapping
            if (inCategoryStatus) {
                categoryId = attributes.getValue("categoryId");
                form.getIndices().put(categoryId, new ArrayList<>());

                return;
            }

            //status to actions mapping
            if (inStatusAction) {
                // A missing or unreadable statusId maps to 0.
                statusId = ValueParser.asInt(attributes.getValue("statusId"), 0);
                form.getExtras().put(statusId, new ArrayList<>());

                return;
            }
        }

        //filter mapping extras
        else if (localName.equalsIgnoreCase("field") && inFilters) {
            String code = attributes.getValue("id");
            String fieldName = attributes.getValue("fieldName");

            // Looks up the mapping by the "for" value of the most recent filter item.
            form.getFilterMappings().get(filterFor).getExtras().putString(code, fieldName);

            return;
        }

        //locale items
        else if (localName.equalsIgnoreCase("locale") && inLocales) {
            localeName = attributes.getValue("name");
            // Each locale gets its own map, which the following items fill by name.
            form.getValueMaps().put(localeName, new HashMap<>());

            return;
        }

        //widget descriptions
        else if (localName.equalsIgnoreCase("view") && inViews) {
            widgetId = attributes.getValue("id");
            // inWidgets is reset for every view, so only views of type "widgets" that have an id
            // collect grouped fields.
            inWidgets = false;

            String type = attributes.getValue("type");
            if(widgetId != null&&type != null&&type.equals("widgets")) {
                inWidgets = true;
                form.getGroupedFields().put(widgetId, new HashMap<>());
            }
            return;
        }

        //widget groups
        else if(localName.equalsIgnoreCase("group")) {
            // A group start tag while another group is open is ignored, so nesting is one level
            // deep; the group is registered with an empty list only inside a widgets view.
            if(!inGroup) {
                group = FieldParser.parseGroupField(attributes);
                inGroup = true;
                if(inWidgets)
                    form.getGroupedFields().get(widgetId).put(group, new ArrayList<>());
            }
            return;
        }

        //widget subgroups
        else if(localName.equalsIgnoreCase("subgroup")) {
            // A subgroup counts only inside an open group, and it is added to that group's list as
            // an entry alongside plain widgets.
            if(!inSubgroup && inGroup) {
                subgroup = FieldParser.parseFieldGroup(attributes, group);
                inSubgroup = true;
                if(inGroup && inWidgets)
                    form.getGroupedFields().get(widgetId).get(group).add(subgroup);
            }
            return;
        }

        //widget fields
        else if (localName.equalsIgnoreCase("widget")) {
            // Widgets outside a widgets view are skipped entirely.
            if(!inWidgets)
                return;

            WidgetField widgetField = FieldParser.parseField(attributes, group, subgroup);

            // A widget goes into the open subgroup if there is one, otherwise directly into the
            // current group's list.
            if(subgroup!=null) {
                subgroup.addField(widgetField);
            } else
                form.getGroupedFields().get(widgetId).get(group).add(widgetField);
            return;
        }

        //categories
        else if (localName.equalsIgnoreCase("category") && inPageCategory) {

            ListItem item = new ListItem();
            item.setTitle(attributes.getValue("v"));

            // orderOnPage defaults to 1 when it is missing or unreadable.
            item.setPriority(ValueParser.asInt(attributes.getValue("orderOnPage"), 1));

            form.getLinks().get(pageId).add(item);

            return;
        }

        //status,action extras
        else if(localName.equalsIgnoreCase("status")&&inCategoryStatus) {
            // This local statusId shadows the field, so action mapping is unaffected; a missing or
            // unreadable value is stored as Integer.MIN_VALUE.
            int statusId = ValueParser.asInt(attributes.getValue("v"), Integer.MIN_VALUE);
            form.getIndices().get(categoryId).add(statusId);
        }

        else if(localName.equalsIgnoreCase("action")&&inStatusAction) {
            DocAction action = new DocAction(attributes.getValue("v"));
            String signed = attributes.getValue("noEditForm");
            if (signed != null && signed.equals("1"))
                action.setSigned(true);
            String pending = attributes.getValue("noViewForm");
            if (pending != null && pending.equals("1"))
                action.setPending(true);
            // isMain is set both ways, "1" giving true and anything else false, whereas the two
            // flags above are only ever turned on.
            action.setHidden("1".equals(attributes.getValue("isMain")));
            // statusId here is the field set by the enclosing status-action item.
            form.getExtras().get(statusId).add(action);
        } else if (inValues && inRow) {
            // Any other element inside a row is a field value. In 2.0 and later a "v" attribute
            // supplies it at once; otherwise its text is stored at the end tag.
            hasRowValue = false;
            if(version.compareTo(new VersionsInfo("2.0")) >= 0) {
                String value = attributes.getValue("v");
                if(value!=null) {
                    putFieldValue(localName, value);
                    hasRowValue = true;
                }
            }
        } else
            super.startElement(uri, localName, name, attributes);
    }
}
