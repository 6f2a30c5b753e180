/*
 * Dictionary entry pairing a status code with its comment. setStringValue fills the two by name,
 * toDictionaryValues turns them into columns, and buildFieldMap returns those that a field list
 * asks for.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Stat1256 extends BaseDictionaryData {

    private String stat1256Code;
    private String statusComment;

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // Only ID is dropped from what the parent put into the inherited values object; its other
        // columns stay alongside the two added here.
        values.remove("ID");
        values.put("Stat1256", getStat1256());
        values.put("StatusComment", getStatusComment());

        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> list) {
        HashMap<String, String> ret = new HashMap<>();
        Iterator<DictionaryField> iterator = list.iterator();

        while(iterator.hasNext()) {
            DictionaryField fieldMeta = iterator.next();
            // Names match ignoring case. A list that holds neither name gives null from the return
            // below.
            if (fieldMeta.getFieldName().equalsIgnoreCase("Stat1256")) {
                ret.put("Stat1256", getStat1256());
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("StatusComment")) {
                ret.put("StatusComment", getStatusComment());
            }
        }

        return ret.size() <= 0 ? null : ret;
    }

    @Override
    public void setStringValue(String fieldName, String fieldValue) {
        // Calling equalsIgnoreCase on the constant makes a null fieldName fall through to the
        // parent instead of throwing.
        if ("Stat1256".equalsIgnoreCase(fieldName)) {
            setStat1256(fieldValue);
        } else if ("StatusComment".equalsIgnoreCase(fieldName)) {
            setStatusComment(fieldValue);
        } else {
            super.setStringValue(fieldName, fieldValue);
        }
    }

    public String getStat1256() {
        return stat1256Code;
    }

    public String getStatusComment() {
        return statusComment;
    }

    public void setStat1256(String stat1256Code) {
        this.stat1256Code = stat1256Code;
    }

    public void setStatusComment(String statusComment) {
        this.statusComment = statusComment;
    }
}
