package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CreateQRCodePetitionFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.CreateQRCodePetitionEditFormController;
import com.valritix.mbcphone.widget.forms.CreateQRCodePetitionFieldsListener;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SbpArea;

/** SBP → Documents → QR code → Create: a petition for a QR code, signed and sent to the bank, which issues the code. */
@RunWith(RobolectricTestRunner.class)
public class SbpQrPetitionTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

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
        ContentValues point = new ContentValues();
        point.put("RegistrationDivisionCode", "MA0000012345");
        point.put("CustomName", "Kiosk on Lenina");
        point.put("Name", "Kiosk 1");
        Bundle chosen = new Bundle();
        chosen.putString("DictionaryName", "TSP");
        chosen.putParcelable("DictionaryItemData", point);
        ((CreateQRCodePetitionFieldsListener) ((CreateQRCodePetitionEditFormController) form.getFormController())
                .getFieldsListener()).onDictionaryClosed(chosen);
        AppUnderTest.settle();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        SbpTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign and send").performClick();
        ActionFormActivity flow = Robolectric.buildActivity(ActionFormActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        DocumentsArea bank = server.area(DocumentsArea.class);
        assertTrue(SbpTest.await(() -> !bank.outbox.isEmpty() && flow.findViewById(R.id.code) != null));
        ((TextView) flow.findViewById(R.id.code)).setText(bank.outbox.get(0));

        DocumentsArea.Doc[] petition = new DocumentsArea.Doc[1];
        assertTrue(SbpTest.await(() -> (petition[0] = bank.documents.values().stream()
                .filter(d -> d.type.equals("SystemFastPayQR")).findFirst().orElse(null)) != null
                && petition[0].status == DocumentsArea.SENT));
        assertEquals("Counter two", petition[0].fields.get("QrcName"));
        assertEquals("MA0000012345", petition[0].fields.get("MerchantId"));
    }
}
