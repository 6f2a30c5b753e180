/*
 * Tests two actions from a document's view sheet in My Documents: forwarding a sent request as a
 * PDF, and sending a signed one. Each test opens My Documents through
 * MyDocumentsTest.openMyDocuments, with the server's document in a given status, and taps the "No.
 * 12" row. It then clicks an action and builds ActionFormActivity from the intent that click
 * started; that activity carries out the action against the server. The result is read from the
 * chooser intent and the saved file, or from the document's status on the server.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/** A document's actions from its view sheet, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActionsTest {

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
     * A sent request's view offers verifying its signature and forwarding it; forwarded as
     * a PDF, the form the bank prints is handed to the share chooser.
     */
    @Test
    public void aSentDocumentsPrintFormIsForwardedAsPdf() throws Exception {
        BaseUnrecoverableActivity screen = MyDocumentsTest.openMyDocuments(server, bankserver.DocumentsArea.SENT);
        // The row is found by the number it shows, 12, while the server keys the same document as
        // "77"; the PDF name and the status lookup use 77.
        Dialog sheet = MyDocumentsTest.tap(screen, "No. 12");
        String offered = AppUnderTest.texts(sheet.getWindow().getDecorView());
        assertTrue(offered, offered.contains("Verify signature") && offered.contains("Forward"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), "Forward").performClick();
        ActionFormActivity action = Robolectric.buildActivity(ActionFormActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Waits for the dialog that offers the formats, with "Pdf" among them, before clicking it.
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pdf") != null));
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pdf").performClick();

        // A one-element array lets the lambda store the chooser intent it pops.
        Intent[] chooser = new Intent[1];
        assertTrue(SignedIn.await(() -> (chooser[0] = shadowOf(action).getNextStartedActivity()) != null));
        // The chooser carries the share intent in EXTRA_INTENT, and that intent carries the file's
        // Uri in EXTRA_STREAM.
        Uri file = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("files", file.getPathSegments().get(0));
        // Strips the leading "/files/" and resolves the rest under getFilesDir; for example,
        // "/files/x/CancellationRequest_77.pdf" becomes filesDir/x/CancellationRequest_77.pdf.
        File printed = new File(action.getFilesDir(), file.getPath().substring("/files/".length()));
        assertTrue(printed.getName(), printed.getName().endsWith("CancellationRequest_77.pdf"));
        // The file must hold exactly the print form the server returns for this request, which
        // names request number 12.
        assertEquals("%PDF-1.4\n% CancellationRequest 12\n", new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8));
    }
    /** A signed request's view offers sending it; sent, the bank has it sent. */
    @Test
    public void aSignedDocumentIsSentFromItsView() throws Exception {
        BaseUnrecoverableActivity screen = MyDocumentsTest.openMyDocuments(server, bankserver.DocumentsArea.SIGNED);
        Dialog sheet = MyDocumentsTest.tap(screen, "No. 12");

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), "Send").performClick();
        // setup() is what runs the send; the activity itself is not kept, because only the
        // server's state is checked.
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup();

        // The document is looked up by its server key "77", not by its shown number.
        assertTrue(SignedIn.await(() -> server.area(bankserver.DocumentsArea.class).documents.get("77").status
                == bankserver.DocumentsArea.SENT));
    }
}
