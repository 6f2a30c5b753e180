package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.InvoicesArea;

/**
 * Invoices and acts from an account's menu: the account's invoices, each with its payer and the
 * sum of its goods.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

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
    public void theAccountsInvoicesAreListedWithTheirGoodsSum() throws Exception {
        DocumentsArea.Doc bill = new DocumentsArea.Doc();
        bill.id = "701";
        bill.type = "OutgoingInvoice";
        bill.status = 3;
        bill.fields.put("DocumentNumber", "12");
        bill.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        bill.fields.put("PayerName", "Beta Trading LLC");
        server.area(DocumentsArea.class).documents.put(bill.id, bill);
        server.area(InvoicesArea.class).goods.put(bill.id, List.of(new InvoicesArea.Line("Paper A4", 250, 4, "pack", "20")));

        int account = StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.INVOICES);
        intent.putExtra("AccountID", account);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(activity.getWindow().getDecorView());
            return texts.contains("Beta Trading LLC") && texts.contains("1 000");
        }));
    }
}
