/*
 * Holds one dictionary entry (description, hint, template, integer type and system name) and
 * offers static helpers that convert between integer codes and numeric rates. toContentValues and
 * buildFieldMap expose the entry for storage and display. The overridden setters route field
 * names, matched in any letter case, to the typed fields. The static helpers depend only on their
 * arguments and share no state.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.util.Range;

import java.util.HashMap;
import java.util.List;

public class NDSCalculationType extends BaseDictionaryData {

    private String description;
    private String ndsHint;
    private String template;
    private int type;
    private String systemName;

    /**
     * Folds codes 1 to 3 into 1 and code 4 into 3. Any other code, including 0 and negatives,
     * gives 0. For example, findNdsRateCode(1, 20.0) gives 2, and mapNdsCode(2) gives back 1.
     */
    public static int mapNdsCode(final int code) {
        switch (code) {
            case 1:
            case 2:
            case 3:
                return 1;
            case 4:
                return 3;
            default:
                return 0;
        }
    }

    public static int findNdsRateCode(final int ndsCode, final double rate) {
        // Rates are compared exactly, so 19.99 under code 1 gives 5. Code 3 gives 4 whatever the
        // rate.
        switch (ndsCode) {
            case 3:
                return 4;
            case 1:
                if (Double.compare(18.0, rate) == 0) {
                    return 1;
                } else if (Double.compare(20.0, rate) == 0) {
                    return 2;
                } else if (Double.compare(10.0, rate) == 0) {
                    return 3;
                }
                // остальные ставки обрабатываются как прочие
            default:
                return 5;
        }
    }

    public static int classifyRate(final double rate) {
        // Uses exact equality, so classifyRate(9.8) is 0 while classifyRate(normalizeRate(9.8)) is
        // 1. Its results 0, 1 and 3 are the same values that mapNdsCode returns.
        if (rate == 0.0) {
            return 3;
        }

        if ((rate == 10.0) || (rate == 18.0) || (rate == 20.0)) {
            return 1;
        }

        return 0;
    }

    public static double normalizeRate(final double rate) {
        if (rate == 0.0) {
            return 0.0;
        }
        // Range bounds are inclusive, so 9.5 and 10.5 both become 10.0, while 18.0 and 9.4 pass
        // through unchanged.
        if (Range.create(9.5, 10.5).contains(rate)) {
            return 10.0;
        }
        if (Range.create(Double.valueOf(19.5),Double.valueOf( 20.5)).contains(Double.valueOf(rate))) {
            return 20.0;
        }
        return rate;
    }

    @Override
    public ContentValues toContentValues() {
        // The superclass fills the shared values map. ID is dropped before the entry's own columns
        // are added, with Type stored as an int.
        super.toContentValues();
        values.remove("ID");
        values.put("Description", getDescription());
        values.put("NDSHint", getNdsHint());
        values.put("Template", getTemplate());
        values.put("Type", getType());
        values.put("SystemName", getSystemName());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> descFields) {
        // Type is written as a decimal string, so 2 becomes "2". The method returns null when no
        // descriptor names Type or Description.
        HashMap<String, String> map = new HashMap<>();
        for (DictionaryField f : descFields) {
            if (f.getFieldName().equalsIgnoreCase("Type")) {
                map.put("Type", Long.toString(getType()));
            } else if (f.getFieldName().equalsIgnoreCase("Description")) {
                map.put("Description", getDescription());
            }
        }
        return (map.size() <= 0) ? null : map;
    }

    @Override
    public int getFieldType(String fieldName) {
        // Type is reported with field type 1, and it is the field that setIntValue stores. Every
        // other name keeps the superclass result.
        int type = super.getFieldType(fieldName);
        if ("Type".equalsIgnoreCase(fieldName)) {
            type = 1;
        }
        return type;
    }

    @Override
    public void setIntValue(String fieldName, Integer value) {
        if ("Type".equalsIgnoreCase(fieldName))
            this.type = value;
        else
            super.setIntValue(fieldName, value);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Type has no branch here because it goes through setIntValue, so a string value for Type
        // reaches the superclass.
        if ("Description".equalsIgnoreCase(fieldName))
            this.setDescription(value);
        else if ("NDSHint".equalsIgnoreCase(fieldName))
            this.setNdsHint(value);
        else if ("Template".equalsIgnoreCase(fieldName))
            this.setTemplate(value);
        else if ("SystemName".equalsIgnoreCase(fieldName))
            this.setSystemName(value);
        else
            super.setStringValue(fieldName, value);
    }

    public String getDescription() {
        return description;
    }

    public String getNdsHint() {
        return ndsHint;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getTemplate() {
        return template;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNdsHint(String ndsHint) {
        this.ndsHint = ndsHint;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setType(int type) {
        this.type = type;
    }
}
