package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertTrue;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** SBP → QR codes: the codes the bank registered for the petitions sent to it. */
@RunWith(RobolectricTestRunner.class)
public class SbpQrCodesTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSentPetitionIsListedAsItsRegisteredCode() throws Exception {
        server = SbpTest.sbpBank();
        DocumentsArea.Doc petition = new DocumentsArea.Doc();
        petition.id = "9";
        petition.type = "SystemFastPayQR";
        petition.status = DocumentsArea.SENT;
        petition.fields.put("QrcName", "Counter one");
        petition.fields.put("MerchantName", "Kiosk on Lenina");
        petition.fields.put("QrcType", "01");
        server.area(DocumentsArea.class).documents.put(petition.id, petition);

        BaseUnrecoverableActivity codes = SbpTest.openSection(server, 3);

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(codes.getWindow().getDecorView()).contains("Counter one")));
    }
}
