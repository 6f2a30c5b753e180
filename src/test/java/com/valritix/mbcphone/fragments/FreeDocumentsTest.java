package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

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
 * Letters from the bank: More → FreeDocs lists the letters the bank sent, with their subject.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeDocumentsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theLettersScreenShowsTheBanksLetter() throws Exception {
        DocumentsArea.Doc letter = new DocumentsArea.Doc();
        letter.id = "501";
        letter.type = "FreeDocFromBank";
        letter.status = 20;
        letter.fields.put("DocumentNumber", "17");
        letter.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        letter.fields.put("Title", "New tariffs from June");
        letter.fields.put("Message", "The tariffs change on the first of June.");
        server.area(DocumentsArea.class).documents.put(letter.id, letter);

        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.FREE_DOCUMENTS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("New tariffs from June")));
    }
}
