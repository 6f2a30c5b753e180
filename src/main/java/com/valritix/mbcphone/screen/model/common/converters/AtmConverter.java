package com.valritix.mbcphone.screen.model.common.converters;

import com.valritix.mbcphone.screen.model.docs.bank.Atm;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads an ATM point: the common point attributes, and "p" as its name.
 */
public class AtmConverter extends PointConverter<Atm> {

    @Override
    public Atm read(InputNode node) throws Exception {
        Atm atm = new Atm();
        atm.name = getStringOrNull(node.getAttribute("p"));
        return read(node, atm);
    }

    @Override
    public void write(OutputNode node, Atm value) {
    }
}
