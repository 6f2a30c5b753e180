/*
 * Reply "A" about whether login is allowed: a root with six optional child elements, each a small
 * static class of attributes. An absent element leaves its field null, so callers must check
 * before reading nested values. The "personInfo" element holds any number of inline "org" entries,
 * each needing an id.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Ответ сервера о разрешении на вход
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class GetAvailableAccessResponse extends BaseDocument {

    @Root(strict = false)
    public static class AccessState {
        /**
         * Required whenever "s" is present: an "s" element without "z" makes parsing of the reply
         * fail.
         */
        @Attribute(name = "z")
        public int access;
    }

    @Root(strict = false)
    public static class UserDetails {
        @Attribute(name = "e", required = false)
        public String email;
        @Attribute(name = "p", required = false)
        public String phone;
        @Attribute(name = "f", required = false)
        public String fullName;
    }

    @Root(strict = false)
    public static class WebimInfo {
        @Attribute(name = "a", required = false)
        public String clientFields;
    }

    @Root(strict = false)
    public static class AccessRecovery {
        /**
         * An absent "e" leaves the int at 0.
         */
        @Attribute(name = "e", required = false)
        public int recoveryShowHint;
    }

    @Root(strict = false)
    public static class LastAuth {
        @Attribute(name = "m", required = false)
        public String message;
        @Attribute(name = "i", required = false)
        public String showMessage;
    }

    @Root(strict = false)
    public static class CustomerBindingInfo {
        /**
         * Each "org" entry must carry "id"; one entry missing it makes parsing of the whole reply
         * fail.
         */
        @Attribute(name = "id")
        public String customerId;
        @Attribute(name = "ps", required = false)
        public String signatureScheme;

    }

    @Root(strict = false)
    public static class UserDelegatesInfo {
        /**
         * Starts as an empty list, so a personInfo element with no org entries yields an empty
         * list rather than null.
         */
        @ElementList(inline = true, required = false, entry = "org")
        public List<CustomerBindingInfo> customerBindingInfos = new ArrayList<>();
    }

    @Element(required = false, name = "s")
    public AccessState accessState;

    @Element(required = false, name = "ui")
    public UserDetails userDetails;

    @Element(required = false, name = "personInfo")
    public UserDelegatesInfo userDelegatesInfo;

    @Element(required = false, name = "webim")
    public WebimInfo webimInfo;

    @Element(required = false, name = "fp")
    public AccessRecovery accessRecovery;

    @Element(required = false, name = "lastAuth")
    public LastAuth lastAuth;
}
