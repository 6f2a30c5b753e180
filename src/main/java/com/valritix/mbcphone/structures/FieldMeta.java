/*
 * Describes one form field: its name, value kind and required flag, plus a SQL column, type and
 * default set later by define(). The primary flag, expression and alias have their own setters.
 * FormDefinition reads these values to build the table schema and to copy field metadata.
 */
package com.valritix.mbcphone.structures;

public class FieldMeta {
  public enum ValueType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    LIST,
  }
  public enum SqlType {
    TEXT,
    INTEGER,
    NUMERIC,
    REAL,
  }
  private String name;
  private ValueType kind;
  private boolean required;
  private boolean primary;
  private SqlType sqlType;
  private String column;
  private String defaultValue;
  private String expression;

  private String  alias;

  /**
   * sqlType stays null until define is called, and FormDefinition.buildSchemaText skips fields in
   * that state.
   */
  public FieldMeta(String name, boolean required, ValueType valueType) {
    this.name = name;
    this.required = required;
    this.kind = valueType;
    this.sqlType = null;
    this.column = null;
    this.defaultValue = null;
    this.expression = null;
  }

  /**
   * sqlType must be non-null and is matched without regard to case, so "real" gives REAL and an
   * unknown name such as "varchar" gives TEXT. A null value keeps the earlier default.
   */
  public void define(String column, String sqlType, String value) {
    this.column = column;
    SqlType type = (sqlType.equalsIgnoreCase("REAL")) ? SqlType.REAL :
        ((sqlType.equalsIgnoreCase("INTEGER")) ? SqlType.INTEGER
            : ((sqlType.equalsIgnoreCase("NUMERIC")) ? SqlType.NUMERIC : SqlType.TEXT));
    this.sqlType = type;
    this.defaultValue = (value != null) ? value : this.defaultValue;
  }

  public String getAlias() {
    return alias;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getColumn() {
    return column;
  }

  public SqlType getSqlType() {
    return sqlType;
  }

  /**
   * An INTEGER field whose expression is "INCREMENT" reports null; a DOUBLE field with that same
   * expression returns "INCREMENT".
   */
  public String getExpression() {
    return ((kind == ValueType.INTEGER && expression != null && expression.equals("INCREMENT")) ? null : expression);
  }

  public ValueType getKind() {
    return kind;
  }

  public boolean isPrimary() {
    return primary;
  }

  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  public boolean isRequired() {
    return required;
  }

  public String getName() {
    return name;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }
}
