/*
 * Generic dictionary entry that holds a value, a description and a flag. The value and description
 * can be exported as content values or as a map limited to the requested dictionary fields. The
 * flag is only stored and read, and neither export writes it.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Универсальный справочник
 */
public class CustomDictionary extends BaseDictionaryData {

    private boolean flag = false;
    private String value;
    private String description5;

    @Override
    public ContentValues toDictionaryValues() {
        // A fresh ContentValues replaces the inherited values on each call, so entries put there
        // earlier are dropped.
        values = new ContentValues();
        values.put("Value", this.value);
        values.put("Description", this.description5);
        
        return values;
    }
    
    @Override
    public HashMap<String,String> buildFieldMap(List<DictionaryField>   key){
    	HashMap<String,String> map = new HashMap<String,String>();

        for (DictionaryField f : key) {
            // Matching ignores case, but the map keys are always "Value" and "Description". Other
            // names are ignored: keys [value, Code] give {Value=...}.
            if ( f.getFieldName().equalsIgnoreCase("Value")) {
            	map.put( "Value", value );
            } else if ( f.getFieldName().equalsIgnoreCase("Description") ) {
            	map.put( "Description", description5 );
            }
        }
        
        // An empty map becomes null, so callers must treat null as meaning that no requested field
        // matched.
        if ( map.size() > 0 ) {
        	return map;
        } else {
        	return null;
        }
    }

    public String getDescription() {
        return this.description5;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the flag
     */
    public boolean isFlag() {
        return flag;
    }

    public void setDescription5(String description5) {
        this.description5 = description5;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
