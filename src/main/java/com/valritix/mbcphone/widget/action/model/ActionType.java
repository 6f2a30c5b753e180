/*
 * Kinds of composite action; ActionScenario keeps their order and compares positions in
 * hasPendingAfter.
 */
package com.valritix.mbcphone.widget.action.model;

public enum ActionType {
    PUT,
    LOCATION_CHECK,
    FORWARD,
    PRINT_FORM,
    CONFIRM_SIGN,
    CONFIRM_SEND,
    SIGN,
    REMOVE_SIGN,
    VERIFY_SIGN,
    SEND,
    SAVE_WITH_NAME,
    SIMPLE,
    SBP_GET_PAM_AND_SHOW_INFO,
    DOWNLOAD_AND_SHARE_FILE,
}
