/*
 * Holds a form's descriptive strings, its FieldMeta entries by name and several lookup maps. All
 * of them are created empty in the constructor and have no setters, so their getters never return
 * null and callers fill the live maps they get back. buildSchemaText turns fields that have a SQL
 * type into a column list stored in schemaText. copyTo moves the description and field metadata
 * into a BaseStructure, and toString looks up a display name in Android string resources.
 */
package com.valritix.mbcphone.structures;

import android.content.res.Resources;
import android.util.SparseArray;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.widget.fields.model.GroupField;

import form.FormItem;

import app.model.DocAction;
import app.model.ListItem;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormDefinition {
  private String code;
  private String name;
  private String group;
  private String title;

  private String tableName;

  private String description;

  private boolean visible = false;
  private HashMap<String, FieldMeta> fields;
  private TableRecord schemaText;

  private HashMap<String, BaseFilterMapping> filterMappings;
  private HashMap<String, Map<GroupField, ArrayList<FormItem>>> groupedFields;

  private LinkedHashMap<String, HashMap<String, String>> valueMaps;
  private HashMap<String, ArrayList<ListItem>> links;
  private HashMap<String, ArrayList<Integer>> indices;
  /**
   * A SparseArray is keyed by int rather than by String like the other maps.
   */
  private SparseArray<ArrayList<DocAction>> extras;
  private FormDefinition parent = null;

  public FormDefinition() {
    this.fields = new HashMap<String, FieldMeta>();
    this.schemaText = new TableRecord();
    this.filterMappings = new HashMap<String, BaseFilterMapping>();
    this.valueMaps = new LinkedHashMap<String, HashMap<String, String>>();
    this.groupedFields = new HashMap<String, Map<GroupField, ArrayList<FormItem>>>();
    this.links = new HashMap<String, ArrayList<ListItem>>();
    this.indices = new HashMap<String, ArrayList<Integer>>();
    this.extras = new SparseArray<ArrayList<DocAction>>();
    this.parent = null;
  }

  /**
   * The fields map as follows: name to structure name, code to comment, title to extra info and
   * group to subtype. The meta-field map is created only when missing. Entries already in it stay
   * there unless a field of the same name overwrites them.
   */
  public static void copyTo(FormDefinition source, BaseStructure destination) {
    destination.setStructureName(source.getName());
    destination.setDescription(source.getDescription());
    destination.setComment(source.getCode());
    destination.setExtraInfo(source.getTitle());
    destination.setSubtype(source.getGroup());
    source.getParent();
    if (destination.getMetaFields() == null) {
      destination.setMetaFields(new ConcurrentHashMap<String, BaseMetaField>());
    }
    // Заполняем метаданные
    for (String fieldName : source.getFields().keySet()) {
      FieldMeta fld = source.getFields().get(fieldName);
      BaseMetaField entry = new BaseMetaField(fld);
      destination.getMetaFields().put(fieldName, entry);
    }
  }

  public SparseArray<ArrayList<DocAction>> getExtras() {
    return extras;
  }

  public FormDefinition getParent() {
    return parent;
  }

  public HashMap<String, ArrayList<Integer>> getIndices() {
    return indices;
  }

  public HashMap<String, ArrayList<ListItem>> getLinks() {
    return links;
  }

  public HashMap<String, Map<GroupField, ArrayList<FormItem>>> getGroupedFields() {
    return groupedFields;
  }

  public HashMap<String, BaseFilterMapping> getFilterMappings() {
    return filterMappings;
  }

  public HashMap<String, FieldMeta> getFields() {
    return fields;
  }

  public LinkedHashMap<String, HashMap<String, String>> getValueMaps() {
    return valueMaps;
  }

  public String getTableName() {
    return tableName;
  }

  public String getName() {
    return name;
  }

  public String getGroup() {
    return group;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }

  public void setParent(FormDefinition parentDef) {
    this.parent = parentDef;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setHidden(boolean hidden) {
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String desc) {
    this.description = desc;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Each field that has a SQL type adds "column type" or, without a column, "name type", followed
   * by its raw default if there is one. Entries are joined by ", ". For example, AMT REAL with
   * default "DEFAULT 0" and then Name TEXT give "AMT REAL DEFAULT 0, Name TEXT". The fields sit in
   * a HashMap, so the column order is not defined. Each call replaces the earlier text.
   */
  public void buildSchemaText() {
    Iterator<String> iter = fields.keySet().iterator();
    StringBuilder s = new StringBuilder();
    String field;
    while (iter.hasNext()) {
      field = iter.next();

      FieldMeta fldValue = fields.get(field);
      if (fldValue.getSqlType() != null) {
        String column = fldValue.getColumn();
        // The FieldMeta's own name is used, not the map key it is stored under.
        String fieldName = (column == null) ? fldValue.getName() : column;
        String columnType = fldValue.getSqlType().name();
        if (s.length() > 0) {
          s.append(", ");
        }
        s.append(fieldName.concat(" ").concat(columnType));
        String defaultClause = fldValue.getDefaultValue();
        if (defaultClause != null && defaultClause.length() > 0) {
          s.append(" ").append(defaultClause);
        }
      }
    }
    getSchemaText().setName(s.toString());
  }

  public TableRecord getSchemaText() {
    return schemaText;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setTemporary(boolean temporary) {
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Наименование формы из строковых ресурсов, для отображения
   */
  @Override
  public String toString() {
    // Name must be set, since String.concat throws on null. getIdentifier returns 0 when no
    // "DocumentName_" resource exists, so this then gives "".
    Resources resources = MBSClient.getInstance().getResources();
    int id = resources.getIdentifier("DocumentName_".concat(getName()), "string",
            MBSClient.getInstance().getPackageName());
    if (id > 0) {
      return resources.getString(id);
    } else {
      return "";
    }
  }
}
