/*
 * Checks that a cancellation request started from the sent documents list with no payment filled
 * in is refused on save. Under Robolectric, a BankServer is started with the app signed in before
 * each test and stopped after it. Each test therefore begins with a signed-in app and a server
 * whose received requests can be inspected afterwards.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CancellationRequestFormActivity;
import com.valritix.mbcphone.siab.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** The rules a cancellation request is checked by before it is saved, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class RevokeRulesTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * A cancellation request made from My documents' Create button names no payment yet: saving it
     * tells the user to enter the revoked document's number and date, and nothing reaches the bank.
     */
    @Test
    public void aRequestWithoutThePaymentToRevokeIsNotSaved() throws Exception {
        BaseUnrecoverableActivity screen = MyDocumentsTest.openMyDocuments(server, DocumentsArea.SENT);
        PaymentOrderTest.find(screen.getWindow().getDecorView(), "Create").performClick();
        // Create starts the form for a result, so the intent comes from
        // getNextStartedActivityForResult. Robolectric records started activities without
        // launching them, so the form is built from that intent here.
        CancellationRequestFormActivity form = Robolectric.buildActivity(CancellationRequestFormActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(form.getWindow().getDecorView()).contains("Payment order")));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        // The actions button opens a dialog, and its Save runs the form's checks. The dialog shown
        // next carries the messages those checks produce.
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save").performClick();
        AppUnderTest.settle();

        String told = AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Both messages are expected in one dialog, the number error first and the date error
        // second, joined by a newline. A change in their order or separator fails here.
        assertTrue(told, told.contains(form.getString(R.string.cancellation_request_number_error) + "\n"
                + form.getString(R.string.cancellation_request_date_error)));
        // Two things show that the refused request never left the app: nothing was started, and
        // the server's received list holds no document put request of type CancellationRequest.
        assertNull("no action is run", shadowOf(form).getNextStartedActivity());
        assertFalse(server.received.stream().anyMatch(r -> r.is("document", "CancellationRequest", "put")));
    }
}
