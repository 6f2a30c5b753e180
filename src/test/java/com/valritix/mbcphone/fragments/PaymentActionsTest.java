package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.StartArea;

/** A saved payment order's actions from its view sheet, opened from the payments list. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActionsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        // The bank has sent orders forwarded (it forwards none saved or signed).
        server = SignedIn.start(bank -> bank.area(StartArea.class).paymentForwardStatuses = "6;3");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Lists a payment order the bank keeps in this status (signed with the SMS code unless saved) in
     * the payments list the account card's menu opens, taps it and runs the action of that name
     * from its sheet; the action screen.
     */
    private ActionFormActivity act(int status, String action) throws Exception {
        DocumentsArea.Doc order = new DocumentsArea.Doc();
        order.id = "88";
        order.type = "PaymentOrder";
        order.status = status;
        order.signature = status == DocumentsArea.SAVED ? null : "c2lnbmVk";
        order.fields.putAll(Map.of("BankRecordID", "88", "DocumentNumber", "21", "Receiver", "Gamma LLC", "Amount", "700.0",
                "Ground", "Rent for May", "DocumentDate", String.valueOf(System.currentTimeMillis())));
        server.area(DocumentsArea.class).documents.put(order.id, order);
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu("40702810900000000001", R.id.item_payments);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Gamma LLC")));
        Dialog sheet = MyDocumentsTest.tap(screen, "Gamma LLC", R.id.receiverName);
        offered = AppUnderTest.texts(sheet.getWindow().getDecorView());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), action).performClick();
        return Robolectric.buildActivity(ActionFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** What the sheet offered. */
    private String offered;

    private ActionFormActivity act(String action) throws Exception {
        return act(DocumentsArea.SAVED, action);
    }

    /** Waits for the action screen's dialog to show this text. */
    private static void told(String text) throws Exception {
        assertTrue(text, SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
    }

    /** A saved order signed from its sheet: the bank sends the code, and with it keeps the order signed. */
    @Test
    public void aSavedOrderIsSignedFromItsSheet() throws Exception {
        ActionFormActivity sign = act(DocumentsArea.SAVED, "Sign");
        DocumentsArea bank = server.area(DocumentsArea.class);
        assertTrue("the code screen opens", SignedIn.await(() -> !bank.outbox.isEmpty() && sign.findViewById(R.id.code) != null));
        ((TextView) sign.findViewById(R.id.code)).setText(bank.outbox.get(0));
        DocumentsArea.Doc order = bank.documents.get("88");
        assertTrue(SignedIn.await(() -> order.status == DocumentsArea.SIGNED && order.signature != null));
    }

    /** A signed order sent from its sheet is sent at the bank. */
    @Test
    public void aSignedOrderIsSentFromItsSheet() throws Exception {
        act(DocumentsArea.SIGNED, "Send");
        assertTrue(SignedIn.await(() -> server.area(DocumentsArea.class).documents.get("88").status == DocumentsArea.SENT));
    }

    /** A signed order's sheet shows the bank's check of its signature. */
    @Test
    public void aSignedOrdersSignatureIsVerifiedFromItsSheet() throws Exception {
        act(DocumentsArea.SIGNED, "Verify signature");
        told("Signed with the SMS code sent to " + server.area(DocumentsArea.class).phone + ": signature valid");
    }

    /** A signed order's signature removed from its sheet with the key it was made with: it is saved again. */
    @Test
    public void aSignedOrdersSignatureIsRemovedFromItsSheet() throws Exception {
        act(DocumentsArea.SIGNED, "Remove signature");
        DocumentsArea bank = server.area(DocumentsArea.class);
        String key = "SMS " + bank.phone;
        told(key);
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), key).performClick();
        assertTrue(SignedIn.await(() -> bank.documents.get("88").status == DocumentsArea.SAVED));
        assertNull(bank.documents.get("88").signature);
    }

    /** A sent order forwarded from its sheet as a PDF: the form the bank prints goes to the share chooser. */
    @Test
    public void aSentOrderIsForwardedAsPdfFromItsSheet() throws Exception {
        ActionFormActivity forward = act(DocumentsArea.SENT, "Forward");
        told("Pdf");
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pdf").performClick();
        Intent[] chooser = new Intent[1];
        assertTrue(SignedIn.await(() -> (chooser[0] = shadowOf(forward).getNextStartedActivity()) != null));
        Uri file = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath(), file.getPath().endsWith("PaymentOrder_88.pdf"));
    }

    /** The print form the bank draws is shown as an image; closed, the action ends done. */
    @Test
    public void thePrintFormIsShownAndClosed() throws Exception {
        ActionFormActivity action = act("Print form");

        DialogFragment[] print = new DialogFragment[1];
        assertTrue("the print form is shown", SignedIn.await(() -> (print[0] = (DialogFragment) action.getSupportFragmentManager()
                .findFragmentByTag("printForm")) != null && print[0].getDialog() != null));
        assertTrue("asked as an image", server.received.stream().anyMatch(r -> r.context().equals("senddoc") && r.body.contains("i=\"1\"")));
        print[0].getDialog().findViewById(R.id.close_button).performClick();

        assertTrue(SignedIn.await(action::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
    }

    /**
     * Saved as a template under the name typed (none can't be confirmed), the bank keeps
     * the order's details under it. Saving as a template is offered (once) while no ruble account
     * pays.
     */
    @Test
    public void theOrderIsSavedAsATemplateUnderTheNameTyped() throws Exception {
        server.area(AccountsArea.class).accounts.get(0).type = 0;
        ActionFormActivity action = act("Save as template");
        assertEquals(offered, offered.indexOf("Save as template"), offered.lastIndexOf("Save as template"));
        AlertDialog[] ask = new AlertDialog[1];
        assertTrue("the name is asked", SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (ask[0] = (AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.inputText) != null));
        assertFalse("an empty name can't be confirmed", ask[0].getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        ((TextView) ask[0].findViewById(R.id.inputText)).setText("Monthly rent");
        ask[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        DocumentsArea bank = server.area(DocumentsArea.class);
        assertTrue(SignedIn.await(() -> bank.templates.values().stream()
                .anyMatch(t -> t.name.equals("Monthly rent") && "Rent for May".equals(t.fields.get("Ground")))));
        String saidSaved = action.getString(R.string.DocAction_SAVE_TO_TEMPLATE_ResultOK);
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(saidSaved)));
    }
}
