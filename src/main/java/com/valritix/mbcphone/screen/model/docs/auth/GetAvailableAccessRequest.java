/*
 * Builds the request for what the signed-in user may do: an "R" element of type auth and name
 * access, with an empty context and no body. The session id comes from BaseAuthDocument.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Запрос доступных пользователю возможностей после входа
 * {@link com.valritix.mbcphone.screen.model.docs.auth.GetAvailableAccessResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class GetAvailableAccessRequest extends BaseAuthDocument {
    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "auth";

    @Attribute(name = "n")
    private String name = "access";

    @Attribute(name = "c")
    private String context = "";

    /**
     * Copies the fixed values into the inherited fields once the field initializers have run.
     */
    public GetAvailableAccessRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
