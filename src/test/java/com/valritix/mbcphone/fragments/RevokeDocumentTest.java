package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CancellationRequestFormActivity;
import com.valritix.mbcphone.siab.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** Revoking a sent payment with a cancellation request, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class RevokeDocumentTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * The cancellation request form of a payment the bank sent (the customer's and branch's, as
     * the bank keeps its orders), as the payment's Revoke opens it from its sheet in the payments
     * list, opened from the account card's menu on the home screen.
     */
    static CancellationRequestFormActivity revoke(BankServer server) throws Exception {
        CancellationRequestFormActivity form = open(server);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(form.getWindow().getDecorView()).contains("345")));
        return form;
    }

    /** {@link #revoke}'s form, as it opens, before the bank answers. */
    private static CancellationRequestFormActivity open(BankServer server) throws Exception {
        DocumentsArea.Doc sent = new DocumentsArea.Doc();
        sent.id = "55";
        sent.type = "PaymentOrder";
        sent.status = DocumentsArea.SENT;
        sent.fields.putAll(Map.of("BankRecordID", "55", "DocumentNumber", "345", "DocumentDate", String.valueOf(System.currentTimeMillis()),
                "CustomerBankRecordID", "C1", "BranchBankRecordID", "B1", "PayerAccount", "40702810900000000001",
                "Receiver", "Beta LLC", "Amount", "1500.0", "PaymentType", "2"));
        server.area(DocumentsArea.class).documents.put(sent.id, sent);
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu("40702810900000000001", R.id.item_payments);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Beta LLC")));
        Dialog sheet = MyDocumentsTest.tap(screen, "Beta LLC", R.id.receiverName);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), "Revoke").performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the cancellation request form opens", intent);
        return Robolectric.buildActivity(CancellationRequestFormActivity.class, intent).setup().get();
    }

    /** Chooses the action in the form's Actions list and opens the action screen that it starts. */
    static ActionFormActivity act(android.app.Activity form, String action) throws Exception {
        return acting(form, action).get();
    }

    /** The same, giving the action screen's controller, which can turn the screen. */
    static ActivityController<ActionFormActivity> acting(android.app.Activity form, String action) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        Dialog actions = ShadowDialog.getLatestDialog();
        PaymentOrderTest.find(actions.getWindow().getDecorView(), action).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(ActionFormActivity.class, next).setup();
    }

    /** The form shows the payment revoked; saved, the bank keeps the request for it, the payment's customer's and branch's. */
    @Test
    public void aSentPaymentIsRevokedWithACancellationRequest() throws Exception {
        CancellationRequestFormActivity form = revoke(server);
        String shown = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Payment order") && shown.contains("1500.00"));

        ActionFormActivity action = act(form, "Save");

        DocumentsArea.Doc[] saved = new DocumentsArea.Doc[1];
        assertTrue(SignedIn.await(() -> (saved[0] = server.area(DocumentsArea.class).documents.values().stream()
                .filter(d -> d.type.equals("CancellationRequest")).findFirst().orElse(null)) != null));
        assertEquals(List.of("55", "345", "C1", "B1"), List.of(saved[0].fields.get("CancelDocBankRecordID"),
                saved[0].fields.get("CancelDocNumber"), saved[0].fields.get("CustomerBankRecordID"),
                saved[0].fields.get("BranchBankRecordID")));
        assertEquals(DocumentsArea.SAVED, saved[0].status);
        String saidSaved = action.getString(R.string.DocAction_SAVE_ResultOK, action.getString(R.string.Status_3));
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(saidSaved)));
    }

    /** A payment the bank will not let be revoked: the form says that it could not be loaded. */
    @Test
    public void aPaymentTheBankWillNotRevokeShowsTheLoadingError() throws Exception {
        server.area(DocumentsArea.class).revocable.clear();
        CancellationRequestFormActivity form = open(server);
        String error = form.getString(R.string.error_loading_form_data);
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error)));
    }
}
