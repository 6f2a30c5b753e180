/*
 * Maps the answer to the last-sign-in setting as a non-strict root "A" that declares no fields of
 * its own.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class ShowLastAuthResponse extends BaseDocument {
}
