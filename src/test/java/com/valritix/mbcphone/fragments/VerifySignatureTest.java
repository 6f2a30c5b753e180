/*
 * Checks that asking to verify a signed document's signature ends with a dialog showing the bank's
 * verdict. The test opens My Documents on the signed list and taps document "No. 12" to get its
 * sheet. It presses "Verify signature" and builds the action form that the press started. It then
 * waits for a dialog with the expected text.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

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

/** Verifying a document's signature from its view, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class VerifySignatureTest {

    /**
     * A fresh bank is started before each test and stopped after it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The bank's check of a signed request's signature is shown to the user. */
    @Test
    public void theBanksCheckOfTheSignatureIsShown() throws Exception {
        // The SIGNED list is chosen so that "No. 12" is a document that already carries a
        // signature to verify.
        BaseUnrecoverableActivity screen = MyDocumentsTest.openMyDocuments(server, DocumentsArea.SIGNED);
        Dialog sheet = MyDocumentsTest.tap(screen, "No. 12");

        // Moves Robolectric's system clock two seconds on before the press, so the tap comes well
        // after the sheet opened.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), "Verify signature").performClick();
        // The started activity is only built and set up, which is what lets it run the
        // verification; the answer is then read from the dialog.
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup();

        // The expected text is built from the bank's configured phone, so it follows whatever
        // number the server holds.
        String said = "Signed with the SMS code sent to " + server.area(DocumentsArea.class).phone + ": signature valid";
        // getLatestDialog is null until some dialog has been shown, hence the check before reading
        // its window.
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(said)));
    }
}
