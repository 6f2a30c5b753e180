/*
 * Builds the login-and-password sign-in request: an "R" element of type auth and name login with
 * an empty context, whose "p" child carries the credentials as attributes. Everything is set
 * through the constructor, so callers build it in one call.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Вход по логину и паролю
 * {@link com.valritix.mbcphone.screen.model.docs.auth.SigninByLoginAndPasswordResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class SigninByLoginAndPasswordRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class Credentials {
        @Attribute(name = "l")
        public String login;
        @Attribute(name = "p")
        public String password;
        /**
         * Optional, so a null device id leaves "d" out.
         */
        @Attribute(name = "d", required = false)
        public String deviceId;
        /**
         * "1" when the login button was pressed, "0" for an automatic login.
         */
        @Attribute(name = "b")
        public String loginBtn;
    }

    @Element(name = "p")
    public Credentials credentials = new Credentials();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "auth";

    @Attribute(name = "n")
    private String name = "login";

    @Attribute(name = "c")
    private String context = "";

    /**
     * The field initializers have already run, so the fixed values are copied upward first. Then
     * the arguments go into credentials, with loginBtn true written as "1" and false as "0".
     */
    public SigninByLoginAndPasswordRequest(boolean loginBtn, String login, String password, String deviceId) {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
        credentials.loginBtn = loginBtn ? "1" : "0";
        credentials.login = login;
        credentials.password = password;
        credentials.deviceId = deviceId;
    }
}
