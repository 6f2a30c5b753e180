package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/** SBP → Documents → Transfers → Create: the form of an SBP transfer by phone number. */
@RunWith(RobolectricTestRunner.class)
public class SbpPaymentTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCreateButtonOpensTheTransferForm() throws Exception {
        server = SbpTest.sbpBank();
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);
        AppUnderTest.settle();
        docs.findViewById(R.id.actionButton).performClick();
        Intent open = SbpTest.next(docs);
        assertEquals(SbpPaymentFormActivity.class.getName(), open.getComponent().getClassName());
        SbpPaymentFormActivity form = Robolectric.buildActivity(SbpPaymentFormActivity.class, open).setup().get();

        // The new transfer gets its number from the bank.
        assertTrue(SbpTest.await(() -> SbpTest.received(server, "document", "SystemFastPay", "documentnumber") != null));
        assertTrue(AppUnderTest.texts(form.getWindow().getDecorView()).contains(form.getString(R.string.document_actions)));
    }
}
