/*
 * Link row that ties a customer to a branch, with a code, a comment and a main-entry flag. Fields
 * are filled by name through the setIntValue, setLongValue and setStringValue overrides. Each
 * override handles its own columns and passes any other name to the base class. toDictionaryValues
 * writes the fields back. IsMain is reported as field type 1 and read from an integer, where 1
 * means true.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Доп таблица для связки customer и branch
 */
public class CustomerKPP extends BaseDictionaryData {

    /**
     * Both ids stay -1 until set, so a row built without setBranchId writes Branch_ID=-1.
     */
    private long branchId = -1L;
    private long customerId = -1L;
    private String code = "";
    private String comment4 = "";
    private boolean isMain = false;

    public CustomerKPP() {

    }

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // The ID put in by the base class is dropped before the link columns are added.
        values.remove("ID");
        values.put("Branch_ID", branchId);
        values.put("Customer_ID", customerId);
        values.put("Code", getCode());
        values.put("Comment", getComment());
        // ContentValues stores this as a Boolean. Loading goes through setIntValue, which expects
        // 1 for true.
        values.put("IsMain", isMain);
        return values;
    }
    @Override
    public HashMap<String,String> buildFieldMap(List<DictionaryField>   key){
    	HashMap<String,String> map = new HashMap<String,String>();
        for (DictionaryField f : key) {
            if ( f.getFieldName().equalsIgnoreCase( "Code" ) )
            	map.put( "Code", getCode() );
            else if ( f.getFieldName().equalsIgnoreCase( "Comment" ))
            	map.put( "Comment", getComment() );
        }
        // Only Code and Comment can be key fields. If neither is requested, the result is null
        // rather than an empty map.
        if ( map.size() > 0 )
        	return map;
        else
        	return null;            
    }

    public String getCode() {
        return code;
    }

    public String getComment() {
        return comment4;
    }

    @Override
    public int getFieldType( String fieldName ) {
        int type = super.getFieldType( fieldName );
        if ( "IsMain".equalsIgnoreCase( fieldName )) {
            type = 1;
        }
        return type;
    }

    public void setBranchId(long id) {
        this.branchId = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setComment5(String comment) {
        this.comment4 = comment;
    }

    public void setCustomerId(long id) {
        this.customerId = id;
    }

    public void setMain( boolean main ) {
        this.isMain = main;
    }

    @Override
    public void setIntValue( String fieldName, Integer value ) {
        if ( "IsMain".equalsIgnoreCase( fieldName )) {
            // Null or any value but 1 clears the flag, so 0 and 2 both give false.
            this.isMain = value != null && value == 1;
        } else {
            super.setIntValue( fieldName, value );
        }
    }

    @Override
    public void setLongValue( String fieldName, Long value ) {
        // Only Branch_ID and Customer_ID are kept here, matched without regard to case. Other
        // names go to the base class.
        if ( "Branch_ID".equalsIgnoreCase( fieldName )) {
            this.branchId = value;
        } else if ( "Customer_ID".equalsIgnoreCase( fieldName )) {
            this.customerId = value;
        } else {
            super.setLongValue( fieldName, value );
        }
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        if ( "Code".equalsIgnoreCase( fieldName )) {
            setCode( value );
        } else if ( "Comment".equalsIgnoreCase( fieldName )) {
            setComment5( value );
        } else {
            super.setStringValue( fieldName, value );
        }
    }
}
