package com.valritix.mbcphone.structures;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valritix.mbcphone.siab.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Представление документа "Petition" для создания УЭК
 */
public class CreateQRCodePetition extends BaseDocument {

	public static final Parcelable.Creator<CreateQRCodePetition> CREATOR = new Parcelable.Creator<CreateQRCodePetition>() {

		@Override
		public CreateQRCodePetition createFromParcel(Parcel source) {
			return new CreateQRCodePetition(source);
		}

		@Override
		public CreateQRCodePetition[] newArray(int size) {
			return new CreateQRCodePetition[size];
		}

	};

	public CreateQRCodePetition() {
		super();

		// Only this constructor binds the type by structure name. The parcel constructor relies on
		// super(p) alone.
		bindType(getStructureName());
	}

	public CreateQRCodePetition(Parcel p) {
		super(p);
	}

	/**
	 * Экспортировать поле QrcTtl в xml-дерево документа. При этом перед записью поля приводит значение к минутам
	 */
	private void appendQrcTtl(Document doc, Element body, String fieldTag) throws Exception {
		// From the multipliers, UnitTime "1" is days, "2" is hours and "3" is minutes. Example:
		// QrcTtl 2 with unit "1" becomes 2 * 1440 = 2880. Any other unit leaves the number
		// unchanged.
		String unitTime = getStringValue("UnitTime");
		int intValue = getIntValue("QrcTtl");
		switch( unitTime ) {
			case "2":
				intValue *= 60;                 // теоретически может быть переполнение
				break;
			case "3":
				// ничего не делаем. Все как и есть
				break;
			case "1":
				intValue *= 24 * 60;            // теоретически может быть переполнение
				break;
		}
		body.appendChild(createField(doc, "QrcTtl", String.valueOf(intValue), fieldTag));
		// Always sent as "3", because QrcTtl has just been converted to minutes.
		body.appendChild(createField(doc, "UnitTime", "3", fieldTag));
	}

	private void appendField(Document doc, Element body, String fieldTag, String fieldName) throws Exception {
		body.appendChild(createField(doc, fieldName, getStringValue(fieldName), fieldTag));
	}

	/**
	 * Преобразовать строку со статусом УЭК в его код
	 *
	 * @param status - статус УЭК
	 * @return - код статуса УЭК
	 */
	public static int statusToCode(String status) {
		// Null is treated as empty so the String switch cannot throw. An unknown status returns
		// Integer.MIN_VALUE.
		if( status == null ) status = "";
		int statusCode;
		switch( status ) {
			case "NotActive":
			case "Expired":
				// NotActive and Expired share code 40. Only statusToOverdueCode tells them apart.
				statusCode = 40;
				break;
			case "Paid":
				statusCode = 58;
				break;
			case "Active":
				statusCode = 10;
				break;
			default:
				statusCode = Integer.MIN_VALUE;
		}
		return statusCode;
	}

	/**
	 * Преобразовать статутт УЭК к коду просрочки
	 *
	 * @param status - статут УЭК
	 * @return - код просрочки
	 */
	public static String statusToOverdueCode(String status) {
		// Null counts as empty. Active, Paid and unknown statuses all give "".
		if( status == null ) status = "";
		String overdueCode;
		switch( status ) {
			case "Active":
			case "Paid":
				overdueCode = "";
				break;
			case "Expired":
				overdueCode = "01"; // просрочен
				break;
			case "NotActive":
				overdueCode = "02"; // не действует
				break;
			default:
				overdueCode = "";
		}
		return overdueCode;
	}



	/**
	 * Получить локализованное наименование статуса УЭК
	 */
	public static String getStatusText(Context context, int statusCode, String overdueCode) {
		int resId; // идентфикатор ресурса
		// Reverses statusToCode and statusToOverdueCode together. Code 40 with an overdue code
		// other than "01" or "02", and any unknown code, falls back to Status_xx.
		switch( statusCode ) {
			case 10:
				resId = R.string.qrStatusActive;
				break;
			case 58:
				resId = R.string.qrStatusPaid;
				break;
			case 40:
				if( "01".equals(overdueCode) ) resId = R.string.qrStatusOverdue;
				else if( "02".equals(overdueCode) ) resId = R.string.qrStatusNotActive;
				else resId = R.string.Status_xx;
				break;
			default:
				resId = R.string.Status_xx;
		}
		return context.getString(resId);
	}

	@Override
	public int getIntValue(String fieldName) {
		// A meta field takes precedence; if it has no value, 0 is returned. The base lookup is
		// used only when the field is absent.
		BaseAbstractField field = getMetaField(fieldName);
		if( field != null ) {
			return field.getIntValue(0);
		} else {
			return super.getIntValue(fieldName);
		}
	}

	@Override
	public Long getLongValue(String fieldName) {
		Long result = null;
		BaseAbstractField field = getMetaField(fieldName);
		if( field != null ) {
			// Null when the meta field has no value.
			result = field.getLongValue(null);
		} else {
			result = super.getLongValue(fieldName);
		}
		return result;
	}

	@Override
	public String getStringValue(String fieldName) {
		// Unlike the other getters there is no base fallback: a name without a meta field gives
		// "".
		String result = "";
		BaseAbstractField field = getMetaField(fieldName);
		if( field != null ) {
			result = field.getStringValue("");
		}
		return result;
	}

	/**
	 * Экспортировать в xml-дерево документа все общие поля
	 *
	 * @param doc    - дерево
	 * @param fieldTag  - тег элементов полей
	 * @param body   - тег, в который записываются поля документа
	 */
	@Override
	public void appendCommonFields(Document doc, String fieldTag, Element body) throws Exception {
		super.appendCommonFields(doc, fieldTag, body);

		appendField(doc, body, fieldTag, "BranchBankRecordID");
		appendField(doc, body, fieldTag, "CustomerBankRecordID");
		appendField(doc, body, fieldTag, "MemberId");
		appendField(doc, body, fieldTag, "Account");
		appendField(doc, body, fieldTag, "MerchantId");
		appendField(doc, body, fieldTag, "MerchantName");
		appendField(doc, body, fieldTag, "MerchantRegName");
		appendField(doc, body, fieldTag, "AddressTSP");
		appendField(doc, body, fieldTag, "TemplateVersion");
		appendField(doc, body, fieldTag, "QrcType");
		appendField(doc, body, fieldTag, "Amount");
		appendField(doc, body, fieldTag, "CurrCode");

		// Fields are appended in element order, so QrcTtl and UnitTime come between CurrCode and
		// OrderImage.
		appendQrcTtl(doc, body, fieldTag);

		appendField(doc, body, fieldTag, "OrderImage");
		appendField(doc, body, fieldTag, "ImageWidth");
		appendField(doc, body, fieldTag, "ImageHeight");
		appendField(doc, body, fieldTag, "MediaType");
		appendField(doc, body, fieldTag, "QrcName");
		appendField(doc, body, fieldTag, "QrcPose");
		appendField(doc, body, fieldTag, "QrcId");
		appendField(doc, body, fieldTag, "Payload");
		appendField(doc, body, fieldTag, "SetAmountAllowed");
	}

	@Override
	public String getTypeName() {
		return "SystemFastPayQR";
	}

	@Override
	public String getStructureName() {
		return "CreateQRCodePetition";
	}

	/**
	 * Returns 0.0 both when the field is absent and when it has no value.
	 */
	public double getDouble(String fieldName) {
		BaseAbstractField field = getMetaField(fieldName);
		if( field != null ) {
			return field.getDoubleValue(0.0);
		} else {
			return 0.0;
		}
	}

	@Override
	public boolean setFieldValue(String fieldName, Object fieldValue) {
		// The base setter is tried first. True is returned when the base accepted the value or a
		// meta field took it here.
		boolean result = super.setFieldValue(fieldName, fieldValue);
		if( result == false ) {
			BaseAbstractField field = getMetaField(fieldName);
			if( field != null ) {
				result = true;
				field.setValue(fieldValue);
			}
		}
		return result;
	}
}
