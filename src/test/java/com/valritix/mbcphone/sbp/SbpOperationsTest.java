/*
 * Checks the SBP operations feed against a local bank server: one operation is seeded, and the
 * test checks that the feed shows it with its date. It then opens that operation's sheet and
 * shares the bank's PDF receipt. Last, it switches the feed to outflows and checks that the
 * operation disappears. The server is created inside the test and stopped after it, so each test
 * run gets its own bank.
 */
package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationBottomFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.SbpArea;

/** SBP → Operations feed: the operations the bank holds, grouped by day, and an operation's receipt. */
@RunWith(RobolectricTestRunner.class)
public class SbpOperationsTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theFeedListsTheOperationsOfTheSbpAccount() throws Exception {
        server = SbpTest.sbpBank();
        AccountsArea.Account account = server.area(AccountsArea.class).accounts.get(0);
        // The receipt checks below read back operid A1 and p 1500.00, and the feed is recognised
        // by its m text, so these three values tie the assertions to this operation.
        server.area(SbpArea.class).operations.add(new SbpArea.Operation(account.customer.id, "01.12.2026", true)
                .with("operid", "A1").with("a", account.number).with("k", "1").with("p", "1500.00")
                .with("n", "+79991112233").with("m", "Payment for goods").with("pam", "Ivan I."));

        BaseUnrecoverableActivity feed = SbpTest.openSection(server, 0);

        // The feed loads from the server asynchronously, so the test polls until the message
        // appears and only then reads the screen once to check the day's date.
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(feed.getWindow().getDecorView()).contains("Payment for goods")));
        String shown = AppUnderTest.texts(feed.getWindow().getDecorView());
        assertTrue(shown, shown.contains("01.12.2026"));

        // The operation's sheet sends its receipt: in the format picked (PDF), the bank's receipt of
        // that operation is offered to share.
        SbpTest.tap(feed.findViewById(R.id.recyclerView), 1);
        DialogFragment sheet = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag(SbpOperationBottomFragment.TAG);
        sheet.getDialog().findViewById(R.id.item_action_two).performClick();
        ViewGroup formats = ShadowDialog.getLatestDialog().findViewById(R.id.actions_container);
        formats.getChildAt(0).performClick();
        File receipt = SbpTest.shared(feed);
        assertTrue(receipt.getName(), receipt.getName().endsWith(".pdf"));
        // Decoding as US-ASCII is enough here, because the checked markers are plain ASCII strings
        // inside the PDF bytes.
        String text = new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.US_ASCII);
        assertTrue(text, text.startsWith("%PDF") && text.contains("(Operation: A1)") && text.contains("(Amount: 1500.00)"));
        // The print request the server received names operation A1 in attribute i of its p
        // element, so the shared PDF came from the bank for this operation.
        assertEquals("A1", SbpTest.received(server, "dictionary", "sbpdoc", "print").element("p").getAttribute("i"));

        // Outflows only: the incoming operation leaves the feed.
        ((RadioGroup) feed.findViewById(R.id.btn_container)).check(R.id.btn_three);
        assertTrue(SbpTest.await(() -> !AppUnderTest.texts(feed.getWindow().getDecorView()).contains("Payment for goods")));
        // Picking outflows makes the app request statementdocsbyday again, and that request body
        // must carry t="0".
        assertTrue(SbpTest.received(server, "dictionary", "statementdocsbyday", "sbp").body.contains("t=\"0\""));
    }
}
