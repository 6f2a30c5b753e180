package com.valritix.mbcphone.widget.forms;

import listeners.FieldsListener;

/**
 * Form controller for editable documents. It adds a fields listener and the document number
 * request-and-callback cycle.
 */
public interface IDocumentEditFormController extends IDocumentFormController {

    FieldsListener getFieldsListener();

    /**
     * Вызывается при получении нового идентификатора документа
     * @param docNumber -- идентификатор документа
     */
    void onRequestDocumentNumberDone(String docNumber);

    /**
     * Вызывается при неудачном запросе на получение идентификатора документа
     */
    void onRequestDocumentNumberFailed();

    /**
     * Запрос идентификатора для документа
     */
    void requestDocumentNumber();

}
