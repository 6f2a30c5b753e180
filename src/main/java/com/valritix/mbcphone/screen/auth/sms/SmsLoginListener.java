package com.valritix.mbcphone.screen.auth.sms;

/**
 * Implemented by the host activity, which SmsLoginFragment casts to this type in onAttach.
 */
public interface SmsLoginListener {

    void goBack();

    void requestNewCode();

    /**
     * Обработка фрагментом события получения кода sms
     *
     * @param code код
     */
    void onCodeEntered(String code);

}
