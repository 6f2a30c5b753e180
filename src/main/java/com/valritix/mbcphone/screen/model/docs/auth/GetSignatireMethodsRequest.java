/*
 * Request "R" for the signature methods available right now. Like ConfirmationCodeRequest, the
 * constructor fills both the inherited fields and the same-named private annotated ones. Its
 * nested ConfirmInfo sends the AUTH permission ordinal as operType and an empty docType. It is
 * written only when confirmInfo is set, since the element is optional.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.widget.action.model.ActionFilter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Запрос списка доступных для пользователя методов аутентификации на данный момент.
 * {@link com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class GetSignatireMethodsRequest extends BaseAuthDocument {
    @Element(required = false, name = "p")
    public ConfirmInfo confirmInfo;

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "n")
    private String name;

    @Attribute(name = "t")
    private String documentType;

    @Attribute(name = "c")
    private String context;

    public GetSignatireMethodsRequest(String name, String type, String context) {
        super.name = name;
        super.documentType = type;
        super.context = context;
        this.name = name;
        this.documentType = type;
        this.context = context;
    }

    @Root(strict = false)
    public static class ConfirmInfo {
        @Attribute(name = "operType")
        private int operationType = ActionFilter.ActionPermission.AUTH.ordinal();
        /**
         * Initialized to "" so that the required docType attribute has a value when written.
         */
        @Attribute(name = "docType")
        private String docType = "";
    }
}
