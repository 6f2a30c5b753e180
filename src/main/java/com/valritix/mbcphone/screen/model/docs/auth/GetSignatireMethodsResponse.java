/*
 * Reply listing signature methods: inline "k" entries fill confirmAuthMethods and inline "s"
 * entries fill authMethods, both as SignatureConfirmation. confirmAuthMethods has no initial list,
 * so it can stay null when no "k" entries arrive. authMethods starts as an empty list.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Ответ от GetSignatireMethodsRequest,
 * включает списки методов аутентификации.
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class GetSignatireMethodsResponse extends BaseDocument {
    public enum SignatureType {
        SMS,
        ETOKEN_PASS,
        PAY_CONTROL, //ПлатёжКонтроль
    }

    @Root(strict = false)
    public static class SignatureConfirmation {
        @Attribute(name = "u")
        public String id;
        @Attribute(name = "p")
        public String name;
        @Attribute(name = "t")
        public int signatureType;
        @Attribute(name = "k", required = false)
        public String pcKeyId;

        /**
         * Maps the numeric "t": 1 gives SMS, 4 gives PAY_CONTROL, and every other number, such as
         * 0 or 2, gives ETOKEN_PASS.
         */
        public SignatureType getSignatureType() {
            switch (signatureType) {
                case 1: return SignatureType.SMS;
                case 4: return SignatureType.PAY_CONTROL;
                default:
                     return SignatureType.ETOKEN_PASS;
            }
        }

        @Override
        public String toString() {
            // Returns the required "p" display name, so a list of methods shows as their names.
            return name;
        }
    }

    @ElementList(inline = true, entry = "k", required = false)
    public List<SignatureConfirmation> confirmAuthMethods;
    @ElementList(inline = true, entry = "s", required = false)
    public List<SignatureConfirmation> authMethods = new ArrayList<>();


}
