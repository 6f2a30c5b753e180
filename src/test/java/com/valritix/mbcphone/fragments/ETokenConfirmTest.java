/*
 * Tests confirming a signature with an eToken code. The server is given an eToken signature, and
 * CancellationRequest is added to the types whose signing must be confirmed. RevokeDocumentTest
 * then creates a cancellation request and starts its Sign action. The codes come from
 * DocumentsArea.etokenCode, which changes between the confirmation step and the signing step; a
 * wrong code brings up a dialog stating the attempts left. The second test recreates the activity
 * while that dialog is open and checks that the code entry comes back after OK.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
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

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SecurityArea;

/** A user whose signing tool is an eToken, at a bank that has the signing of cancellation requests confirmed first. */
@RunWith(RobolectricTestRunner.class)
public class ETokenConfirmTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        // Configures the server that SignedIn.start hands to this lambda.
        server = SignedIn.start(bank -> {
            // Its serial "ET-2041" is later expected on the code screen.
            bank.area(SecurityArea.class).addSignature("et-1", "eToken", "ET-2041", "3");
            // Signing this document type is then expected to ask for a confirmation code first.
            bank.area(AccountsArea.class).signConfirmed.add("CancellationRequest");
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * The confirmation asks for the code the eToken shows; a wrong one is refused with the
     * attempts left, the right one lets the signing go on, which the eToken's next code completes.
     */
    @Test
    public void signingIsConfirmedAndDoneWithTheCodesTheETokenShows() throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        ActionFormActivity action = RevokeDocumentTest.act(RevokeDocumentTest.revoke(server), "Sign");
        // A non-null etokenCode means the bank has issued the confirmation code.
        assertTrue("the eToken's code is asked", SignedIn.await(() -> bank.etokenCode != null && action.findViewById(R.id.code) != null));
        assertTrue(AppUnderTest.texts(action.getWindow().getDecorView()).contains("ET-2041"));
        // Kept so the later wait can see that the bank has moved on to a different code.
        String confirmCode = bank.etokenCode;
        View confirmView = action.findViewById(R.id.code);

        ((TextView) confirmView).setText(confirmCode.equals("000000") ? "111111" : "000000");
        // After one wrong code the test expects the notice to say 2 attempts are left.
        String attemptsLeft = action.getString(R.string.ExtAuthWrongCodeError, "2");
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(attemptsLeft)));

        ((TextView) confirmView).setText(confirmCode);
        // The wait needs both a new code and a new code view instance to know the signing step,
        // not the confirmation, is asking now.
        assertTrue("the signing asks the eToken's next code", SignedIn.await(() -> !confirmCode.equals(bank.etokenCode)
                && action.findViewById(R.id.code) != null && action.findViewById(R.id.code) != confirmView));
        ((TextView) action.findViewById(R.id.code)).setText(bank.etokenCode);

        assertTrue("the bank keeps a signature that verifies", SignedIn.await(() -> bank.documents.values().stream()
                .anyMatch(d -> d.type.equals("CancellationRequest") && d.status == DocumentsArea.SIGNED && d.signature != null)));
        // An empty outbox shows that the eToken path sent no SMS.
        assertTrue("no code went by SMS", bank.outbox.isEmpty());
    }

    /** The notice of a wrong code, closed after the screen turns, gives the code's entry back. */
    @Test
    public void aWrongCodesNoticeClosedAfterTheScreenTurnsAsksTheCodeAgain() throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        // acting returns the controller instead of the activity, so the test can recreate it.
        ActivityController<ActionFormActivity> shown = RevokeDocumentTest.acting(RevokeDocumentTest.revoke(server), "Sign");
        assertTrue(SignedIn.await(() -> bank.etokenCode != null && shown.get().findViewById(R.id.code) != null));
        ((TextView) shown.get().findViewById(R.id.code)).setText(bank.etokenCode.equals("000000") ? "111111" : "000000");
        String attemptsLeft = shown.get().getString(R.string.ExtAuthWrongCodeError, "2");
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(attemptsLeft)));

        // recreate destroys the activity and builds a new one, as a screen turn does; shown.get()
        // then returns the new instance.
        shown.recreate();
        // The notice must come back after recreation; pressing OK on it returns its text, which
        // must still state the attempts left.
        assertTrue(PaymentOrderTest.press(shown.get(), "OK").contains(attemptsLeft));
        assertTrue("the code is asked again", SignedIn.await(() -> shown.get().findViewById(R.id.code) != null
                && shown.get().findViewById(R.id.code).isShown()));
    }
}
