package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Тело таблицы, содержащее информацию об источнике, имени таблицы и ее данных
 */
public class TableRecord {

    /**
     * Источник
     */
    private String source;
    /**
     * Название таблицы
     */
    private String name;
    /**
     * Список строк таблицы
     */
    private ArrayList<ContentValues> rows;

    /**
     * Конструктор класса
     */
    public TableRecord() {
    }

    /**
     * Конструктор класса
     *
     * @param source - источник
     */
    public TableRecord(final String source) {
        this.source = source;
    }

    /**
     * Добавить строку в таблицу
     *
     * @param row - добавляемая строка таблицы
     */
    public void addRow(ContentValues row) {
        // The list is created on the first row, so getRows returns null until addRow or
        // addDefaultRow is called.
        if (rows == null) {
            rows = new ArrayList<>();
        }
        rows.add(row);
    }

    /**
     * Добавить строку со значениями по умолчанию
     *
     * @param metaFields - Поля строки по ключам
     */
    public void addDefaultRow(HashMap<String, BaseMetaField> metaFields) {
        ContentValues row = new ContentValues();
        for (String fieldkey : metaFields.keySet()) {
            BaseMetaField field = metaFields.get(fieldkey);
            // Each field gets its own value or the zero or empty default for its kind. A kind with
            // no case adds no entry for that key.
            switch (field.getKind()) {
                case INTEGER:
                    row.put(fieldkey, field.getIntValue(0));
                    break;
                case NUMERIC:
                    // NUMERIC is stored as a long, not a double.
                    row.put(fieldkey, field.getLongValue(0l));
                    break;
                case REAL:
                    row.put(fieldkey, field.getDoubleValue(0d));
                    break;
                case TEXT:
                    row.put(fieldkey, field.getStringValue(""));
                    break;
            }
        }
        // Goes through addRow so the list is created if it is still null.
        this.addRow(row);
    }

    /**
     * Получить название таблицы
     *
     * @return Имя таблицы
     */
    public String getName() {
        return name;
    }

    /**
     * Получить список строк таблицы
     *
     * @return Список строк таблицы
     */
    public ArrayList<ContentValues> getRows() {
        // Returns the stored list itself, so changes to it change this record.
        return rows;
    }

    /**
     * Получить источник
     *
     * @return Источник
     */
    public String getSource() {
        return source;
    }

    /**
     * Изменить имя таблицы
     *
     * @param name Новое имя таблицы
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Изменить имя источника
     *
     * @param source Новое имя источника
     */
    public void setSource(String source) {
        this.source = source;
    }

}
