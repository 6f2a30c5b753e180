/*
 * Empty module instance passed to the app component when building the SMS component.
 */
package com.valritix.mbcphone.screen.auth.sms;

public class SmsLoginModule {
}
