/*
 * Robolectric tests of the account's payments screen, driven against a bank server. Each test
 * starts a signed-in server before and stops it after. Each test seeds payment orders into the
 * server's documents area and only then opens the screen from the account card's menu, so the list
 * loads them. The tests poll the window's texts with SignedIn.await until the expected rows show.
 * paymentsOf seeds one fully filled order, and openOrder taps its row and waits for the bank to be
 * asked for it.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;

/** The account's payment orders, as the bank keeps them, listed by day. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsListTest {

    /**
     * Shared by every step of one test; its areas must be filled before a screen opens, because
     * the screens fetch their data on opening.
     */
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
        BaseUnrecoverableActivity screen = paymentsOf(DocumentsArea.SAVED);

        // The first argument is the assertion message, so a failing run prints every text the
        // screen showed.
        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() -> {
            String shown = AppUnderTest.texts(screen.getWindow().getDecorView());
            return shown.contains("Beta LLC") && shown.contains("For goods under contract 5") && shown.contains("Saved");
        }));
    }

    /**
     * Repeat from a payment's own view (offered while no ruble account pays): the form
     * opens filled from the payment, with the next number the bank gives.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aPaymentIsRepeatedFromItsView() throws Exception {
        // Runs before paymentsOf opens the screen, so the accounts the app loads already carry
        // type 0.
        server.area(AccountsArea.class).accounts.forEach(account -> account.type = 0);
        BaseUnrecoverableActivity screen = paymentsOf(DocumentsArea.SENT);
        openOrder(screen);
        PaymentOrderTest.press(screen, "Repeat");
        // Gives the intent Repeat started, or null if it started nothing, which the next line
        // rules out.
        Intent repeat = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the payment form opens", repeat);
        // Robolectric does not launch the started activity by itself; building it from the
        // captured intent and calling setup takes it through creation to resumed.
        PaymentFormActivity form = Robolectric.buildActivity(PaymentFormActivity.class, repeat).setup().get();
        View root = form.getWindow().getDecorView();
        // The seeded order is number 12, so "13 [Number]" shows the form took the next number and
        // not the old one; each text reads as value then [label].
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("13 [Number]")
                && AppUnderTest.texts(root).contains("Beta LLC [Receiver]")
                && AppUnderTest.texts(root).contains("For goods under contract 5 [Purpose of payment]")));
    }

    /**
     * From the account's menu: in the filter panel the category picks from its list, the
     * status from the statuses of that category; the list keeps the orders of the status picked.
     */
    @Test
    public void theFilterKeepsTheOrdersOfTheStatusPicked() throws Exception {
        // Two orders, 77 saved and 78 signed, so filtering by Signed must keep one row and drop
        // the other.
        for (String[] kept : new String[][]{{"77", "Beta LLC"}, {"78", "Gamma LLC"}}) {
            DocumentsArea.Doc order = new DocumentsArea.Doc();
            order.id = kept[0];
            order.type = "PaymentOrder";
            order.status = order.id.equals("77") ? DocumentsArea.SAVED : DocumentsArea.SIGNED;
            // DocumentDate is stored as the current time in epoch milliseconds, written as a
            // string.
            order.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
            order.fields.put("Receiver", kept[1]);
            server.area(DocumentsArea.class).documents.put(order.id, order);
        }
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu("40702810900000000001", R.id.item_payments);
        View root = screen.getWindow().getDecorView();
        // Waits for the unfiltered list to load before touching the filter, or the later check
        // could pass on an empty list.
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(root).contains("Beta LLC")));

        // Pressed once here to reach the filter panel and once more after the picks.
        shadowOf(screen).clickMenuItem(R.id.main_action);
        // Category is picked before Status because the status choices come from the category
        // picked.
        MyDocumentsTest.pick(screen, "Category", screen.getString(R.string.DocumentsCategoryName_NEW));
        MyDocumentsTest.pick(screen, "Status", "Signed");
        shadowOf(screen).clickMenuItem(R.id.main_action);
        // Gamma LLC is the signed order and Beta LLC the saved one, so only Gamma may remain.
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("Gamma LLC")
                && !AppUnderTest.texts(root).contains("Beta LLC")));
    }

    /** Opens the order from the list, as a user taps it; its view fetches it from the bank. */
    private void openOrder(BaseUnrecoverableActivity screen) throws Exception {
        // A one-slot array lets the lambda passed to await store the view it finds.
        View[] item = new View[1];
        assertTrue(SignedIn.await(() -> (item[0] = PaymentOrderTest.find(screen.getWindow().getDecorView(), "Beta LLC")) != null));
        // The found view holds the receiver's text; the walk climbs its ancestors to the first one
        // that has a click listener, the row a user would tap.
        while (!item[0].hasOnClickListeners()) {
            item[0] = (View) item[0].getParent();
        }
        item[0].performClick();
        // server.received records each request the app made; this waits for a document get of type
        // PaymentOrder.
        assertTrue("the payment is fetched", SignedIn.await(() -> server.received.stream()
                .anyMatch(r -> r.is("document", "PaymentOrder", "get"))));
        // A condition that never holds keeps await waiting, so the fetched order has time to show
        // before the caller presses anything.
        SignedIn.await(() -> false);
    }

    /** The payments screen of the account, opened from its card's menu, the bank keeping one order of this status. */
    private BaseUnrecoverableActivity paymentsOf(int status) throws Exception {
        DocumentsArea.Doc order = new DocumentsArea.Doc();
        order.id = "77";
        order.type = "PaymentOrder";
        order.status = status;
        order.fields.put("BankRecordID", "77");
        order.fields.put("DocumentNumber", "12");
        order.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        order.fields.put("CustomerBankRecordID", "C1");
        // The payer account matches the account opened at the end, so the order belongs in that
        // account's list.
        order.fields.put("PayerAccount", "40702810900000000001");
        order.fields.put("Receiver", "Beta LLC");
        order.fields.put("ReceiverAccount", "40702810000000000002");
        order.fields.put("Amount", "1500.0");
        order.fields.put("Ground", "For goods under contract 5");
        order.fields.put("PaymentType", "2");
        server.area(DocumentsArea.class).documents.put(order.id, order);
        // The same order id 77 is reused across calls, so each test holds exactly one order seeded
        // this way.
        return HomeJobsTest.fromMenu("40702810900000000001", R.id.item_payments);
    }
}
