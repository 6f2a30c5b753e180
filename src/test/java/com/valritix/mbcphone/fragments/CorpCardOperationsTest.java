/*
 * Adds one operation to the first corporate card and opens the card, then its operations list.
 * Once the export button is enabled, it opens the export screen, chooses PDF, types an e-mail
 * address, sends and confirms. The export area must then record a send to that address whose text
 * contains the operation.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.activities.CorpCardOperationsActivity;
import com.valritix.mbcphone.activities.ExportActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.CorpCardArea;
import bankserver.ExportArea;

/** A corporate card's operations and their export by e-mail, from the card's screen. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardOperationsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theCardsOperationsAreListedAndSentByEmail() throws Exception {
        // The operation is dated at the current time, and its description "COFFEE HOUSE" is what
        // the list and the sent text are checked for.
        server.area(CorpCardArea.class).cards.get(0).operations.add(new CorpCardArea.Operation("OP1",
                System.currentTimeMillis(), "0", 250, "COFFEE HOUSE", "Purchase"));
        CorpCardActivity card = CorpCardJobsTest.openFirstCard(CorpCardJobsTest.openCards(server));
        card.findViewById(R.id.action_item_operations).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorpCardOperationsActivity operations = Robolectric.buildActivity(CorpCardOperationsActivity.class, next).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(operations.getWindow().getDecorView()).contains("COFFEE HOUSE")));

        // The export button is clicked only after it is reported enabled, which the wait polls
        // for.
        assertTrue(SignedIn.await(() -> operations.findViewById(R.id.export_button).isEnabled()));
        operations.findViewById(R.id.export_button).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must name ExportActivity before that screen is built from it.
        assertEquals(ExportActivity.class.getName(), next.getComponent().getClassName());
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, next).setup().get();
        export.findViewById(R.id.exportPDF).performClick();
        ((TextView) export.findViewById(R.id.exportEmail)).setText("cards@alpha.example");
        export.findViewById(R.id.export_button).performClick();
        // settle lets the confirmation dialog appear. Its positive button, pressed right after, is
        // what sends the export.
        AppUnderTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ExportArea exports = server.area(ExportArea.class);
        // The wait ends as soon as anything is sent. Only the first entry is checked for the
        // address and the operation text.
        assertTrue("the operations are sent", SignedIn.await(() -> !exports.sent.isEmpty()));
        assertEquals("cards@alpha.example", exports.sent.get(0).email);
        assertTrue(exports.sent.get(0).text, exports.sent.get(0).text.contains("COFFEE HOUSE"));
    }
}
