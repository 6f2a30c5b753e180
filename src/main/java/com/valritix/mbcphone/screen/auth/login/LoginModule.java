/*
 * Empty module passed when building the login component; declares no bindings.
 */
package com.valritix.mbcphone.screen.auth.login;

public class LoginModule {
}
