package com.valritix.mbcphone.chats.webim;

/**
 * Перечисление типов сообщений чата.
 */
public enum WebimMessageType {
    /**
     * The constant order fixes each ordinal, so reordering changes any ordinal-based use.
     */
    OPERATOR, // входящее сообщение оператора
    VISITOR, //исходящее сообщение пользователя
    INFO,
    INFO_OPERATOR_BUSY,
    FILE_FROM_VISITOR,
    FILE_FROM_OPERATOR,
    KEYBOARD,
    KEYBOARD_RESPONSE
}
