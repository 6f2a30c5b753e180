/*
 * Builds the request that sets whether last-sign-in details are shown: root "R" with v=1.0,
 * t=settings, n=lastauth, c=show, and a "p" element whose "v" carries the caller's value.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Показ сведений о последнем входе {@link ShowLastAuthResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class ShowLastAuthRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class Show {
        @Attribute(name = "v")
        public String value;
    }

    @Element(name = "p")
    public Show show = new Show();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "settings";

    @Attribute(name = "n")
    private String name = "lastauth";

    @Attribute(name = "c")
    private String context = "show";

    /**
     * Only the document attributes are set here; show.value stays null until the caller assigns
     * it.
     */
    public ShowLastAuthRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
