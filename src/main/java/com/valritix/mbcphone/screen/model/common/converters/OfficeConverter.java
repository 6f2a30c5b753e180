package com.valritix.mbcphone.screen.model.common.converters;

import com.valritix.mbcphone.screen.model.docs.bank.Office;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads an office point: the common point attributes, the name ("n"), the phone ("p"), and the
 * "l" and "f" attributes into legal and fiz.
 */
public class OfficeConverter extends PointConverter<Office> {

    @Override
    public Office read(InputNode node) throws Exception {
        Office office = new Office();
        office.name = getStringOrNull(node.getAttribute("n"));
        office.phone = getStringOrNull(node.getAttribute("p"));
        office.legal = getStringOrNull(node.getAttribute("l"));
        office.fiz = getStringOrNull(node.getAttribute("f"));
        return read(node, office);
    }

    @Override
    public void write(OutputNode node, Office value) {
    }
}
