/*
 * Builds the password-change request, which Simple XML writes as root "R" with attributes v=1.0,
 * t=settings, n=password, c=change and a "p" element carrying the current (o) and new (p)
 * passwords.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Смена пароля {@link ChangePasswordResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class ChangePasswordRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class PasswordInfo {
        @Attribute(name = "o")
        public String currentPassword;

        @Attribute(name = "p")
        public String newPassword;
    }

    @Element(name = "p")
    public PasswordInfo passwordInfo = new PasswordInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "settings";

    @Attribute(name = "n")
    private String name = "password";

    @Attribute(name = "c")
    private String context = "change";

    /**
     * Field initializers run before this body, so the base document receives the same name, type
     * and context that are written as attributes.
     */
    public ChangePasswordRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
