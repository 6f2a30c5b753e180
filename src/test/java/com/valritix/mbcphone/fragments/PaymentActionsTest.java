package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** A saved payment order's actions from its view sheet, opened from the payments list. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActionsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Lists a payment order the bank keeps as saved, taps it and runs the action of that name from its sheet. */
    private ActionFormActivity act(String action) throws Exception {
        DocumentsArea.Doc order = new DocumentsArea.Doc();
        order.id = "88";
        order.type = "PaymentOrder";
        order.status = DocumentsArea.SAVED;
        order.fields.putAll(Map.of("BankRecordID", "88", "DocumentNumber", "21", "Receiver", "Gamma LLC", "Amount", "700.0",
                "Ground", "Rent for May", "DocumentDate", String.valueOf(System.currentTimeMillis())));
        server.area(DocumentsArea.class).documents.put(order.id, order);
        int account = StatementJobsTest.openMainScreen("40702810900000000001");
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.PAYMENTS, account);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Gamma LLC")));
        Dialog sheet = MyDocumentsTest.tap(screen, "Gamma LLC", R.id.receiverName);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet.getWindow().getDecorView(), action).performClick();
        return Robolectric.buildActivity(ActionFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Job 24: the print form the bank draws is shown as an image; closed, the action ends done. */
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

    /** Job 24: saved as a template under the name typed (none can't be confirmed), the bank keeps the order's details under it. */
    @Test
    public void theOrderIsSavedAsATemplateUnderTheNameTyped() throws Exception {
        ActionFormActivity action = act("Save as template");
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
