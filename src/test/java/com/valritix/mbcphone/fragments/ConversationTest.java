/*
 * Seeds two letters that share conversation "C-9" and walks from the letters list to the bank's
 * letter and its Conversation action. It checks that the conversation shows both texts with a date
 * each, that its Reply opens a form quoting the letter, and that the saved reply reaches the bank
 * with the letter's message type and branch. Each activity is built from the intent the previous
 * one started, read through Robolectric's shadow, so the order of clicks and builds must stay as
 * written.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.ConversationFormActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.siab.R;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/**
 * The conversation on a letter, as the letter's Conversation action opens it: the letters to and
 * from the bank that share the letter's conversation, each with its subject, text and date.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        // The lambda passed to FreeDocumentsTest.signIn does nothing, so the bank keeps the setup
        // that helper gives it.
        server = FreeDocumentsTest.signIn(bank -> { });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a letter marked SENT and dated FreeDocumentsTest.TODAY, with title, message and the
     * shared ConversationID "C-9", then stores it in the server's documents map under its id.
     * Calling this again with the same id replaces the earlier letter.
     */
    private DocumentsArea.Doc letter(String id, String type, String title, String text) {
        DocumentsArea.Doc letter = new DocumentsArea.Doc();
        letter.id = id;
        letter.type = type;
        letter.status = DocumentsArea.SENT;
        letter.fields.put("DocumentDate", String.valueOf(FreeDocumentsTest.TODAY));
        letter.fields.put("Title", title);
        letter.fields.put("Message", text);
        letter.fields.put("ConversationID", "C-9");
        server.area(DocumentsArea.class).documents.put(id, letter);
        return letter;
    }

    @Test
    public void theConversationOpensFromTheLettersAction() throws Exception {
        letter("601", "FreeDocToBank", "Statement request", "Please send the May statement.");
        DocumentsArea.Doc answered = letter("602", "FreeDocFromBank", "Re: Statement request", "The statement is attached.");
        // CanReply "1" is what should make Reply appear. MessageType and BranchID are the values
        // the last assertion expects back on the reply, where the branch arrives as
        // BranchBankRecordID.
        answered.fields.putAll(Map.of("CanReply", "1", "MessageType", "Complaint", "BranchID", "B1"));
        Activity letters = FreeDocumentsTest.letters().get();
        // The list is tapped only once the bank's letter is shown. The next check expects the
        // first row to open the letter whose text is "The statement is attached."
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(letters.getWindow().getDecorView()).contains("Re: Statement request")));
        ContractorsTest.tapFirstRow(letters.findViewById(R.id.recyclerView));
        FreeDocumentFormActivity letter = Robolectric.buildActivity(FreeDocumentFormActivity.class,
                shadowOf(letters).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(letter.getWindow().getDecorView()).contains("The statement is attached.")));

        // The button takes a tap a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This click opens the letter's actions. The idleFor above moves the main looper's clock
        // on by one second before it.
        letter.findViewById(R.id.actionsButton).performClick();
        // The condition is never true, so this call only lets time pass until SignedIn.await gives
        // up; its result is ignored.
        SignedIn.await(() -> false);
        // PaymentOrderTest.press picks the Conversation entry and returns what was offered. That
        // text is then checked for Reply, so one press tests both actions.
        String offered = PaymentOrderTest.press(letter, letter.getString(R.string.DocAction_CONVERSATION));
        assertTrue("a letter the bank lets answer offers the reply: " + offered, offered.contains(letter.getString(R.string.DocAction_REPLY)));
        // The controller is kept, not just the activity, so the conversation can later be paused
        // and stopped when the reply form opens over it.
        ActivityController<ConversationFormActivity> screen = Robolectric.buildActivity(ConversationFormActivity.class,
                shadowOf(letter).getNextStartedActivity()).setup();
        Activity conversation = screen.get();

        assertTrue(AppUnderTest.texts(conversation.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(conversation.getWindow().getDecorView());
            return texts.contains("Please send the May statement.") && texts.contains("The statement is attached.");
        }));
        String shown = AppUnderTest.texts(conversation.getWindow().getDecorView());
        // A limit of -1 keeps trailing empty strings, so three pieces means exactly two dates. For
        // example, "a D b D" split on "D" gives "a ", " b " and "", which is three pieces. The
        // NoData text must also be absent.
        assertTrue("each letter shows its date: " + shown, shown.split(FreeDocumentsTest.TODAY_SHOWN, -1).length == 3
                && !shown.contains(conversation.getString(R.string.NoData)));

        // The bank's letter offers its reply on the row's button; the reply goes with the letter's type and branch.
        View reply = PaymentOrderTest.find(conversation.getWindow().getDecorView(), conversation.getString(R.string.DocAction_REPLY));
        // The reply button is found by its text anywhere in the conversation's window, not by id.
        assertNotNull("the row's reply button shows its word: " + shown, reply);
        reply.performClick();
        // Pausing and stopping the conversation before building the form follows the lifecycle it
        // would go through when covered by a new screen.
        screen.pause().stop();
        FreeDocumentFormActivity form = Robolectric.buildActivity(FreeDocumentFormActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        // "1 [Number]" appearing marks the reply form as loaded before it is scrolled.
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(fields).contains("1 [Number]")));
        // Scrolling to the last row makes the list bind the message field, so its quoted text can
        // be read.
        fields.scrollToPosition(fields.getAdapter().getItemCount() - 1);
        assertTrue("the reply quotes the letter", SignedIn.await(() -> AppUnderTest.texts(fields).contains("= = = =\nThe statement is attached.")));
        FreeDocumentsTest.save(form);
        DocumentsArea documents = server.area(DocumentsArea.class);
        // A reply is matched by type FreeDocToBank, the letter's title, a message ending in the
        // quote, and the letter's MessageType and branch. Any one stored document meeting all of
        // these passes.
        assertTrue("the bank keeps the reply with the letter's type and branch", SignedIn.await(() -> documents.documents.values().stream()
                .anyMatch(d -> d.type.equals("FreeDocToBank") && "Re: Statement request".equals(d.fields.get("Title"))
                        && d.fields.get("Message").endsWith("= = = =\nThe statement is attached.")
                        && "Complaint".equals(d.fields.get("MessageType")) && "B1".equals(d.fields.get("BranchBankRecordID")))));
    }
}
