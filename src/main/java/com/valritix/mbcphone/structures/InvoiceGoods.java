/*
 * Represents one goods line of an invoice, kept as named fields (TableRecordID, Name, Price,
 * Amount, Units, NdsType, NdsPercent, Sum), and rebuilds instances from a Parcel through CREATOR.
 * getNdsTypes builds the comma-separated list of NdsType keys offered for a document type.
 * buildDescription formats a one-line summary from the stored amount, units, sum and NdsPercent
 * through an app string resource.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

public class InvoiceGoods extends BaseStructure {

	public static final Parcelable.Creator<InvoiceGoods> CREATOR = new Parcelable.Creator<InvoiceGoods>() {

		@Override
		public InvoiceGoods createFromParcel(Parcel in) {
			return new InvoiceGoods(in);
		}

		@Override
		public InvoiceGoods[] newArray(int size) {
			return new InvoiceGoods[size];
		}
	};

	public InvoiceGoods() {
		super();
		// Price and Sum start at 0.0, and NdsPercent starts as an empty string, for which
		// buildDescription passes 0 as the fallback.
		bindType("InvoiceGoods");
		setFieldValue("TableRecordID", "");
		setFieldValue("Name", "");
		setFieldValue("Price", 0.0);
		setFieldValue("Amount", 0);
		setFieldValue("Units", "");
        setFieldValue("NdsType", "");
        setFieldValue("NdsPercent", "");
		setFieldValue("Sum", 0.0);
	}

	public InvoiceGoods(Parcel parcel) {
		super(parcel);
	}

	public InvoiceGoods(InvoiceGoods goods) {
		// TableRecordID is set to an empty string instead of copied. The other fields take the
		// source values, with empty or 0.0 defaults.
		super(goods);
		bindType("InvoiceGoods");
		setFieldValue("TableRecordID", "");
		setFieldValue("Name", goods.getMetaField("Name").getStringValue(""));
		setFieldValue("Price", goods.getMetaField("Price").getDoubleValue(0.0));
		setFieldValue("Amount", goods.getMetaField("Amount").getDoubleValue(0.0));
		setFieldValue("Units", goods.getMetaField("Units").getStringValue(""));
        setFieldValue("NdsType", goods.getMetaField("NdsType").getStringValue(""));
        setFieldValue("NdsPercent", goods.getMetaField("NdsPercent").getStringValue(""));
        setFieldValue("Sum", goods.getMetaField("Sum").getDoubleValue(0.0));
	}

    public static String getNdsTypes(String docType) {
        // "ActWorkComplete" gives "noNds,nds20" when PaymentFormatUtils.isNds20Law() is true. Any
        // other value, null included, gives "noNds,nds10,nds20". When the check is false, nds18
        // takes the place of nds20.
        StringBuilder bld = new StringBuilder();
        if ("ActWorkComplete".equals(docType)) {
            bld.append("noNds,").append((PaymentFormatUtils.isNds20Law()) ? "nds20" : "nds18");
        } else {
            bld.append("noNds,nds10,").append((PaymentFormatUtils.isNds20Law()) ? "nds20" : "nds18");
        }
        return bld.toString();
    }

    public String buildDescription() {
        String quantity = AmountFormatter.formatWithPrefix(getMetaField("Amount").getDoubleValue(0.0), null);
        String units = getMetaField("Units").getStringValue("");
        String sum = AmountFormatter.formatWithPrefix(getMetaField("Sum").getDoubleValue(0.0), null);
        // NdsPercent is parsed by ValueParser.asInt with 0 as the fallback, and it starts out as
        // an empty string.
        final int ndsPercent = ValueParser.asInt(getMetaField("NdsPercent").getStringValue(""), 0);
        String currencyLabel = AccountUtils.getCurrentCurrencyLabel();

        // The arguments fill the resource placeholders in this order: quantity, units, sum,
        // currency label (empty when none), then the integer percent.
        return MBSClient.getInstance().getString(R.string.invoice_goods_description_text,
                quantity, units, sum, (currencyLabel != null ? currencyLabel : ""), ndsPercent);
    }
}
