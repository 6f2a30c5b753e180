package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CreateQRCodePetitionFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.CreateQRCodePetitionEditFormController;
import com.valritix.mbcphone.widget.forms.CreateQRCodePetitionFieldsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SbpArea;

/** SBP → QR codes: the codes the bank registered for the petitions sent to it, and a new petition. */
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

    /** Job 42: SBP → Documents → QR code → Create: a petition for a QR code is filled in, signed and sent to the bank. */
    @Test
    public void aPetitionIsSignedAndSentAndTheBankIssuesItsCode() throws Exception {
        server = SbpPaymentTest.transferBank();
        server.area(SbpArea.class).salePoints.add(new SbpArea.SalePoint(server.area(AccountsArea.class).customers.get(0).id)
                .with("idtsp", "MA0000012345").with("nametsp", "Kiosk on Lenina").with("add", "Lenina st, 1"));
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        docs.findViewById(R.id.actionButton).performClick();
        Intent open = SbpTest.next(docs);
        assertEquals(CreateQRCodePetitionFormActivity.class.getName(), open.getComponent().getClassName());
        CreateQRCodePetitionFormActivity form = Robolectric.buildActivity(CreateQRCodePetitionFormActivity.class, open).setup().get();
        View screen = form.getWindow().getDecorView();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(screen).contains("QR code name")));
        SbpPaymentTest.type(screen, "QrcName", "Counter two");
        // The sale point as the TSP dictionary hands back the one chosen.
        ((CreateQRCodePetitionFieldsListener) ((CreateQRCodePetitionEditFormController) form.getFormController())
                .getFieldsListener()).onDictionaryClosed(SbpPaymentTest.chosen("TSP",
                "RegistrationDivisionCode", "MA0000012345", "CustomName", "Kiosk on Lenina", "Name", "Kiosk 1"));
        AppUnderTest.settle();

        SbpPaymentTest.signAndSend(server, form);
        DocumentsArea bank = server.area(DocumentsArea.class);

        DocumentsArea.Doc[] petition = new DocumentsArea.Doc[1];
        assertTrue(SbpTest.await(() -> (petition[0] = bank.documents.values().stream()
                .filter(d -> d.type.equals("SystemFastPayQR")).findFirst().orElse(null)) != null
                && petition[0].status == DocumentsArea.SENT));
        assertEquals("Counter two", petition[0].fields.get("QrcName"));
        assertEquals("MA0000012345", petition[0].fields.get("MerchantId"));
    }
}
