/*
 * Abstract document base with version, name, type and context string fields, none of them
 * annotated for XML.
 */
package com.valritix.mbcphone.screen.model;

public abstract class BaseDocument {
    public String version;

    public String name;

    public String documentType;

    public String context;

}
