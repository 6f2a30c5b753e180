/*
 * Reads small XML snippets through Simple XML into the app's office, ATM and exchange-rate models
 * and checks which field each attribute lands in. Offices and ATMs go through a Persister with two
 * local wrapper roots that hold their list of d entries. Rates go through the app's own
 * DocumentUtils.stringToXml. Both tests run under Robolectric with a plain Application, so the
 * app's own Application class is not created.
 */
package com.valritix.mbcphone.screen.model.common.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;
import com.valritix.mbcphone.screen.model.docs.bank.Atm;
import com.valritix.mbcphone.screen.model.docs.bank.Office;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * How the bank's office and ATM entries are read for the map and the list: "p" is an office's
 * phone but an ATM's name, services are collected, and a point without coordinates keeps none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PointConverterTest {

    /**
     * Wrapper root used only here; strict = false lets the reader skip the v attribute and
     * anything else it does not map, and each inline d element becomes one Office.
     */
    @Root(name = "A", strict = false)
    static class Offices {
        /**
         * required = false means an A with no d entries reads without failing, leaving the list
         * null.
         */
        @ElementList(entry = "d", inline = true, required = false)
        List<Office> offices;
    }

    /**
     * Same shape as Offices, but the d entries are read as Atm, so the same p attribute goes
     * through Atm's mapping instead of Office's.
     */
    @Root(name = "A", strict = false)
    static class Atms {
        @ElementList(entry = "d", inline = true, required = false)
        List<Atm> atms;
    }

    @Test
    public void officeAndAtmEntriesFillTheirOwnFields() throws Exception {
        // AnnotationStrategy makes Simple apply @Convert converters declared on the models;
        // without it any such converter would be ignored.
        Persister persister = new Persister(new AnnotationStrategy());
        Office office = persister.read(Offices.class, "<A v=\"1.0\"><d b=\"1\" a=\"1 Central Street\""
                + " w=\"9-18\" t=\"55.75\" g=\"37.62\" n=\"Head office\" p=\"+7 800\" l=\"yes\">"
                + "<s i=\"7\" j=\"Cash\" k=\"Cash desk\"/><s i=\"8\" j=\"Safe\"/></d></A>").offices.get(0);
        // This ATM has no t or g attributes, so it covers a point without coordinates.
        Atm atm = persister.read(Atms.class, "<A v=\"1.0\"><d b=\"10\" a=\"2 Side Street\" p=\"Lobby ATM\"/></A>").atms.get(0);

        assertEquals("Head office", office.getTitle());
        assertEquals("+7 800", office.phone);
        assertEquals("yes", office.legal);
        // The t attribute becomes the position's latitude, 55.75 here.
        assertEquals(55.75, office.getPosition().latitude, 1e-9);
        // Both s children are kept in document order, including the second one that has no k
        // attribute.
        assertEquals(2, office.services.size());
        assertEquals("Safe", office.services.get(1).name);
        assertEquals("Lobby ATM", atm.getTitle());
        assertEquals("2 Side Street", atm.getSnippet());
        // With no t attribute the raw lat field stays null, yet getLatitude reports 0 instead of
        // failing.
        assertNull(atm.lat);
        assertEquals(0, atm.getLatitude(), 0);
    }

    @Test
    public void aRateWithoutItsSalePriceAndChangeIsReadWithTheOthers() throws Exception {
        // The USD rate has no s or ds attributes and the EUR rate has both, so the optional ones
        // must not stop either row from being read.
        ExchangeRatesDocumentResponse rates = DocumentUtils.stringToXml("<A v=\"3.0\">"
                + "<c i=\"840\" c=\"USD\" d=\"1\" t=\"1\" b=\"90.5\" db=\"0.5\" l=\"1\" r=\"RUB\" w=\"643\"/>"
                + "<c i=\"978\" c=\"EUR\" d=\"1\" t=\"1\" b=\"98.5\" s=\"99.75\" db=\"0\" ds=\"-1\" l=\"1\" r=\"RUB\" w=\"643\"/>"
                + "</A>", ExchangeRatesDocumentResponse.class);

        assertEquals(2, rates.items.size());
        assertEquals(90.5, rates.items.get(0).buyPrice, 0.001);
        assertEquals(99.75, rates.items.get(1).salePrice, 0.001);
    }
}
