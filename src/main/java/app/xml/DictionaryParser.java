package app.xml;

import app.model.DictionaryCatalog;

import com.valritix.mbcphone.structures.DictionaryField;
import com.valritix.mbcphone.structures.FieldType;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one DictionaryCatalog per <I> element, keyed by its name. <F> children describe its
 * fields. Tag names are matched case-insensitively.
 */
public class DictionaryParser extends DefaultHandler {
    
	private HashMap<String, DictionaryCatalog> entries = new HashMap<>();
	private DictionaryCatalog currentEntry;
        private HashMap<String, DictionaryField> currentFields;
	
	public HashMap<String, DictionaryCatalog> getEntries() {
		return entries;
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		
		// Runs after all nested fields are set, so both load calls see the full field set. A later
		// catalog with the same name replaces the earlier one.
		if (localName.equalsIgnoreCase("I")) {
                    currentEntry.loadNonZeroFields();
                    currentEntry.loadTypeOneFields();
                    entries.put(currentEntry.getDictionaryName(), currentEntry);
		} else if (localName.equalsIgnoreCase("F")){
                    // The map is passed again at every field's end tag and keeps growing, so the
                    // last call carries all fields.
                    currentEntry.setFields(currentFields);      //pass the collected fields to the current dictionary
                }
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
            
            if (localName.equalsIgnoreCase("I")) {
                currentEntry = new DictionaryCatalog();
                // <F> elements are read into the catalog opened by the enclosing <I>.
                currentFields = new HashMap<>();
                
                currentEntry.setDictionaryName(attributes.getValue("FN"));	// FN-catalog name
                currentEntry.setEmptyResName(attributes.getValue("DN"));	// DN - message to display if catalog is empty
                currentEntry.setKind(attributes.getValue("E"));			// E - catalog kind
                currentEntry.setLevel(attributes.getValue("F"));		// F - level in hierarchy
                currentEntry.setTitleResName(attributes.getValue("ABT"));	// ABT - catalog title
                currentEntry.setSubtitleResName(attributes.getValue("AFT"));	// AFT - catalog subtitle
                currentEntry.setHintResName(attributes.getValue("EFT"));	// EFT - label in case of empty catalog search
                currentEntry.setLabelResName(attributes.getValue("DC"));	// DC - catalog caption

                String mandatoryIndicator = attributes.getValue("MI");	// MI - mandatory catalog indicator
                // MI values other than 1 and 2 leave the catalog neither enabled nor required.
                currentEntry.setEnabled("1".equals(mandatoryIndicator));       // if MI=1, catalog is enabled
                currentEntry.setRequired("2".equals(mandatoryIndicator));     // if MI=2, catalog is required	
                
            } else if (localName.equalsIgnoreCase("F")) {
                DictionaryField field = currentEntry.newField();                //the F tag holds the information about one field of the dictionary.

                field.setFieldName(attributes.getValue("FN"));                  // FN - tag name holding the field value 
                field.setLengthText(attributes.getValue("S"));                  // S - field length
                field.setScaleText(attributes.getValue("V"));                   // V - decimal places 
                field.setPrecisionText(attributes.getValue("SR"));              // SR - precision
                field.setType(FieldType.fromString(attributes.getValue("DA"))); // DA - data type
                field.setLabel(attributes.getValue("SR_FIELD"));		// SR_FIELD - field label
                currentFields.put(field.getFieldName(), field);         //HashMap<String, DictionaryField> currentFields - use fieldName as map key 
            }
	}

}
