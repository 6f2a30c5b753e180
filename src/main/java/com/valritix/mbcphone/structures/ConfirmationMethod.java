package com.valritix.mbcphone.structures;

/**
 * Ways an operation can be confirmed. NONE skips confirmation.
 */
public enum ConfirmationMethod {
    /** Подтверждение по SMS **/
    SMS,
    /** Подтверждение токеном **/
    E_TOKEN,
    /** Подтверждение через ElbeTor **/
    PAY_CONTROL,
    /** Выбор одного из профилей **/
    CHOOSE_PROFILE,
    /** Без подтверждения **/
    NONE
}
