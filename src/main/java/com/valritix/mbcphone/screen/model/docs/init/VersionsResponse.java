package com.valritix.mbcphone.screen.model.docs.init;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Таблица версий: для каждого вида запроса (t, n, c) версия, которую сервер обслуживает
 */
@Root(name = "A", strict = false)
public class VersionsResponse extends BaseDocument {

    /**
     * Required: an error answer without "v" fails to parse.
     */
    @Attribute(name = "v")
    private String version;

    @ElementList(entry = "i", inline = true, required = false)
    public List<Version> versions = new ArrayList<>();

    /**
     * Equal when all four values are equal, so a set drops repeated rows.
     */
    @Root(strict = false)
    public static class Version {
        @Attribute(name = "t")
        public String documentType;
        @Attribute(name = "n", required = false)
        public String name;
        @Attribute(name = "c", required = false)
        public String context;
        @Attribute(name = "v")
        public String version;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Version)) return false;
            Version other = (Version) o;
            return Objects.equals(documentType, other.documentType) && Objects.equals(name, other.name)
                    && Objects.equals(context, other.context) && Objects.equals(version, other.version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(documentType, name, context, version);
        }
    }
}
