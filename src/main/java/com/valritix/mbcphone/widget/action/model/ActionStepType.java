/*
 * Kinds of step inside a composite action; ActionScenario.advanceThrough compares steps against
 * these to skip them.
 */
package com.valritix.mbcphone.widget.action.model;

public enum ActionStepType {
    MAIN,
    CONTROLS_CONFIRM,
    FORCE,
    REQUEST_LOCATION,
    DATA_FOR_SIGN,
    CRYPTO_PROFILES_REQUEST,
    SELECT_CRYPTO_PROFILE,
    SELECT_FORWARD_FORMAT,
    SELECT_FORWARD_FORMAT_SBP,
    CONFIRM_START,
    INPUT_NAME,
    SBP_CONTROLS,
    OPEN_SBP_EDIT_PREVIEW,
}
