/*
 * Builds the request for the table of document versions: an "R" element of type versionsinfo with
 * empty name and context. It extends BaseDocument, so it carries no "sid" attribute.
 */
package com.valritix.mbcphone.screen.model.docs.init;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Запрос таблицы версий документов
 * {@link com.valritix.mbcphone.screen.model.docs.init.VersionsResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class VersionsRequest extends BaseDocument {
    @Attribute(name = "v")
    private String version = "1.0";
    @Attribute(name = "t")
    private String documentType = "versionsinfo";
    @Attribute(name = "n")
    private String name = "";
    @Attribute(name = "c")
    private String context = "";

    /**
     * Copies the fixed values into the inherited fields.
     */
    public VersionsRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
