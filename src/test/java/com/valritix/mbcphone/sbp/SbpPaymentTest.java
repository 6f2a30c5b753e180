package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationPaymentInfoBottomFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SbpArea;

/** SBP → Documents → Transfers → Create: a transfer by phone number, typed last, is saved, its payee checked by the bank, and step two shows it. */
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
        assertEquals("044525000", transfer.fields.get("ReceiverSbpBankBIC"));
        assertEquals("150.00", transfer.fields.get("Amount"));
        assertEquals(transfer.id, SbpTest.received(server, "get", "pam", "sfp").element("p").getAttribute("id"));

        // Back on the form, step two shows the payee the bank found.
        String details = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(details, details.contains("79161234567") && details.contains("7707083893") && details.contains("150.00"));
    }

    /** The transfer's step two, showing the payee, stays shown when the screen turns. */
    @Test
    public void stepTwoStaysShownWhenTheScreenTurns() throws Exception {
        server = transferBank();
        ActivityController<SbpPaymentFormActivity> shown = filled(SbpTest.openSection(server, 1));
        next(server, shown, "Ivan I.");

        shown.recreate();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(shown.get().getWindow().getDecorView()).contains("7707083893")));
    }

    /** A transfer being filled in keeps its phone number when the screen turns. */
    @Test
    public void aTransferKeepsItsPhoneWhenTheScreenTurns() throws Exception {
        server = transferBank();
        ActivityController<SbpPaymentFormActivity> shown = filled(SbpTest.openSection(server, 1));

        shown.recreate();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(shown.get().getWindow().getDecorView()).contains("79161234567")));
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
        return next(server, filled(docs), "Ivan I.");
    }

    /** SBP → Documents → Transfers → Create, filled in for 150.00 to the number 79161234567 at Bank A. */
    static ActivityController<SbpPaymentFormActivity> filled(BaseUnrecoverableActivity docs) throws Exception {
        return filled(docs, form -> type(form.getWindow().getDecorView(), "ReceiverID", "79161234567"));
    }

    /** How the user gives the phone number on the form. */
    interface PhoneEntry {
        void enter(SbpPaymentFormActivity form) throws Exception;
    }

    /** The same, the phone number given so. */
    static ActivityController<SbpPaymentFormActivity> filled(BaseUnrecoverableActivity docs, PhoneEntry phone) throws Exception {
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);
        AppUnderTest.settle();
        docs.findViewById(R.id.actionButton).performClick();
        Intent open = SbpTest.next(docs);
        assertEquals(SbpPaymentFormActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SbpPaymentFormActivity> shown = Robolectric.buildActivity(SbpPaymentFormActivity.class, open).setup();
        SbpPaymentFormActivity form = shown.get();
        View screen = form.getWindow().getDecorView();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(screen).contains("Phone number")));

        // The amount and the receiver's bank (picked from the SBP banks the bank lists) first: Next
        // waits for the phone number, and typing it, last, lets the transfer go on.
        type(screen, "Amount", "150.00");
        pick(screen, "ReceiverSbpBankName", "Bank A");
        assertFalse(form.findViewById(R.id.actionsButton).isEnabled());
        phone.enter(form);
        assertTrue(form.findViewById(R.id.actionsButton).isEnabled());
        return shown;
    }

    /** The phone's contacts (a device app): one contact, Ivan, with his mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"+79161234567", "8 (916) 123-45-67", "Ivan"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The transfer's phone number is taken from the phone's contacts (the field's pick
     * button opens them); saved, the bank keeps that number and finds its payee.
     */
    @Test
    public void theTransfersPhoneIsTakenFromTheContacts() throws Exception {
        server = transferBank();
        server.area(SbpArea.class).payees.put("+79161234567", new String[]{"Ivan I.", "7707083893"});
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        next(server, filled(SbpTest.openSection(server, 1), form -> {
            View pick = field(form.getWindow().getDecorView(), "ReceiverID").findViewById(R.id.selectButton);
            assertTrue("the phone number offers the contacts", pick.isShown());
            pick.performClick();
            ShadowActivity.IntentForResult contacts = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
            shadowOf(form).receiveResult(contacts.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
            AppUnderTest.settle();
        }), "Ivan I.");
        assertEquals("+79161234567", server.area(DocumentsArea.class).documents.values().iterator().next().fields.get("ReceiverID"));
    }

    /** Taps the pick button of the form's field of that name and, in the dictionary it opens, the item with that text. */
    static void pick(View screen, String field, String item) throws InterruptedException {
        field(screen, field).findViewById(R.id.selectButton).performClick();
        assertTrue("a dictionary opens", SbpTest.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null));
        SbpTest.choose(ShadowDialog.getLatestDialog(), item);
    }

    /** Presses the form's single action (save, then check the payee) and returns the form at step two, showing that payee. */
    static SbpPaymentFormActivity next(BankServer server, ActivityController<SbpPaymentFormActivity> shown, String payee)
            throws Exception {
        SbpPaymentFormActivity form = shown.get();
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
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(form.getWindow().getDecorView()).contains(payee)));
        return form;
    }

    /** Chooses Sign and send in the form's actions and enters the code the bank sent by SMS; the action screen. */
    static ActionFormActivity signAndSend(BankServer server, android.app.Activity form) throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        SbpTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign and send").performClick();
        ActionFormActivity flow = Robolectric.buildActivity(ActionFormActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(SbpTest.await(() -> !bank.outbox.isEmpty() && flow.findViewById(R.id.code) != null));
        ((TextView) flow.findViewById(R.id.code)).setText(bank.outbox.get(0));
        return flow;
    }

    /**
     * From step two the transfer is signed with the SMS code and sent; the bank has it
     * sent, signed, carries it out and the transfers tab lists it executed.
     */
    @Test
    public void stepTwoSignsAndSendsTheTransfer() throws Exception {
        server = transferBank();
        ActivityController<BaseUnrecoverableActivity> list = SbpTest.section(server, 1);
        BaseUnrecoverableActivity docs = list.get();
        SbpPaymentFormActivity form = stepTwo(server, docs);
        list.pause().stop();

        ActionFormActivity flow = signAndSend(server, form);

        assertTrue(SbpTest.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(flow.getString(R.string.sbpPaymentDoneTitle))));
        DocumentsArea.Doc transfer = server.area(DocumentsArea.class).documents.values().iterator().next();
        assertEquals(DocumentsArea.SENT, transfer.status);
        assertNotNull(transfer.signature);
        // Back on the transfers tab, the bank has carried the transfer out.
        list.restart().resume();
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_one);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Executed")));
        assertTrue(AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Ivan I."));
    }

    /**
     * The two-step scheme (ps="2"): Sign and send signs the transfer with the SMS code,
     * then shows the payee the bank names to check. Cancel leaves the transfer signed, not sent; a
     * second transfer confirmed is sent, the user reads the payment done and the bank keeps its payee.
     */
    @Test
    public void signAndSendChecksThePayeeAfterTheSignature() throws Exception {
        server = transferBank();
        server.area(AccountsArea.class).customers.get(0).signatureScheme = "2";
        DocumentsArea bank = server.area(DocumentsArea.class);
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);

        ActivityController<ActionFormActivity> flow = payeeCheck(server, docs);
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.optional_action_button);
        assertTrue(cancel.isShown());
        cancel.performClick();
        assertTrue(SbpTest.await(flow.get()::isFinishing));
        flow.pause().stop().destroy();
        DocumentsArea.Doc cancelled = bank.documents.values().iterator().next();
        assertEquals(DocumentsArea.SIGNED, cancelled.status);
        assertNotNull(cancelled.signature);

        payeeCheck(server, docs);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.action_button);
        assertTrue(confirm.isShown());
        confirm.performClick();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(docs.getString(R.string.sbpPaymentDoneTitle))));
        DocumentsArea.Doc sent = bank.documents.get(SbpTest.received(server, "get", "pam", "sfp").element("p").getAttribute("id"));
        assertEquals(DocumentsArea.SENT, sent.status);
        assertEquals("Ivan I.", sent.fields.get("ReceiverPAM"));
        assertEquals(DocumentsArea.SIGNED, cancelled.status);
    }

    /**
     * A transfer created in SBP documents, filled in, and Sign and send with the SMS code: the
     * action screen, showing "Check the receiver" with the payee the bank names.
     */
    private static ActivityController<ActionFormActivity> payeeCheck(BankServer server, BaseUnrecoverableActivity docs)
            throws Exception {
        DocumentsArea bank = server.area(DocumentsArea.class);
        int sent = bank.outbox.size();
        SbpPaymentFormActivity form = filled(docs).get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(form.findViewById(R.id.actionsButton).isShown());
        form.findViewById(R.id.actionsButton).performClick();
        ActivityController<ActionFormActivity> flow = Robolectric.buildActivity(ActionFormActivity.class, SbpTest.next(form)).setup();
        assertTrue(SbpTest.await(() -> bank.outbox.size() > sent && flow.get().findViewById(R.id.code) != null));
        ((TextView) flow.get().findViewById(R.id.code)).setText(bank.outbox.get(sent));

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(form.getString(R.string.sbpPamWarningTitle))));
        String check = AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(check, check.contains("Ivan I."));
        return flow;
    }

    /**
     * An incoming operation's Refund opens the refund form filled in from the operation;
     * saved, the bank names the payer of that operation, and signed and sent, it keeps the refund.
     */
    @Test
    public void anIncomingOperationIsRefunded() throws Exception {
        server = transferBank();
        ActivityController<SbpPaymentFormActivity> shown = refundForm(server);
        View screen = shown.get().getWindow().getDecorView();
        // The payer of the operation is the receiver of the refund.
        assertTrue(AppUnderTest.texts(screen).contains("Bank B"));
        type(screen, "Amount", "500.00");
        signAndSend(server, next(server, shown, "Petr P."));

        DocumentsArea.Doc refund = server.area(DocumentsArea.class).documents.values().iterator().next();
        assertEquals("SystemFastPayBack", refund.type);
        assertTrue(SbpTest.await(() -> refund.status == DocumentsArea.SENT));
        assertEquals("A1", refund.fields.get("RefOperationID"));
        assertEquals("500.00", refund.fields.get("Amount"));
    }

    /** The refund form's (i) shows the refunded operation as the bank keeps it, with its date and time. */
    @Test
    public void theRefundFormsInfoShowsTheOperationsDateAndTime() throws Exception {
        server = transferBank();
        SbpPaymentFormActivity form = refundForm(server).get();
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.main_action).isVisible());
        shadowOf(form).clickMenuItem(R.id.main_action);

        DialogFragment[] info = new DialogFragment[1];
        assertTrue(SbpTest.await(() -> (info[0] = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(SbpOperationPaymentInfoBottomFragment.TAG)) != null && info[0].getView() != null));
        long time = Long.parseLong(server.area(SbpArea.class).operations.get(0).fields.get("t"));
        String shown = AppUnderTest.texts(info[0].getView());
        assertTrue(shown, shown.contains("01.12.2026")
                && shown.contains(DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(time))));
    }

    /** The refund form's (i) shows an operation the bank keeps without its time. */
    @Test
    public void theRefundFormsInfoShowsAnOperationWithoutItsTime() throws Exception {
        server = transferBank();
        SbpPaymentFormActivity form = refundForm(server, "t").get();
        shadowOf(form).clickMenuItem(R.id.main_action);

        DialogFragment[] info = new DialogFragment[1];
        assertTrue(SbpTest.await(() -> (info[0] = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(SbpOperationPaymentInfoBottomFragment.TAG)) != null && info[0].getView() != null));
        String shown = AppUnderTest.texts(info[0].getView());
        assertTrue(shown, shown.contains("Payment for goods") && shown.contains("Bank B"));
    }

    /** The refund form an incoming operation of 1500.00 from 79035550011 opens from its sheet in the operations feed. */
    static ActivityController<SbpPaymentFormActivity> refundForm(BankServer server, String... missing) throws Exception {
        AccountsArea.Account account = server.area(AccountsArea.class).accounts.get(0);
        SbpArea.Operation operation = new SbpArea.Operation(account.customer.id, "01.12.2026", true)
                .with("operid", "A1").with("a", account.number).with("k", "1").with("p", "1500.00").with("pbms", "1500.00")
                .with("st", "ACSC").with("n", "79035550011").with("pam", "Petr P.").with("pinn", "500100732259")
                .with("nbp", "Bank B").with("bp", "044525001").with("tb", "100000000002").with("m", "Payment for goods");
        operation.fields.keySet().removeAll(java.util.List.of(missing));
        server.area(SbpArea.class).operations.add(operation);
        BaseUnrecoverableActivity feed = SbpTest.openSection(server, 0);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(feed.getWindow().getDecorView()).contains("Payment for goods")));
        SbpTest.tap(feed.findViewById(R.id.recyclerView), 1);
        DialogFragment sheet = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag(SbpOperationBottomFragment.TAG);
        sheet.getDialog().findViewById(R.id.item_action_one).performClick();

        ActivityController<SbpPaymentFormActivity> shown = Robolectric.buildActivity(SbpPaymentFormActivity.class,
                SbpTest.next(feed)).setup();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(shown.get().getWindow().getDecorView()).contains("79035550011")));
        return shown;
    }

    /**
     * A refund may take back the operation's refundable sum, no more: one kopeck over it is refused
     * with an alert and the form can't go on; the whole sum may.
     */
    @Test
    public void aRefundOverTheRefundableSumIsRefused() throws Exception {
        server = transferBank();
        SbpPaymentFormActivity form = refundForm(server).get();
        View screen = form.getWindow().getDecorView();
        SbpPaymentFieldsListener fields = (SbpPaymentFieldsListener) ((SbpPaymentEditFormController) form.getFormController())
                .getFieldsListener();

        type(screen, "Amount", "1500.01");
        fields.onAmountLostFocus();
        AppUnderTest.settle();
        String refused = form.getString(R.string.warningNeedAmountSmallerOrEqualThenTmpl, 1500.0);
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused));
        assertFalse(form.findViewById(R.id.actionsButton).isEnabled());

        ShadowDialog.getLatestDialog().dismiss();
        type(screen, "Amount", "1500.00");
        fields.onAmountLostFocus();
        AppUnderTest.settle();
        assertTrue(form.findViewById(R.id.actionsButton).isEnabled());
    }

    /** Types a text into the form's field of that name, scrolling the form to it. */
    static void type(View screen, String field, String text) throws InterruptedException {
        edit(field(screen, field)).setText(text);
    }

    /** The form's field of that name, the form scrolled to it. */
    private static BaseFieldView field(View screen, String field) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppUnderTest.settle();
            BaseFieldView view = find(list, field);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no field " + field);
    }

    static BaseFieldView find(View view, String field) {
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
