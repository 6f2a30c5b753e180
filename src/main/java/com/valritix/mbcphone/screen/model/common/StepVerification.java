package com.valritix.mbcphone.screen.model.common;

/**
 * The confirmation the server asks for after a sign-in step (attribute "c" of the answer's
 * {@code <s/>}); the answers map the server's numbers to these values.
 */
public enum StepVerification {
    NONE,
    SMS,
    TOKEN_PASS,
    SMS_OR_TOKEN_PASS,
    CARD_CODE,
    SMS_OR_CARD_CODE,
    MAC,
    USER_SELECT_SIGNATURE,
    PAY_CONTROL,
    UNKNOWN
}
