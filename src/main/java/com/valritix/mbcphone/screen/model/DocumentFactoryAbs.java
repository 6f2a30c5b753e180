/*
 * Abstract factory whose single method builds a new BaseDocument instance.
 */
package com.valritix.mbcphone.screen.model;

public abstract class DocumentFactoryAbs {

    public abstract BaseDocument create();
}
