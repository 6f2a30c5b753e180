package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** The account's payment orders, as the bank keeps them, listed by day (job 21). */
@RunWith(RobolectricTestRunner.class)
public class PaymentsListTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePaymentsScreenListsTheOrdersTheBankKeeps() throws Exception {
        DocumentsArea.Doc order = new DocumentsArea.Doc();
        order.id = "77";
        order.type = "PaymentOrder";
        order.status = DocumentsArea.SAVED;
        order.fields.put("BankRecordID", "77");
        order.fields.put("DocumentNumber", "12");
        order.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        order.fields.put("CustomerBankRecordID", "C1");
        order.fields.put("PayerAccount", "40702810900000000001");
        order.fields.put("Receiver", "Beta LLC");
        order.fields.put("Amount", "1500.0");
        order.fields.put("Ground", "For goods under contract 5");
        order.fields.put("PaymentType", "2");
        server.area(DocumentsArea.class).documents.put(order.id, order);
        int account = StatementJobsTest.openMainScreen("40702810900000000001");

        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.PAYMENTS, account);

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() -> {
            String shown = AppUnderTest.texts(screen.getWindow().getDecorView());
            return shown.contains("Beta LLC") && shown.contains("For goods under contract 5") && shown.contains("Saved");
        }));
    }
}
