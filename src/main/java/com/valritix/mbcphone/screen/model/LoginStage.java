package com.valritix.mbcphone.screen.model;

/**
 * Which sign-in the confirmation steps belong to: the login itself, or a confirmation asked for
 * after it.
 */
public enum LoginStage {
    AUTH,
    CONFIRM_AUTH
}
