package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** SBP → Documents: the SBP transfers the bank keeps, listed by day. */
@RunWith(RobolectricTestRunner.class)
public class SbpDocsTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTransfersTabListsTheSavedTransfers() throws Exception {
        server = SbpTest.sbpBank();
        DocumentsArea.Doc transfer = new DocumentsArea.Doc();
        transfer.id = "7";
        transfer.type = "SystemFastPay";
        transfer.status = DocumentsArea.SAVED;
        transfer.fields.put("ReceiverPAM", "Anna K.");
        transfer.fields.put("Amount", "250.00");
        transfer.fields.put("Ground", "Refund of the deposit");
        transfer.fields.put("DocumentDate", "02.12.2026");
        server.area(DocumentsArea.class).documents.put(transfer.id, transfer);

        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Refund of the deposit")));
        String shown = AppUnderTest.texts(docs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Anna K."));
    }
}
