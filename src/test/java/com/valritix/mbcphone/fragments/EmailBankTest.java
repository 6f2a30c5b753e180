/*
 * Fills EmailBankActivity's three fields and checks that the send button is enabled only once the
 * subject is also filled. It then clicks send and checks that the server's LettersArea holds the
 * email with those values and that a success dialog is shown. The server is started before the
 * test and shut down through SignedIn.stop after it.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.EmailBankActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.LettersArea;

/**
 * E-mail to the bank: from the bank contacts, the signed-in user writes a subject and a message
 * and sends them; the bank receives the letter and the user sees that it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailBankTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        SignedIn.stop(server);
    }

    /**
     * Each form field is a container whose fieldValue child holds the text the form reads.
     */
    private static void type(EmailBankActivity activity, int field, String text) {
        ((TextView) activity.findViewById(field).findViewById(R.id.fieldValue)).setText(text);
    }

    @Test
    public void theLetterReachesTheBankAndTheUserSeesItSent() throws Exception {
        EmailBankActivity activity = Robolectric.buildActivity(EmailBankActivity.class).setup().get();
        type(activity, R.id.field_user_email, "ivanov@example.org");
        type(activity, R.id.field_message, "Please send the statement for May.");
        // E-mail and message are filled but the subject is not, so the button must still be off.
        assertFalse("send stays off while the subject is empty", activity.findViewById(R.id.actionButton).isEnabled());
        type(activity, R.id.field_subject, "Statement");
        assertTrue("send is on once the form is filled", activity.findViewById(R.id.actionButton).isEnabled());

        activity.findViewById(R.id.actionButton).performClick();

        LettersArea letters = server.area(LettersArea.class);
        // Sending goes to the server asynchronously, so the test waits for the letter to arrive.
        assertTrue("the bank received the letter", SignedIn.await(() -> !letters.emails.isEmpty()));
        // Reads the first email, so the server must hold no earlier letters.
        assertEquals("ivanov@example.org", letters.emails.get(0).from);
        assertEquals("Statement", letters.emails.get(0).subject);
        assertEquals("Please send the statement for May.", letters.emails.get(0).text);
        // The dialog must be showing, not just created, and must contain the success text.
        assertTrue("the user sees it sent", SignedIn.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && AppUnderTest.texts(dialog.getWindow().getDecorView())
                    .contains(activity.getString(R.string.email_bank_send_success));
        }));
    }
}
