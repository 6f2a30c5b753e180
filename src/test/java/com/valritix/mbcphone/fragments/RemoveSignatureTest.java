/*
 * Robolectric test that removes the signature of a signed document from its sheet in My documents.
 * The server area's signed document is opened, and Remove signature starts an action screen that
 * asks which key signed the document. The test picks the SMS key, then checks that the server's
 * copy is back to SAVED with no signature and that the success message names that status.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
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

/** Removing a document's signature from its view, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class RemoveSignatureTest {

    /**
     * Started in signIn and stopped in stopServer, once per test.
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

    /** The signature of a signed request is removed with the key it was made with; it is saved again. */
    @Test
    public void aSignedRequestsSignatureIsRemoved() throws Exception {
        BaseUnrecoverableActivity screen = MyDocumentsTest.openMyDocuments(server, DocumentsArea.SIGNED);
        Dialog sheet = MyDocumentsTest.tap(screen, "No. 12");

        // Moves the emulated clock on two seconds before the press, as RevokeDocumentTest does
        // before each sheet or form action.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), "Remove signature").performClick();
        ActionFormActivity action = Robolectric.buildActivity(ActionFormActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        // The key is listed by "SMS " followed by the phone the documents area holds.
        String key = "SMS " + server.area(DocumentsArea.class).phone;
        assertTrue("the user is asked which key signed it", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), key) != null));
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), key).performClick();

        DocumentsArea.Doc doc = server.area(DocumentsArea.class).documents.get("77");
        assertTrue(SignedIn.await(() -> doc.status == DocumentsArea.SAVED));
        assertNull(doc.signature);
        // The expected message is the remove-sign success text filled with the Status_3 name, the
        // status checked just above.
        String said = action.getString(R.string.DocAction_REMOVE_SIGN_ResultOK, action.getString(R.string.Status_3));
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(said)));
    }
}
