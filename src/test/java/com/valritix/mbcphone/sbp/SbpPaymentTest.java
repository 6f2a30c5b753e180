package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.forms.SbpPaymentEditFormController;
import com.valritix.mbcphone.widget.forms.SbpPaymentFieldsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SbpArea;

/** SBP → Documents → Transfers → Create: a transfer by phone number is saved, its payee checked by the bank, and step two shows it. */
@RunWith(RobolectricTestRunner.class)
public class SbpPaymentTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTransferIsSavedAndStepTwoShowsThePayeeTheBankFound() throws Exception {
        server = transferBank();
        SbpPaymentFormActivity form = stepTwo(server, SbpTest.openSection(server, 1));

        // The transfer is saved, then the bank is asked for the payee of that saved transfer.
        DocumentsArea.Doc transfer = server.area(DocumentsArea.class).documents.values().iterator().next();
        assertEquals("SystemFastPay", transfer.type);
        assertEquals(DocumentsArea.SAVED, transfer.status);
        assertEquals("79161234567", transfer.fields.get("ReceiverID"));
        assertEquals("100000000001", transfer.fields.get("ReceiverSbpBankMemberID"));
        assertEquals("150.00", transfer.fields.get("Amount"));
        assertEquals(transfer.id, SbpTest.received(server, "get", "pam", "sfp").element("p").getAttribute("id"));

        // Back on the form, step two shows the payee the bank found.
        String details = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(details, details.contains("79161234567") && details.contains("7707083893") && details.contains("150.00"));
    }

    /** An SBP bank whose user signs alone for the customer (the payee is checked before signing) and that reaches 79161234567. */
    static BankServer transferBank() throws Exception {
        BankServer server = SbpTest.sbpBank();
        server.area(AccountsArea.class).customers.get(0).signatureScheme = "1";
        server.area(SbpArea.class).payees.put("79161234567", new String[]{"Ivan I.", "7707083893"});
        return server;
    }

    /**
     * SBP → Documents → Transfers → Create, filled in for the number 79161234567, saved and its
     * payee checked: the form at step two, showing the payee the bank found.
     */
    static SbpPaymentFormActivity stepTwo(BankServer server, BaseUnrecoverableActivity docs) throws Exception {
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);
        AppUnderTest.settle();
        docs.findViewById(R.id.actionButton).performClick();
        Intent open = SbpTest.next(docs);
        assertEquals(SbpPaymentFormActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SbpPaymentFormActivity> shown = Robolectric.buildActivity(SbpPaymentFormActivity.class, open).setup();
        SbpPaymentFormActivity form = shown.get();
        View screen = form.getWindow().getDecorView();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(screen).contains("Phone number")));

        type(screen, "ReceiverID", "79161234567");
        type(screen, "Amount", "150.00");
        // The receiver's bank as the SBP banks dictionary hands back the one chosen.
        ContentValues bank = new ContentValues();
        bank.put("MemberId", "100000000001");
        bank.put("Name", "Bank A");
        bank.put("Bic", "044525000");
        Bundle chosen = new Bundle();
        chosen.putString("DictionaryName", "BanksSbp");
        chosen.putString("FieldName", "ReceiverSbpBankName");
        chosen.putParcelable("DictionaryItemData", bank);
        ((SbpPaymentFieldsListener) ((SbpPaymentEditFormController) form.getFormController()).getFieldsListener()).onDictionaryClosed(chosen);
        AppUnderTest.settle();
        // The Actions button ignores a press within a second of the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        Intent action = shadowOf(form).getNextStartedActivity();
        shown.pause().stop();
        ActivityController<ActionFormActivity> check = Robolectric.buildActivity(ActionFormActivity.class, action).setup();
        ActionFormActivity flow = check.get();

        assertTrue(SbpTest.await(() -> SbpTest.received(server, "get", "pam", "sfp") != null));
        assertTrue(SbpTest.await(flow::isFinishing));
        check.pause().stop().destroy();
        shadowOf(form).receiveResult(action, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        shown.restart().resume();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(form.getWindow().getDecorView()).contains("Ivan I.")));
        return form;
    }

    /**
     * Job 41: from step two the transfer is signed with the SMS code and sent; the bank has it
     * sent, signed, carries it out and the transfers tab lists it executed.
     */
    @Test
    public void stepTwoSignsAndSendsTheTransfer() throws Exception {
        server = transferBank();
        ActivityController<BaseUnrecoverableActivity> list = SbpTest.section(server, 1);
        BaseUnrecoverableActivity docs = list.get();
        SbpPaymentFormActivity form = stepTwo(server, docs);
        list.pause().stop();
        DocumentsArea bank = server.area(DocumentsArea.class);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        SbpTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign and send").performClick();
        ActionFormActivity flow = Robolectric.buildActivity(ActionFormActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(SbpTest.await(() -> !bank.outbox.isEmpty() && flow.findViewById(R.id.code) != null));
        ((TextView) flow.findViewById(R.id.code)).setText(bank.outbox.get(0));

        DocumentsArea.Doc transfer = bank.documents.values().iterator().next();
        assertTrue(SbpTest.await(() -> transfer.status == DocumentsArea.SENT && transfer.signature != null));
        assertTrue(SbpTest.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(flow.getString(R.string.sbpPaymentDoneTitle))));

        // Back on the transfers tab, the bank has carried the transfer out.
        list.restart().resume();
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_one);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Executed")));
        assertTrue(AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Ivan I."));
    }

    /** Types a text into the form's field of that name, scrolling the form to it. */
    private static void type(View screen, String field, String text) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppUnderTest.settle();
            BaseFieldView view = find(list, field);
            if (view != null) {
                edit(view).setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + field);
    }

    private static BaseFieldView find(View view, String field) {
        if (view instanceof BaseFieldView && ((BaseFieldView) view).getFormField() != null
                && field.equals(((BaseFieldView) view).getFormField().getName())) {
            return (BaseFieldView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BaseFieldView found = find(((ViewGroup) view).getChildAt(i), field);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
