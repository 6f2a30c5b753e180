/*
 * Builds the request for the bank's details: an "R" element of type bank with empty name and
 * context and no body. It extends BaseDocument rather than BaseAuthDocument, so it carries no
 * "sid" attribute.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Запрос сведений о банке
 * {@link com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class MyBankRequest extends BaseDocument {
    @Attribute(name = "v")
    private String version = "1.0";
    @Attribute(name = "t")
    private String documentType = "bank";
    @Attribute(name = "n")
    private String name = "";
    @Attribute(name = "c")
    private String context = "";

    /**
     * Copies the fixed values into the inherited fields.
     */
    public MyBankRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
