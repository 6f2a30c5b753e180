package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.ConversationFormActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/**
 * The conversation on a letter, as the letter's CONVERSATION action opens it: the letters to and
 * from the bank that share the letter's conversation, each with its subject and text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DocumentsArea.Doc letter(String id, String type, String title, String text) {
        DocumentsArea.Doc letter = new DocumentsArea.Doc();
        letter.id = id;
        letter.type = type;
        letter.status = 20;
        letter.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        letter.fields.put("Title", title);
        letter.fields.put("Message", text);
        letter.fields.put("ConversationID", "C-9");
        server.area(DocumentsArea.class).documents.put(id, letter);
        return letter;
    }

    @Test
    public void theConversationListsTheLettersBothWays() throws Exception {
        letter("601", "FreeDocToBank", "Statement request", "Please send the May statement.");
        letter("602", "FreeDocFromBank", "Re: Statement request", "The statement is attached.");
        StatementJobsTest.openMainScreen("40702810900000000001");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationFormActivity.class);
        intent.putExtra("BankRecordID", "602");
        intent.putExtra("DocumentType", "FreeDocFromBank");
        Activity activity = Robolectric.buildActivity(ConversationFormActivity.class, intent).setup().get();

        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(activity.getWindow().getDecorView());
            return texts.contains("Please send the May statement.") && texts.contains("The statement is attached.");
        }));
    }
}
