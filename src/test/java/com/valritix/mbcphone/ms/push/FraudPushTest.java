/*
 * Drives the fraud-confirmation push end to end against an in-process bank. Each test starts the
 * bank with push on and the handling service bound, sends a push through the bank's push area and
 * delivers it to the app. It then checks the list the app shows and which push ids the bank
 * records as fetched. The first test follows the confirm tap to the document's preview sheet; the
 * second delivers before sign-in and checks that the fetch waits for the home screen.
 */
package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Service;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PushSettingsActivity;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.push.PushHandlingService;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.PushArea;

/**
 * A fraud confirmation push: signed in, with push on, the user gets a push about a
 * document the bank holds; the app fetches what it names from the bank, and the user's tap opens
 * that document.
 */
@RunWith(RobolectricTestRunner.class)
public class FraudPushTest {

    private BankServer server;
    /**
     * Holds the bound services that pushOn returns, as its caller is told to do, for the life of
     * each test.
     */
    private Service[] services;
    private PushHandlingService handling;

    @Before
    public void startServer() throws Exception {
        // Order matters: pushOn needs the started bank, and the handling service is bound before
        // any push is delivered.
        server = SignInTest.startBank();
        services = PushSettingsTest.pushOn(server);
        handling = AuthCodePushTest.bindHandling();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFraudPushOpensTheDocumentToConfirm() throws Exception {
        // The bank must hold the document before the push names it, so the app's fetch finds id 77
        // with number 12.
        DocumentsArea.Doc doc = new DocumentsArea.Doc();
        doc.id = "77";
        doc.type = "CancellationRequest";
        doc.status = DocumentsArea.SENT;
        doc.fields.put("BankRecordID", "77");
        doc.fields.put("DocumentNumber", "12");
        server.area(DocumentsArea.class).documents.put(doc.id, doc);
        PushArea push = server.area(PushArea.class);
        PushSettingsActivity screen = PushSettingsTest.openPushSettings(server);

        // Returns the bank's id for the push, which deliver and push.confirmed are checked
        // against; the trailing pairs carry the document's id and type as set on doc above.
        String id = push.send("fraud", "Did you send request No. 12?", "fd", "77", "ft", "CancellationRequest");
        AuthCodePushTest.deliver(id, "fraud", "A document to confirm");
        String confirm = screen.getString(R.string.push_action_fraud_doc_confirm);
        assertTrue("the push offers to confirm", AuthCodePushTest.listShows(screen, confirm));
        // Each screen opened on the way is still registered for push (the test doesn't pause them).
        assertTrue("fetched from the bank", push.confirmed.contains(id));
        assertTrue(AppUnderTest.texts(AuthCodePushTest.pushList(screen)).contains("Did you send request No. 12?"));
        SettingsTest.tap(AuthCodePushTest.pushList(screen), confirm);

        // A one-element array lets the lambda below store the dialog it finds, since a lambda can
        // only capture effectively final locals.
        Dialog[] sheet = new Dialog[1];
        // Polls until the preview fragment exists, its dialog is built and its content holds the
        // document-number view; the order of the && checks keeps the cast behind the instanceof
        // check.
        assertTrue("the document opens", AppUnderTest.until(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(PreviewBottomFragment.TAG) instanceof DialogFragment
                && (sheet[0] = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(PreviewBottomFragment.TAG)).getDialog()) != null
                && sheet[0].findViewById(R.id.documentTypeNumber) != null));
        String shown = AppUnderTest.texts(sheet[0].getWindow().getDecorView());
        assertTrue(shown, shown.contains("No. 12"));
    }

    /** A fraud push at the sign-in waits for it (nothing asked of the bank); the home screen then fetches it to confirm. */
    @Test
    public void aFraudPushHeldAtTheSignInIsFetchedOnTheHomeScreen() throws Exception {
        PushArea push = server.area(PushArea.class);
        AuthActivity signIn = PushSettingsTest.registeredSignIn(server);
        String id = push.send("fraud", "Did you send request No. 12?", "fd", "77", "ft", "CancellationRequest");
        AuthCodePushTest.deliver(id, "fraud", "A document to confirm");
        assertTrue(AuthCodePushTest.listShows(signIn, signIn.getString(R.string.fraud_push_auth_required)));
        // Empty means the held push made no request to the bank before sign-in.
        assertTrue("not fetched", push.confirmed.isEmpty());

        MainScreenActivity main = PushSettingsTest.home(server, signIn);
        assertTrue("fetched once signed in", AuthCodePushTest.listShows(main, main.getString(R.string.push_action_fraud_doc_confirm)));
        assertTrue(push.confirmed.contains(id));
    }
}
