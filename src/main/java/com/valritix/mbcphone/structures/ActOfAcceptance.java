package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Класс для представления документа "Акт сдачи-приемки
 * выполненных работ (услуг)".
 */
public class ActOfAcceptance extends Invoice {
	
	/** Конструктор класса. */
	public ActOfAcceptance() {
		// Both VAT sums start at zero, so appendCommonFields always has a number to write for a
		// new act.
		super();
		Double zero = 0.0;
		setFieldValue("NdsSum18", zero);
		setFieldValue("NdsSum20", zero);
	}
	
	/**
	 * Конструктор копирования.
	 * @param original Оригинальный объект.
	 */
	public ActOfAcceptance(ActOfAcceptance original) {
		// The superclass copy is done first, then both sums are copied explicitly from the
		// original.
		super(original);
		setFieldValue("NdsSum18", original.getDoubleValue("NdsSum18"));
		setFieldValue("NdsSum20", original.getDoubleValue("NdsSum20"));
	}
	
	/**
	 * Конструктор класса.
	 * @param in Parcel, содержащий информацию для восстановления.
	 */
	public ActOfAcceptance(Parcel in) {
		// No fields of its own are read here; everything is restored by the superclass.
		super(in);
	}
	
	/**
	 * Добавляет в документ перечень единых общих полей для всех видов ПД.
	 * @param doc Экземпляр XML-документа
	 * @param fieldTag тег элементов полей
	 * @param docElement Корневой элемент документа
	 * @throws Exception Ошибка
	 */
	@Override
	public void appendCommonFields(Document doc, String fieldTag, Element docElement) throws Exception {
		// обеспечим добавление обязательных полей для вида ПД, которому соответствует данный класс
		super.appendCommonFields(doc, fieldTag, docElement);

		// The sums are written with Double.toString, so zero becomes "0.0".
		docElement.appendChild(createField(doc, "NdsSum18", Double.valueOf(getDoubleValue("NdsSum18"))
				.toString(), fieldTag));
		docElement.appendChild(createField(doc, "NdsSum20", Double.valueOf(getDoubleValue("NdsSum20"))
				.toString(), fieldTag));
	}
	
	/**
	 * The type name differs from the structure name returned below; the two are not
	 * interchangeable.
	 */
	@Override
	public String getTypeName() {
		return "ActWorkComplete";
	}
	
	@Override
	public String getStructureName() {
		return "ActOfAcceptance";
	}
	
	public static final Parcelable.Creator<ActOfAcceptance> CREATOR = new Parcelable.Creator<ActOfAcceptance>() {
		public ActOfAcceptance createFromParcel(Parcel in) {
			return new ActOfAcceptance(in);
		}
		
		public ActOfAcceptance[] newArray(int size) {
			return new ActOfAcceptance[size];
		}
	};
}
