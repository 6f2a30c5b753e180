/*
 * Request document "R" asking for a confirmation code. The constructor copies name, type and
 * context both into the inherited fields and into this class's private annotated fields of the
 * same names. The private ones carry the XML attribute names "n", "t" and "c".
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.widget.action.model.ActionFilter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class ConfirmationCodeRequest extends BaseAuthDocument {
    @Element(required = false,name = "u")
    public String profileUID;

    @Root(strict = false)
    public static class ConfirmInfo {
        /**
         * Sent as attribute operType, holding the ordinal of the AUTH permission; reordering the
         * ActionPermission constants changes the number sent.
         */
        @Attribute(name = "operType")
        private int operationType = ActionFilter.ActionPermission.AUTH.ordinal();
        @Attribute(name = "u")
        public String profileUID;
    }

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

    public ConfirmationCodeRequest(String name, String type, String context) {
        super.name = name;
        super.documentType = type;
        super.context = context;
        this.name = name;
        documentType = type;
        this.context = context;
    }


}
