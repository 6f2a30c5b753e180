/*
 * Display operations that the SMS login presenter drives: countdown ring, code length, keyboard,
 * resend button and label, and navigation back.
 */
package com.valritix.mbcphone.screen.auth.sms;

public interface SmsLoginView {

    void goBack();

    void setPinCount(int pinLength);

    void showKeyboard();

    void requestNewCode();

    /**
     * The presenter passes the remaining seconds of its countdown here.
     */
    void setProgress(float progress);

    void setTotalSeconds(int totalSeconds);

    void setCodeTimeVisible(boolean visible);

    void setProgressVisible(boolean visible);

    void setCodeButtonVisible(boolean visible);

    void setCodeButtonText(String text);
}
