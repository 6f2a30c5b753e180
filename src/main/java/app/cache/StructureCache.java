/*
 * Loads form definitions from XML assets under dynamic_structures and resolves their parent
 * chains. It creates a database table for each definition whose schema has a name, filling in
 * default rows, and indexes the mappings of newly loaded structures coded "document". The
 * constructor runs loadStructures inside one transaction, so tables and rows are kept together
 * unless an exception ends the transaction without marking it successful. loadStructures reads the
 * base and parametric lists, links each structure to its parent by group, and merges parents into
 * every structure that is not itself a parent. It then forces a fixed set of names through
 * getStructure, which parses unknown names on demand.
 */
package app.cache;

import android.content.ContentValues;
import android.util.SparseArray;

import app.account.ValueParser;
import app.db.DatabaseHelper;
import app.db.DocMappingDao;
import app.model.DocAction;
import app.model.ListItem;
import app.xml.StructureParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseFilterMapping;
import com.valritix.mbcphone.structures.FieldMeta;
import com.valritix.mbcphone.structures.FormDefinition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sqlcipher.database.SQLiteDatabase;

public class StructureCache {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private DocMappingDao indexStore;
	/**
	 * Maps numeric table names to structure names; only table names that
	 * ValueParser.parseLocaleInt turns into an integer are added.
	 */
	private SparseArray<String> idNames;
	/**
	 * Keyed by each definition's own name. It is created once in loadStructures and grows as
	 * getStructure loads more.
	 */
	private HashMap<String, FormDefinition> structures;


	public StructureCache() {
		dbHelper = DatabaseHelper.getInstance();
		database = dbHelper.getWritableDatabase(UUID.randomUUID().toString());
		indexStore = new DocMappingDao();
		idNames = new SparseArray<>();

		try {
			database.beginTransaction();
			loadStructures();
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}

	// Creates the table and, when the schema defines default rows, fills them from the field expressions.
	private void insertRecord(FormDefinition filledDefinition) {
		boolean tableCreated = dbHelper.createTable(database, filledDefinition.getSchemaText());

		// Default rows are written only when createTable reports that it created the table.
		if (tableCreated) {
			if (filledDefinition.getSchemaText().getRows() != null
					&& filledDefinition.getSchemaText().getRows().size() > 0) {
				ContentValues values = new ContentValues();
				for (String fieldName : filledDefinition.getFields().keySet()) {
					FieldMeta fieldDesc = filledDefinition.getFields().get(fieldName);
					String fieldValue = fieldDesc.getExpression();
					FieldMeta.SqlType fieldType = fieldDesc.getSqlType();
					// Fields without an expression or SQL type are left out. Numeric expressions
					// are converted with 0 passed as the fallback, and NUMERIC is stored as a
					// long.
					if (fieldValue != null && fieldType != null) {
						switch (fieldType) {
						case TEXT:
							values.put(fieldName, fieldValue); break;
						case INTEGER:
							values.put(fieldName, ValueParser.asInt(fieldValue, 0)); break;
						case NUMERIC:
							values.put(fieldName, ValueParser.asLong(fieldValue, 0L)); break;
						case REAL:
							values.put(fieldName, ValueParser.asDouble(fieldValue, 0.0)); break;

						}
					}
				}
				dbHelper.insertMissingRows(database, filledDefinition.getSchemaText(), values);
			}
		}
	}

	private void loadStructures() {
		// Only the first call loads the lists; the getStructure calls below run on every call.
		if (null == structures) {
			structures = new HashMap<>();

			String[] res = MBSClient.getInstance().getResources().getStringArray(R.array.BaseStructures);
			for( String name: res ){
				loadBaseStructure(name);
			}

			res = MBSClient.getInstance().getResources().getStringArray(R.array.ParametricStructures);
			for( String name: res ){
				loadBaseStructure(name);
			}

			// Structures that serve as a parent are only filled through their children
			ArrayList<String> allNames = new ArrayList<>(structures.keySet());
			// The names are copied to an array because allNames loses parent names while the loop
			// runs.
			String[] primaryNames = allNames.toArray(new String[allNames.size()]);
			for (String name: primaryNames) {
				FormDefinition structure = structures.get(name);
				FormDefinition parent = structures.get(structure.getGroup());
				if (parent != null) {
					// A parent named by several children is removed more than once, which leaves
					// the list unchanged after the first removal.
					allNames.remove(parent.getName());
				}
				// A group that matches no loaded structure gives a null parent, which makes
				// inheritFrom return at once.
				structure.setParent(parent);
			}
			for (String name: allNames) {
				FormDefinition structure = structures.get(name);
				inheritFrom(structure, structure.getParent());
				if (structure.getSchemaText().getName() != null) {
					insertRecord(structure);
				}
			}
		}

		// Names already loaded are only looked up here. Any other name is parsed, merged with its
		// parents, given its table and, if coded "document", indexed.
		getStructure("CancellationRequest");
		getStructure("Branches");
		getStructure("Customers");
		getStructure("InvoiceGoods");
		getStructure("PaymentOrder");
		getStructure("FreeDocFromBank");
		getStructure("FreeDocToBank");
        getStructure("DocumentAttachment");
        getStructure("Bill");
        getStructure("ActOfAcceptance");
        getStructure("StatementDistribution");
        getStructure("Goods");

        getStructure("BlockCorpCardPetition");
		getStructure("CorpCard");
		getStructure("CorpCardOperation");
		getStructure("UnblockCorpCardPetition");
		getStructure("ReissueCorpCardPetition");
		getStructure("UsingAbroadCorpCardPetition");
		getStructure("RestrictionItem");
		getStructure("FilingItem");
		getStructure("CorpCardLimit");
		getStructure("ChangeLimitCorpCardPetition");
		getStructure("ZHKUPayment");
		getStructure("CurTransfer");
		getStructure("CreateQRCodePetition");
        getStructure("SbpPayment");
        getStructure("SystemFastPay");
        getStructure("SbpBackPayment");
    }

	// Merges the whole parent chain into the current definition, once per definition.
	private void inheritFrom(FormDefinition current, FormDefinition parent){
		// The visible flag set at the end marks a finished merge, so a parent shared by several
		// children is merged only once.
		if (null == parent || current.isVisible()) {
			return;
		}

		FormDefinition defaultValues = parent.getParent();

		if (null != defaultValues) {
			// Merging the grandparent into the parent first means current receives fields from the
			// whole chain.
			inheritFrom(parent, defaultValues);
		}

		for (String fieldName: parent.getFields().keySet()) {
			// A parent field replaces any field of the same name already in current.
			current.getFields().put(fieldName, parent.getFields().get(fieldName));
		}

		for (String linkName : parent.getLinks().keySet()) {
			ArrayList<ListItem> currLinks = current.getLinks().get(linkName);
			ArrayList<ListItem> parentLinks = parent.getLinks().get(linkName);

			if (null != currLinks) {
				// When both have a list, the parent's entries are appended after current's own;
				// otherwise current takes the parent's list object itself.
				currLinks.addAll(parentLinks);
			} else {
				current.getLinks().put(linkName, parentLinks);
			}
		}

		for (int i = 0; i < parent.getExtras().size(); ++i) {
			int statusId = parent.getExtras().keyAt(i);
			ArrayList<DocAction> currActions = current.getExtras().get(statusId);
			ArrayList<DocAction> parentActions = parent.getExtras().get(statusId);

			if (null != currActions) {
				currActions.addAll(parentActions);
			} else {
				current.getExtras().put(statusId, parentActions);
			}
		}

		for (String pageName: parent.getIndices().keySet()) {
			ArrayList<Integer> currIndices = current.getIndices().get(pageName);
			ArrayList<Integer> parentIndices = parent.getIndices().get(pageName);

			if (null != currIndices) {
				currIndices.addAll(parentIndices);
			} else {
				current.getIndices().put(pageName, parentIndices);
			}
		}

		// Parent mappings replace current ones with the same name.
		for (String mappingName : parent.getFilterMappings().keySet()) {
			BaseFilterMapping parentMapping = parent.getFilterMappings().get(mappingName);

			current.getFilterMappings().put(mappingName, parentMapping);
		}

		String currText = current.getSchemaText().getName();
		String parentText = parent.getSchemaText().getName();
		// Example: parent "Payment" and current "Order" become "Payment, Order". An empty current
		// name takes the parent's name, and an empty parent name leaves current as it is.
		if (currText != null && currText.length() > 0) {
			if (parentText != null && parentText.length() > 0) {
				current.getSchemaText().setName(parentText.concat(", ").concat(currText));
			}
		} else if (parentText != null && parentText.length() > 0) {
			current.getSchemaText().setName(parentText);
		}

		current.setVisible(true);
	}

	private void loadBaseStructure(String baseName) {
		FormDefinition definition = parseStructure(baseName.concat(".xml"));
		// The structure is stored under the name read from its XML, which need not match the list
		// entry used as the file name.
		structures.put(definition.getName(), definition);
		registerIdName(definition);
	}

	/**
	 * Returns null when the asset is missing or parsing throws, because every exception is caught
	 * here.
	 */
	private FormDefinition parseStructure(String xmlName) {
		FormDefinition definition = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// StructureParser matches elements by their local name, which a parser fills only
			// when it is namespace aware.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			StructureParser structureHandler = new StructureParser();

			String filename = "dynamic_structures".concat("/").concat(xmlName);
			try (InputStream inputStream = MBSClient.getInstance().getAssets().open(filename)) {
				parser.parse(inputStream, structureHandler);
			}

			definition = structureHandler.getStructure();
		} catch (Exception e) { /* ignore */ }
		return definition;
	}

	private void registerIdName(FormDefinition structure) {
		Integer tableId = ValueParser.parseLocaleInt(structure.getTableName(), null);
		if (tableId != null) {
			idNames.put(tableId, structure.getName());
		}
	}

	/**
	 * Saves the category-status, page-category and status-action mappings under the document's
	 * name.
	 */
	private void indexDocument(FormDefinition document) {
		indexStore.saveCategoryStatusMapping(document.getName(), document.getIndices());
		indexStore.savePageCategoryMapping(document.getName(), document.getLinks());
		indexStore.saveStatusActionMapping(document.getName(), document.getExtras());
	}

	// Returns a loaded structure or loads it, with its parents, on first request.
	public FormDefinition getStructure(String name){
		FormDefinition loadedStructure = null;
		// Matching ignores case and walks all values, unlike the exact-name map key.
		for (FormDefinition definition: structures.values()) {
			if (definition.getName().equalsIgnoreCase(name)) {
				loadedStructure = definition;
				break;
			}
		}
		// A null name, for example a missing group, returns null without parsing anything.
		if (loadedStructure == null && name != null) {
			FormDefinition definition = parseStructure(name.concat(".xml"));
			if (definition == null) {
				// No asset of that name, or it does not parse: unknown, as TextViewMasked's
				// DOCTYPE case expects.
				return null;
			}
			structures.put(definition.getName(), definition);
			registerIdName(definition);

			// The parent is resolved recursively through getStructure before merging, so a whole
			// chain of unloaded ancestors is loaded first.
			definition.setParent(getStructure(definition.getGroup()));
			inheritFrom(definition, definition.getParent());
			if (definition.getSchemaText().getName() != null) {
				insertRecord(definition);
			}
			if (definition.getCode().equals("document")) {
				indexDocument(definition);
			}
			loadedStructure = definition;
		}
		return loadedStructure;
	}
}
