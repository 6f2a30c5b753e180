/*
 * Holds an invoice-style document as named fields in the inherited field store: payer and receiver
 * details, DocSum, a message for the payer, template settings and a Products list of InvoiceGoods
 * rows. The no-argument constructor fills each of these with an empty string, 0.0 or an empty
 * list. The copy constructor reads the values from another Invoice and builds a new InvoiceGoods
 * for each goods row. appendCommonFields writes the fields as XML elements under a given root and
 * nests one row element per goods item inside a Products element. Both of those constructors bind
 * the field type from getStructureName().
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class Invoice extends BaseDocument {

    public Invoice() {
        super();
        // Every field gets a value here, with Products as an empty list, so a new invoice written
        // by appendCommonFields has an empty Products element and no rows.
        bindType(getStructureName());
        setFieldValue("PayerJurAddress", "");
        setFieldValue("PayerName", "");
        setFieldValue("PayerINN", "");
        setFieldValue("PayerKPP", "");
        setFieldValue("ReceiverJurAddress", "");
        setFieldValue("ReceiverName", "");
        setFieldValue("ReceiverINN", "");
        setFieldValue("ReceiverKPP", "");
        setFieldValue("DocSum", 0.0);
        setFieldValue("MessageForPayer", "");
        setFieldValue("TemplateName", "");
        setFieldValue("SaveTemplate", "");
        setFieldValue("Products", new ArrayList<InvoiceGoods>());
    }

    public Invoice(Parcel parcel) {
        // All state is restored from the Parcel by the superclass, and no field is filled here.
        super(parcel);
    }

    public Invoice(final Invoice doc) {
        // Passes false to the base copy constructor and then sets the fields one by one. Products
        // gets new InvoiceGoods objects from copyGoods, so editing the rows of the copy leaves the
        // source rows unchanged.
        super(doc, false);
        bindType(getStructureName());
        setFieldValue("PayerJurAddress", doc.getStringValue("PayerJurAddress"));
        setFieldValue("PayerName", doc.getStringValue("PayerName"));
        setFieldValue("PayerINN", doc.getStringValue("PayerINN"));
        setFieldValue("PayerKPP", doc.getStringValue("PayerKPP"));
        setFieldValue("ReceiverJurAddress", doc.getStringValue("ReceiverJurAddress"));
        setFieldValue("ReceiverName", doc.getStringValue("ReceiverName"));
        setFieldValue("ReceiverINN", doc.getStringValue("ReceiverINN"));
        setFieldValue("ReceiverKPP", doc.getStringValue("ReceiverKPP"));
        setFieldValue("DocSum", doc.getDoubleValue("DocSum"));
        setFieldValue("MessageForPayer", doc.getStringValue("MessageForPayer"));
        setFieldValue("Products", copyGoods((ArrayList<InvoiceGoods>) doc.getMetaField("Products").getValue()));
    }

    private ArrayList<InvoiceGoods> copyGoods(final ArrayList<InvoiceGoods> products) {
        // Builds a new list of the same length and order, each element made by the InvoiceGoods
        // copy constructor, which empties TableRecordID. An empty source gives an empty list.
        final ArrayList<InvoiceGoods> res = new ArrayList<InvoiceGoods>();
        for (InvoiceGoods goods : products)
            res.add(new InvoiceGoods(goods));
        return res;
    }

    @Override
    public Long getLongValue(String fieldName) {
        // Returns the field's long value, with a null default, when the field exists. It falls
        // back to the superclass lookup only when no field of that name is found.
        BaseAbstractField f = getMetaField(fieldName);
        return f != null ? f.getLongValue(null) : super.getLongValue(fieldName);
    }

    @Override
    public String getStringValue(String fieldName) {
        // A missing field gives an empty string without asking the superclass. An existing field
        // is read with an empty string as its default.
        BaseAbstractField f = getMetaField(fieldName);
        return f != null ? f.getStringValue("") : "";
    }

    @Override
    public void appendCommonFields(Document doc, String fieldTag, Element rootElement) throws Exception {
        // The base fields are appended first, so the invoice fields follow them inside the root
        // element, in the fixed order below.
        super.appendCommonFields(doc, fieldTag, rootElement);

        rootElement.appendChild(createField(doc, "CustomerBankRecordID", customerBankRecordId, fieldTag));
        rootElement.appendChild(createField(doc, "PayerName", getMetaField("PayerName").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "PayerINN", getMetaField("PayerINN").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "PayerKPP", getMetaField("PayerKPP").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "PayerJurAddress", getMetaField("PayerJurAddress").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "ReceiverName", getMetaField("ReceiverName").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "ReceiverINN", getMetaField("ReceiverINN").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "ReceiverKPP", getMetaField("ReceiverKPP").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "ReceiverJurAddress", getMetaField("ReceiverJurAddress").getStringValue(""), fieldTag));
        // DocSum is written through Double.toString, so 1500 becomes "1500.0" and 10,000,000
        // becomes "1.0E7".
        rootElement.appendChild(createField(doc, "DocSum", ((Double) getDoubleValue("DocSum")).toString(), fieldTag));
        rootElement.appendChild(createField(doc, "MessageForPayer", getMetaField("MessageForPayer").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "SaveTemplate", getMetaField("SaveTemplate").getStringValue(""), fieldTag));
        rootElement.appendChild(createField(doc, "TemplateName", getMetaField("TemplateName").getStringValue(""), fieldTag));

        // The Products element carries an empty value and receives the row children below. It is
        // appended even when the list has no rows.
        final Element rootTableElement = createField(doc, "Products", "", fieldTag);
        Node node = rootElement.appendChild(rootTableElement);

        // The cast relies on Products holding an ArrayList of InvoiceGoods, as both seeding
        // constructors set it.
        ArrayList<InvoiceGoods> products = (ArrayList<InvoiceGoods>) getMetaField("Products").getValue();
        if (products.size() > 0) {
            // Row cells always use "field" as their type, whatever fieldTag the header uses.
            final String fieldType = "field";
            for (InvoiceGoods g : products) {
                // Each row is a plain "row" element. Price, Amount and Sum are read as doubles
                // with a 0.0 default and written with toString, so an amount of 2 appears as
                // "2.0".
                Node rowNode = node.appendChild(doc.createElement("row"));
                rowNode.appendChild(createField(doc, "TableRecordID", g.getMetaField("TableRecordID").getStringValue(""), fieldType));
                rowNode.appendChild(createField(doc, "Name", g.getMetaField("Name").getStringValue(""), fieldType));
                rowNode.appendChild(createField(doc, "Price", g.getMetaField("Price").getDoubleValue(0.0).toString(), fieldType));
                rowNode.appendChild(createField(doc, "Amount", g.getMetaField("Amount").getDoubleValue(0.0).toString(), fieldType));
                rowNode.appendChild(createField(doc, "Units", g.getMetaField("Units").getStringValue(""), fieldType));
                rowNode.appendChild(createField(doc, "NdsType", g.getMetaField("NdsType").getStringValue(""), fieldType));
                rowNode.appendChild(createField(doc, "Sum", g.getMetaField("Sum").getDoubleValue(0.0).toString(), fieldType));
            }
        }
    }

    public double getDoubleValue(String fieldName) {
        // Returns 0.0 both for a missing field and as the default for an unset one, so a 0.0
        // result does not tell these two cases apart.
        BaseAbstractField f = getMetaField(fieldName);
        return f != null ? f.getDoubleValue(0.0) : 0.0;
    }
}
