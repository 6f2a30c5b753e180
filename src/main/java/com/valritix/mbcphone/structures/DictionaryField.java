/*
 * Describes one dictionary field: its type, label, length, scale and precision. Type defaults to
 * STRING, the label to empty and the three numbers to 0. The Text setters change a number only
 * when they are given non-empty text.
 */
package com.valritix.mbcphone.structures;

/**
 * поле справочника. хранит 
 * тип
 * точность 
 * длина
 * лейбел  
 */
public class DictionaryField extends BaseAbstractField {

    private FieldType type;
    private String label;
    private int length;
    private  int scale;
    private  int precision_;

    public DictionaryField() {
        super();
        type = FieldType.STRING;
        label = "";

        setLength(0);
        setScale(0);
        setPrecision(0);
    }

    public FieldType getType(){
    	
    	return type;
    }
    

    public int getPrecision() {
        return precision_;
    }

    public String getLabel() {
        return label;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }

    public void setType(FieldType t) { 
    	type = t;
    }

    public void setPrecision(int value) {
        precision_ = value;
    }

    public void setPrecisionText(final String value) {
        // Null or empty text leaves precision as it was. Any other text must parse as an integer,
        // so "12" sets 12 while " 12" throws NumberFormatException.
        if ( value != null && !value.equals("") ) {
            precision_ = Integer.parseInt( value );
        }
    }

    public void setLabel(String value) {
        label = value;
    }

    public void setLength(int value) {
        length = value;
    }

    public void setLengthText(final String value) {
        // Same rule as setPrecisionText: "" keeps the current length.
        if ( value != null && !value.equals("") ) {
            length = Integer.parseInt( value );
        }
    }

    public void setScale(int value) {
        scale = value;
    }

    public void setScaleText(final String value) {
        // Same rule again: null or "" keeps the current scale.
        if ( value != null && !value.equals("") ) {
            scale = Integer.parseInt( value );
        }
    }
}
