package com.valritix.mbcphone.structures;

import android.os.Parcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Базовый класс для заявлений по корпоративной карте
 */
public abstract class CorpCardPetition extends BaseDocument {

    /**
     * getStructureName is called from this constructor, before any subclass fields are
     * initialised. Overrides must therefore return a constant without touching instance state.
     */
    public CorpCardPetition() {
        super();
        bindType(getStructureName());

        setFieldValue("CardID", "");
    }

    /**
     * Конструктор класса исходя из значений в Parcel
     */
    public CorpCardPetition(Parcel in) {
        super(in);
    }

    /**
     * Возвращает хранящиеся в полях данного заявления целое значение
     *
     * @param fieldName имя поля
     * @return значение данного
     */
    @Override
    public int getIntValue(String fieldName) {
        // A field that exists but has no int value gives 0. Only a missing field is passed to the
        // base class.
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getIntValue(0).intValue();
        }
        return super.getIntValue(fieldName);
    }

    /**
     * Возвращает хранящиеся в полях данного заявления длинное целое
     *
     * @param fieldName имя поля
     * @return значение данного
     */
    @Override
    public Long getLongValue(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getLongValue(null);
        }
        return super.getLongValue(fieldName);
    }

    /**
     * Возвращает хранящиеся в полях данного заявления строковое значение
     *
     * @param fieldName имя поля
     * @return значение данного, пустая строка если не удалось получить по какой-либо причине
     */
    @Override
    public String getStringValue(String fieldName) {
        // Unlike the int and long getters, a missing field gives "" and never reaches the base
        // class.
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getStringValue("");
        }
        return "";
    }

    /**
     * Функция используется при формировании XML документа.
     * Определяет набор добавляемых данным структуры полей в XML документ.
     *
     * @param document  документ к котором добавляем поля, не должен быть null
     * @param fieldTag тег элементов полей
     * @param docParent узел документа, в который будут сформированны поля документа
     * @throws Exception если при выполнении возникли ошибки
     */
    @Override
    public void appendCommonFields(final Document document, String fieldTag, final Element docParent)
            throws Exception {
        // The element order is fixed: Status, DocumentDate, CustomerBankRecordID, subclass fields,
        // then CardID last. A missing Status is written as "0", and String.valueOf turns a null
        // date into the text "null".
        docParent.appendChild(createField(document, "Status", Integer.toString(getIntValue("Status")), fieldTag));
        docParent.appendChild(createField(document, "DocumentDate", String.valueOf(getLongValue("DocumentDate")), fieldTag));
        docParent.appendChild(createField(document, "CustomerBankRecordID", customerBankRecordId, fieldTag));

        /**
         * добавление полей, специфических для каждой структуры,
         * наследующий класс может определять эту фукцию
         */
        appendOptionalFields(document, docParent);

        // CardID is appended after the subclass fields, so it always follows them in the XML.
        docParent.appendChild(createField(document, "CardID", getStringValue("CardID"), fieldTag));
    }
}
