/*
 * Maps the device-list answer: a "ds" wrapper of "d" entries, each with a required uid (u) and
 * IMEI (i), an optional name and an optional creation value.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class MyDevicesResponse extends BaseDocument {

    @Root(name = "d", strict = false)
    public static class Device {
        @Attribute(name = "u")
        public String uid;

        @Attribute(name = "i")
        public String imei;

        @Attribute(name = "n", required = false)
        public String name;

        /**
         * A boxed Long, so an absent "c" is held as null rather than 0.
         */
        @Attribute(name = "c", required = false)
        public Long created;
    }

    /**
     * Not inline: entries are read from inside a "ds" wrapper element; the field starts as an
     * empty list.
     */
    @ElementList(name = "ds", required = false)
    public List<Device> devices = new ArrayList<>();
}
