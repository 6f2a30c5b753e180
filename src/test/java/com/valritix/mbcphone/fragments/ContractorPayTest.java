/*
 * Robolectric tests of starting a payment from a counterparty's payment requisites, run against a
 * bank set up by PaymentOrderTest.signInPayer. openRequisites, also used by the edit tests, stores
 * the counterparty through openWithOne, opens its sheet and builds the requisites screen. pay then
 * starts the payment form from the actions menu. The checks read the form's text and the requests
 * the bank received.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.ContractorRequisitesActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DictionaryArea;

/** A payment to a counterparty, made from its payment requisites, opens filled with them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContractorPayTest {

    /**
     * Set before each test and stopped after it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = PaymentOrderTest.signInPayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The payment requisites of the counterparty the bank keeps, opened from its sheet. */
    static ContractorRequisitesActivity openRequisites(BankServer server) throws Exception {
        Activity contractors = ContractorsTest.openWithOne(server);
        // The sheet's payment requisites action starts the requisites screen, whose intent is read
        // from the counterparties screen's shadow.
        ContractorsTest.openSheet(contractors).findViewById(R.id.item_action_payment_requisites).performClick();
        Intent requisites = shadowOf(contractors).getNextStartedActivity();
        assertNotNull("the requisites are started", requisites);
        ContractorRequisitesActivity activity = Robolectric.buildActivity(ContractorRequisitesActivity.class, requisites).setup().get();
        SignedIn.await(() -> false);
        View root = activity.getWindow().getDecorView();
        // 044525225 is the BIC keepOne stored, so seeing it shows that the requisites have loaded
        // before the caller goes on.
        assertTrue(AppUnderTest.texts(root), AppUnderTest.texts(root).contains("044525225"));
        return activity;
    }

    /** The payment form, started from the requisites' actions. */
    private static PaymentFormActivity pay(ContractorRequisitesActivity activity) throws Exception {
        activity.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        // Presses the actions menu entry by its shown English text.
        PaymentOrderTest.press(activity, "Create payment");
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the payment form is started", payment);
        // Returns the form once it is set up, without waiting; callers wait for its content
        // themselves.
        return Robolectric.buildActivity(PaymentFormActivity.class, payment).setup().get();
    }

    @Test
    public void aPaymentIsMadeFromTheCounterpartysRequisites() throws Exception {
        PaymentFormActivity form = pay(openRequisites(server));
        // The counterparty's name, as keepOne stored it, must appear somewhere in the form.
        assertTrue("the form shows the counterparty", SignedIn.await(() ->
                AppUnderTest.texts(form.getWindow().getDecorView()).contains("Horns and Hooves LLC")));
    }

    /** A payment to the counterparty has the bank check it, and shows its light's report. */
    @Test
    public void thePaymentsReceiverIsChecked() throws Exception {
        // Both values are set before the screens open: the customer's traffic light flag, and the
        // bank's answer for the counterparty's INN, a level and a report text.
        server.area(AccountsArea.class).customers.get(0).trafficLight = "1";
        server.area(DictionaryArea.class).trafficLights.put("7701234567", new String[]{"2", "Tax arrears found"});
        View root = pay(openRequisites(server)).getWindow().getDecorView();
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("Tax arrears found")));
        // The bank must have received a dictionary remotecorresp check request whose body carries
        // the counterparty's INN.
        assertTrue(server.received.stream().anyMatch(r -> r.is("dictionary", "remotecorresp", "check") && r.body.contains("7701234567")));
    }
}
