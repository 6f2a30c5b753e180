/*
 * Base record for stored structures: an id, a version, two timestamps and a map of named meta
 * fields, next to a structure definition looked up in the client's data cache. Setters assign the
 * Java field and then call setFieldValue, which converts the value by the meta field's type and
 * stores it there; for the four base fields it also reads the value back. Subclasses override
 * setFieldValue and call this version first. The record exports to ContentValues and to XML field
 * elements, builds sorted widget groups for a form from the cached definition, and travels through
 * a Parcel in a fixed order.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.account.ValueParser;
import form.FormItem;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseStructure implements Parcelable {

    protected int id;
    protected long dateTimeCreate;
    protected long dateTimeLastUpdate;
    protected String version;
    protected FormDefinition structureDescriptor;
    private String structureName;
    private String subtype;
    private String description;
    private ConcurrentHashMap<String, BaseMetaField> metaFields;
    protected ContentValues values;
    private String comment;
    private String extraInfo;

    public BaseStructure() {
        // Binding comes before the setters below, whose setFieldValue calls only reach meta fields
        // already present in metaFields. Other types are not bound here.
        if (this instanceof PaymentOrder) {
            bindType("PaymentOrder");
        }
        setId(-1);
        setVersion("1");
        values = new ContentValues();
    }

    public BaseStructure(int structId, String structVer, long dtCreate, long dtModified) {
        if (this instanceof PaymentOrder) {
            bindType("PaymentOrder");
        }
        setId(structId);
        setVersion(structVer);
        setDateTimeCreate(dtCreate);
        setDateTimeLastUpdate(dtModified);
        values = new ContentValues();
    }

    public BaseStructure(BaseStructure source) {

        if (this instanceof PaymentOrder) {
            bindType("PaymentOrder");
        }
        // A copy starts with id -1 but keeps the version and timestamps; meta fields are not
        // copied by this constructor.
        setId(-1);
        setVersion(source.getVersion());
        setDateTimeCreate(source.getDateTimeCreate());
        setDateTimeLastUpdate(source.getDateTimeLastUpdate());
        values = new ContentValues();
    }

    public ContentValues toContentValues() {
        // Each call replaces values with a new ContentValues holding ID, Version and the two
        // timestamps, dropping whatever it held before.
        values = new ContentValues();
        values.put("ID", id);
        values.put("Version", version);
        values.put("DateTimeCreate", dateTimeCreate);
        values.put("DateTimeLastUpdate", dateTimeLastUpdate);
        return values;
    }

    public long getDateTimeCreate() {
        return dateTimeCreate;
    }

    public long getDateTimeLastUpdate() {
        return dateTimeLastUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTypeName() {
        return "";
    }

    /**
     * Сортировка групп по индексу
     */
    protected static Comparator<GroupField> groupComparator = (f1, f2) -> {
        // Comparing with < and > cannot overflow as subtraction could. Equal indexes give 0, which
        // the TreeMap in buildFieldGroups treats as the same key.
        if (f1.getIndex() > f2.getIndex())
            return 1;
        else if (f1.getIndex() < f2.getIndex())
            return -1;
        return 0;
    };

    /**
     * Returns the cached groups of one form, sorted by group index, paired with an index from
     * field name to widget. Returns null when the definition has no such form.
     */
    public Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> buildFieldGroups(String formName) {
        Map<GroupField, ArrayList<FormItem>> fields = getMetadata().getGroupedFields().get(formName);
        if (fields == null)
            return null;
        SortedMap<GroupField, ArrayList<FormItem>> result = new TreeMap<>(groupComparator);
        Map<String, WidgetField> viewsIndex = new HashMap<>();

        for (GroupField group : fields.keySet()) {
            // Works on the clone() results of each group and item, and links each item to the
            // cloned group.
            GroupField groupItem = group.clone();
            ArrayList<FormItem> formItems = new ArrayList<>();
            for (FormItem item : fields.get(group)) {
                boolean isField = item instanceof WidgetField;
                FormItem userGroupItem = isField ? ((WidgetField) item).clone() : ((FieldGroup) item).clone();
                //сохраняем в группах представления в котором содержится структура
                userGroupItem.setGroupField(groupItem);
                formItems.add(userGroupItem);
                //Проверяем, если сгруппированные поля, то в индекс ложим каждое
                //Если поле, то контрол
                if (isField) {
                    viewsIndex.put(userGroupItem.getName(), (WidgetField) userGroupItem);
                } else {
                    // Fields inside a FieldGroup are linked to the outer group and indexed one by
                    // one. A later field with the same name replaces an earlier one in the index.
                    for (WidgetField w : ((FieldGroup) userGroupItem).getFields()) {
                        w.setGroupField(groupItem);
                        viewsIndex.put(w.getName(), w);
                    }
                }
            }
            // Groups with equal index count as one key: the later group's item list replaces the
            // earlier one under the first group key.
            result.put(groupItem, formItems);
        }
        return new Pair<>(result, viewsIndex);
    }

    public Element createField(Document xml, String key, String value, String fieldTag) throws Exception {
        // Gives an element named by fieldTag with attributes n = key and v = value. A null value
        // throws an Exception whose message names the key.
        Element item = xml.createElement(fieldTag);
        item.setAttribute("n", key);
        item.setAttribute("v", value);
        if (value == null) {
            throw new Exception("Null on >" + key);
        }
        return item;
    }

    public int getId() {
        return id;
    }

    public BaseMetaField getMetaField(String fieldName) {
        // Gives null both when no map is set and when the name is absent; names match
        // case-sensitively.
        return metaFields != null && metaFields.containsKey(fieldName) ?
                metaFields.get(fieldName) : null;
    }

    public ConcurrentHashMap<String, BaseMetaField> getMetaFields() {
        return metaFields;
    }

    public String getStructureName() {
        return structureName;
    }

    /**
     * Возвращаем описание структуры
     */
    public FormDefinition getMetadata() {
        // Looks the definition up in the data cache by structureName on every call, so it can
        // differ from the structureDescriptor bound in bindType.
        return MBSClient.getInstance().getDataCache().getStructure(structureName);
    }

    public String getVersion() {
        return version;
    }

    protected void bindType(String structName) {
        // Without a data cache nothing is bound and structureDescriptor keeps its previous value.
        if (MBSClient.getInstance().getDataCache() != null) {
            structureDescriptor = MBSClient.getInstance().getDataCache().getStructure(structName);
            FormDefinition.copyTo(structureDescriptor, this);
        }
    }

    public void setDateTimeCreate(long value) {
        dateTimeCreate = value;
        setFieldValue("DateTimeCreate", dateTimeCreate);
    }

    public void setDateTimeLastUpdate(long value) {
        dateTimeLastUpdate = value;
        setFieldValue("DateTimeLastUpdate", dateTimeLastUpdate);
    }

    public void setId(int value) {
        id = value;
        setFieldValue("ID", id);
    }

    public void setMetaFields(ConcurrentHashMap<String, BaseMetaField> metaFields) {
        this.metaFields = metaFields;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public static final Creator<BaseStructure> CREATOR = new Creator<BaseStructure>() {
        @Override
        public BaseStructure createFromParcel(Parcel in) {
            return new BaseStructure(in);
        }

        @Override
        public BaseStructure[] newArray(int size) {
            return new BaseStructure[size];
        }
    };

    public BaseStructure(Parcel source) {
        // Reads in the order writeToParcel writes. Timestamps are read last, and values stays
        // null until toContentValues.
        id = source.readInt();
        comment = source.readString();
        structureName = source.readString();
        subtype = source.readString();
        extraInfo = source.readString();
        description = source.readString();
        // Binding uses the name just read. metaFields is then replaced with the parcel's fields,
        // so the parcel's values win over anything binding set.
        bindType(structureName);

        List<BaseMetaField> list = new ArrayList<>();
        source.readTypedList(list, BaseMetaField.CREATOR);
        metaFields = new ConcurrentHashMap<>();
        for (BaseMetaField field : list) {
            // Fields are keyed by field name through a BaseMetaField copy; a repeated name keeps
            // the last one.
            metaFields.put(field.getFieldName(), new BaseMetaField(field));
        }
        version = source.readString();
        dateTimeCreate = source.readLong();
        dateTimeLastUpdate = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.comment);
        dest.writeString(this.structureName);
        dest.writeString(this.subtype);
        dest.writeString(this.extraInfo);
        dest.writeString(this.description);
        // A null map is written as an empty list, so the reader always finds a list in this
        // position. List order does not matter, since the reader keys fields by name.
        if (metaFields != null)
            dest.writeTypedList(new ArrayList<>(metaFields.values()));
        else dest.writeTypedList(new ArrayList<>());
        dest.writeString(this.version);
        dest.writeLong(this.dateTimeCreate);
        dest.writeLong(this.dateTimeLastUpdate);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean setFieldValue(String fieldName, Object value) {
        // Returns false without a meta field of that name, leaving the Java field as its setter
        // assigned it.
        BaseMetaField field = getMetaField(fieldName);
        if (field == null)
            return false;

        // The value is converted by the meta field's type through ValueParser with a null fallback
        // and stored in the field; types not listed here store nothing.
        switch (field.getFieldType()) {
            case INTEGER:
                value = ValueParser.asInt(value, null);
                field.setValue(value);
                break;
            case STRING:
            case LIST:
                field.setValue(value);
                break;
            case LONG:
                value = ValueParser.asLong(value, null);
                field.setValue(value);
                break;
            case DOUBLE:
                value = ValueParser.asDouble(value, null);
                field.setValue(value);
                break;
        }

        // Base fields are then read back from the meta field. Only ID, DateTimeCreate,
        // DateTimeLastUpdate and Version return true, which tells subclass overrides to stop.
        // Example: setId(5) with an INTEGER "ID" field stores 5, sets id to 5 and returns true.
        boolean res = true;
        switch (fieldName) {
            case "ID":
                id = (Integer) field.getValue();
                break;
            case "DateTimeCreate":
                dateTimeCreate = (Long) field.getValue();
                break;
            case "DateTimeLastUpdate":
                dateTimeLastUpdate = (Long) field.getValue();
                break;
            case "Version":
                version = (String) field.getValue();
                break;
            default:
                res = false;
        }
        return res;
    }

    public void setVersion(String value) {
        version = value;
        setFieldValue("Version", version);
    }
}
