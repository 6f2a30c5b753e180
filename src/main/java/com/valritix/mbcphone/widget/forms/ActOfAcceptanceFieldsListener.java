/*
 * Recomputes the VAT totals of an act of acceptance from its goods list and shows a VAT total only
 * when it is non-zero. The goods loop reads each item's sum and VAT percent and adds the VAT part
 * of items at 18 and 20 percent to separate totals. It then writes those totals and the document
 * sum into form fields as text, which setupNDS parses back to decide label visibility.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.account.ValueParser;

import com.valritix.mbcphone.structures.InvoiceGoods;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import d2.InvoiceGoodsField;

import java.util.Map;

import listeners.DialogDismissHelper;
import z0.FormAdapter;

public class ActOfAcceptanceFieldsListener extends InvoiceFieldsListener {
    private static final String NDS18_FIELD_NAME = "NdsSum18";
    private static final String NDS20_FIELD_NAME = "NdsSum20";

    public ActOfAcceptanceFieldsListener(RecyclerView parentView, ClientProfile bankData) {
        super(parentView, bankData);
    }

    @Override
    protected void calcGoodsNDSAndAmount() {
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        InvoiceGoodsField productsField = (InvoiceGoodsField) fieldsByKey.get("Products");

        double nds18Sum = 0;
        double nds20Sum = 0;
        double docSum = 0;
        for (InvoiceGoods goods : productsField.getGoods()) {
            double goodsSum = goods.getMetaField("Sum").getDoubleValue(0.0);
            // A missing or unparsable percent falls back to 0. The VAT part is then 0, but the
            // item sum still counts toward the document sum.
            int ndsPercent = ValueParser.asInt(goods.getMetaField("NdsPercent").getStringValue(""), 0);
            // VAT part of a sum that already includes VAT
            double ndsSum = ndsPercent * goodsSum / (100 + ndsPercent);

            // Worked example: sum 120 at 20 percent gives 20*120/120 = 20 for nds20Sum. An item at
            // any other percent, such as 10, adds to docSum only.
            if (ndsPercent == 18) {
                nds18Sum += ndsSum;
            }
            if (ndsPercent == 20) {
                nds20Sum += ndsSum;
            }

            docSum += goodsSum;
        }

        // Double.toString writes 20 as "20.0", which setupNDS later parses back.
        fieldsByKey.get(NDS18_FIELD_NAME).setText(Double.valueOf(nds18Sum).toString());
        fieldsByKey.get(NDS20_FIELD_NAME).setText(Double.valueOf(nds20Sum).toString());
        fieldsByKey.get("DocSum").setText(Double.valueOf(docSum).toString());
    }

    @Override
    public void onDictionaryDismissed(Bundle savedState) {
        DialogDismissHelper.dismiss(this, savedState);
    }

    @Override
    protected void setupNDS() {
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        double val18 = ValueParser.asDouble(fieldsByKey.get(NDS18_FIELD_NAME).getText(), 0.0d);
        double val20 = ValueParser.asDouble(fieldsByKey.get(NDS20_FIELD_NAME).getText(), 0.0d);

        // A label is hidden only for an exact zero, and text that fails to parse also falls back
        // to 0.
        boolean isEmpty18 = Double.compare(val18, 0.0d) == 0;
        boolean isEmpty20 = Double.compare(val20, 0.0d) == 0;

        fieldsByKey.get(NDS18_FIELD_NAME).setLabelVisible(!isEmpty18);
        fieldsByKey.get(NDS20_FIELD_NAME).setLabelVisible(!isEmpty20);
    }
}
