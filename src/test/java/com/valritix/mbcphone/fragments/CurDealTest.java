/*
 * Drives a currency deal from its transfer: each test puts a transfer with deals into the server's
 * CurTransferArea, opens the transfer's sheet through CurTransfersTest.openFirstTransfer, taps its
 * more button, and builds CurDealFormActivity from the intent that tap started. The first test
 * checks the deal sheet's fields, then taps the attachment and checks that a chooser starts and
 * that the bytes are saved under print_forms. The second test checks that both date fields show
 * the text DateUtils.formatDateOrPlaceholder gives for them. A new server is started before each
 * test and stopped after it.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.CurDealFormActivity;
import com.valritix.mbcphone.siab.R;

import app.account.DateUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.CurTransferArea;

/** A currency deal of a transfer, opened from the transfer's view, and its attachment downloaded. */
@RunWith(RobolectricTestRunner.class)
public class CurDealTest {

    /**
     * Set in signIn and stopped in stopServer; tests seed its areas before opening any screen,
     * because the screens load from it.
     */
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
    public void theDealOpensFromItsTransferAndItsAttachmentIsDownloadedAndShared() throws Exception {
        // Built on CurTransfersTest.ACCOUNT because openTransfers always opens that account's
        // menu, so a transfer on another account would not be listed.
        CurTransferArea.Transfer transfer = new CurTransferArea.Transfer("502", System.currentTimeMillis(),
                CurTransfersTest.ACCOUNT, 900, "USD", "NORDIC PARTS AB");
        CurTransferArea.Deal deal = new CurTransferArea.Deal("D-81", "Supply contract");
        // With IsDealInBank set to "1" the sheet is expected to show this deal as registered in
        // the bank; the second deal, which has no fields, shows as not registered.
        deal.fields.put("IsDealInBank", "1");
        deal.groundDocs.add(Map.of("DealId", "D-81", "GrndDocType", "Contract", "Description", "Signed in Malmo"));
        byte[] contract = "%PDF-1.4 supply contract".getBytes(StandardCharsets.UTF_8);
        // These bytes are compared later, byte for byte, with the file the form saves.
        deal.attach("A-5", "contract.pdf", contract);
        transfer.deals.add(deal);
        transfer.deals.add(new CurTransferArea.Deal("D-82", "Spare parts"));
        server.area(CurTransferArea.class).transfers.add(transfer);

        // The transfer lists the first deal as registered in the bank, the second as not.
        View view = CurTransfersTest.openFirstTransfer(server, "NORDIC PARTS AB");
        String registered = view.getContext().getString(R.string.deal_type_registered_in_bank);
        String deals = AppUnderTest.texts(view);
        // The (?s) flag lets . match line breaks, so the two labels may sit on separate lines, but
        // the pattern still requires the registered label to come before the not-registered one.
        assertTrue(deals, deals.matches("(?s).*" + registered + ".*" + view.getContext().getString(R.string.deal_type_not_registered_in_bank) + ".*"));
        assertTrue(view.findViewById(R.id.more).isShown());
        view.findViewById(R.id.more).performClick();
        // Under Robolectric the click only records the intent, so the test pops it here and builds
        // the activity from it itself.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CurDealFormActivity.class.getName(), opened.getComponent().getClassName());
        CurDealFormActivity form = Robolectric.buildActivity(CurDealFormActivity.class, opened).setup().get();
        // The deal is loaded from the server after setup, so the test waits for the attachment
        // view before reading any field.
        assertTrue(SignedIn.await(() -> form.findViewById(R.id.attachment_layout) != null));
        assertTrue(AppUnderTest.texts(form.findViewById(R.id.data)).contains("D-81"));

        // The deal's sheet: its name, registered, its ground document's type and note, its attachment by file name.
        assertEquals(registered, text(form, R.id.dealType));
        assertTrue(form.findViewById(R.id.dealName).isShown());
        assertEquals("Supply contract", text(form, R.id.dealName));
        View ground = form.findViewById(R.id.groundDocList);
        assertEquals("Contract", ((TextView) ground.findViewById(R.id.documentType)).getText().toString());
        assertEquals("Signed in Malmo", ((TextView) ground.findViewById(R.id.note)).getText().toString());
        assertEquals("contract.pdf", text(form, R.id.attachment_name));

        assertTrue(form.findViewById(R.id.attachment_layout).isShown());
        form.findViewById(R.id.attachment_layout).performClick();
        // A one-element array lets the lambda below store the intent it finds, because a lambda
        // can only capture effectively final locals.
        Intent[] shared = new Intent[1];
        assertTrue("the file is offered to share", SignedIn.await(() ->
                (shared[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, shared[0].getAction());
        // The expected path is the files directory, then print_forms, then the attachment's own
        // file name.
        File saved = new File(new File(form.getFilesDir(), "print_forms"), "contract.pdf");
        assertArrayEquals(contract, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theDealsSheetShowsItsGroundDocumentAndRefundDates() throws Exception {
        // Two different epoch-millisecond values, so each date field can be told apart; they are
        // stored as strings because deal fields hold strings.
        long signed = 1_700_000_000_000L, refund = 1_710_000_000_000L;
        CurTransferArea.Transfer transfer = new CurTransferArea.Transfer("503", System.currentTimeMillis(),
                CurTransfersTest.ACCOUNT, 400, "USD", "BALTIC TOOLS OY");
        CurTransferArea.Deal deal = new CurTransferArea.Deal("D-90", "Tools contract");
        deal.fields.put("IsDealInBank", "1");
        deal.fields.put("GrndDocDate", String.valueOf(signed));
        deal.fields.put("GrndDateOfRefund", String.valueOf(refund));
        transfer.deals.add(deal);
        server.area(CurTransferArea.class).transfers.add(transfer);

        CurTransfersTest.openFirstTransfer(server, "BALTIC TOOLS OY").findViewById(R.id.more).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CurDealFormActivity form = Robolectric.buildActivity(CurDealFormActivity.class, opened).setup().get();
        // The form's fields appear only after the deal loads, so the test waits for grndDocDate
        // before reading it.
        assertTrue(SignedIn.await(() -> form.findViewById(R.id.grndDocDate) != null));
        // The expected text comes from the same DateUtils call, so the check does not depend on
        // the locale or time zone the formatting uses.
        assertEquals(DateUtils.formatDateOrPlaceholder(signed), text(form, R.id.grndDocDate));
        assertEquals(DateUtils.formatDateOrPlaceholder(refund), text(form, R.id.grndDateOfRefund));
    }

    /**
     * Casts the view to TextView, so an id that is missing or not a TextView fails with an
     * exception instead of a mismatch.
     */
    private static String text(CurDealFormActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
