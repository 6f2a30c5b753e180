package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.CancellationRequestFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.PaymentOrder;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.AccountsArea;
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
     * The cancellation request form the payment's Revoke action opens (its intent as
     * DocumentActionsHandler builds it), for a payment the bank sent, after the main screen loaded.
     */
    static CancellationRequestFormActivity revoke(BankServer server) throws Exception {
        DocumentsArea.Doc sent = new DocumentsArea.Doc();
        sent.id = "55";
        sent.type = "PaymentOrder";
        sent.status = DocumentsArea.SENT;
        sent.fields.put("DocumentNumber", "345");
        server.area(DocumentsArea.class).documents.put(sent.id, sent);
        StatementJobsTest.openMainScreen("40702810900000000001");
        PaymentOrder payment = new PaymentOrder();
        payment.setBankRecordId("55");
        payment.setDocumentNumber("345");
        payment.setDocumentDate(System.currentTimeMillis());
        payment.setAmount(1500.0);
        payment.setStatus(DocumentsArea.SENT);
        payment.setFieldValue("OrderPayer", server.area(AccountsArea.class).customers.get(0).id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancellationRequestFormActivity.class);
        intent.putExtra("ActionID", "NEW");
        intent.putExtra("CancelDocument", payment);
        CancellationRequestFormActivity form = Robolectric.buildActivity(CancellationRequestFormActivity.class, intent).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(form.getWindow().getDecorView()).contains("345")));
        return form;
    }

    /** Chooses the action in the form's Actions list and opens the action screen that it starts. */
    static ActionFormActivity act(android.app.Activity form, String action) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        Dialog actions = ShadowDialog.getLatestDialog();
        PaymentOrderTest.find(actions.getWindow().getDecorView(), action).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(ActionFormActivity.class, next).setup().get();
    }

    /** Job 27: the form shows the payment revoked; saved, the bank keeps the request for it. */
    @Test
    public void aSentPaymentIsRevokedWithACancellationRequest() throws Exception {
        CancellationRequestFormActivity form = revoke(server);
        String shown = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Payment order") && shown.contains("1500.00"));

        ActionFormActivity action = act(form, "Save");

        DocumentsArea.Doc[] saved = new DocumentsArea.Doc[1];
        assertTrue(SignedIn.await(() -> (saved[0] = server.area(DocumentsArea.class).documents.values().stream()
                .filter(d -> d.type.equals("CancellationRequest")).findFirst().orElse(null)) != null));
        assertEquals("55", saved[0].fields.get("CancelDocBankRecordID"));
        assertEquals("345", saved[0].fields.get("CancelDocNumber"));
        assertEquals(DocumentsArea.SAVED, saved[0].status);
        String saidSaved = action.getString(R.string.DocAction_SAVE_ResultOK, action.getString(R.string.Status_6));
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(saidSaved)));
    }
}
