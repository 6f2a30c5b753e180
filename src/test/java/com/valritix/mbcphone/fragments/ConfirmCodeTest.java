package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** Signing a document with the code the bank sends by SMS, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmCodeTest {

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
     * Signing saves the request and asks the bank for the data to sign, which sends the
     * code by SMS; a wrong code is refused and the screen tells the attempts left.
     */
    @Test
    public void aWrongSmsCodeIsRefusedWithTheAttemptsLeft() throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        ActionFormActivity action = RevokeDocumentTest.act(RevokeDocumentTest.revoke(server), "Sign");
        assertTrue("the code screen opens once the bank sent the code", SignedIn.await(() ->
                !bank.outbox.isEmpty() && action.findViewById(R.id.code) != null));
        String wrong = bank.outbox.get(0).equals("000000") ? "111111" : "000000";

        ((TextView) action.findViewById(R.id.code)).setText(wrong);

        String attemptsLeft = action.getString(R.string.ExtAuthWrongCodeError, "2");
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(attemptsLeft)));
        assertEquals("nothing is signed", DocumentsArea.SAVED, bank.documents.values().stream()
                .filter(d -> d.type.equals("CancellationRequest")).findFirst().get().status);
    }
    /** With the code the bank sent, the app signs the data it gave out and the bank keeps the signature. */
    @Test
    public void theRightSmsCodeSignsTheDocument() throws Exception {
        assertTrue("the bank keeps a signature that verifies", enterTheSentCode("Sign", DocumentsArea.SIGNED));
    }

    /** Signed and sent with the right code, the bank keeps the signature and has the document sent. */
    @Test
    public void signAndSendSendsTheSignedDocument() throws Exception {
        assertTrue("the bank has it sent, signed", enterTheSentCode("Sign and send", DocumentsArea.SENT));
    }

    /**
     * The code typed, the user leaves the app before the bank's answer reaches it: back in the
     * app, the action screen tells the document signed.
     */
    @Test
    public void theAnswerToTheCodeThatCameWhileAwayIsShownOnReturn() throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        ActivityController<ActionFormActivity> acting = RevokeDocumentTest.acting(RevokeDocumentTest.revoke(server), "Sign");
        ActionFormActivity action = acting.get();
        assertTrue(SignedIn.await(() -> !bank.outbox.isEmpty() && action.findViewById(R.id.code) != null));

        ((TextView) action.findViewById(R.id.code)).setText(bank.outbox.get(0));
        acting.pause();
        assertTrue(SignedIn.await(() -> bank.documents.values().stream()
                .anyMatch(d -> d.type.equals("CancellationRequest") && d.status == DocumentsArea.SIGNED)));
        AppUnderTest.settle();
        acting.resume();

        String signed = action.getString(R.string.DocAction_SIGN_ResultOK, "");
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(signed)));
    }

    /** Runs the action on a new cancellation request with the code the bank sent; whether the bank has it signed in that status. */
    private boolean enterTheSentCode(String actionName, int status) throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        ActionFormActivity action = RevokeDocumentTest.act(RevokeDocumentTest.revoke(server), actionName);
        assertTrue(SignedIn.await(() -> !bank.outbox.isEmpty() && action.findViewById(R.id.code) != null));

        ((TextView) action.findViewById(R.id.code)).setText(bank.outbox.get(0));

        return SignedIn.await(() -> bank.documents.values().stream()
                .anyMatch(d -> d.type.equals("CancellationRequest") && d.status == status && d.signature != null));
    }
}
