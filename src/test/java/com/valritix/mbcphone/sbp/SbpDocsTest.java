package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SbpArea;

/** SBP → Documents: the SBP transfers the bank keeps, listed by day. */
@RunWith(RobolectricTestRunner.class)
public class SbpDocsTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The Transfers tab lists the saved transfer; tapped, its sheet shows its payee, amount and the actions of a saved transfer. */
    @Test
    public void theTransfersTabListsTheSavedTransfersAndOneOpensItsSheet() throws Exception {
        server = SbpTest.sbpBank();
        savedTransfer(server, "7", "Refund of the deposit");

        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Refund of the deposit")));
        String shown = AppUnderTest.texts(docs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Anna K."));

        String onSheet = sheet(docs, "250.00");
        assertTrue(onSheet, onSheet.contains("Anna K.") && onSheet.contains("Sign and send"));
    }

    /** A refund's sheet shows the operation it refunds, which the bank finds by its id. */
    @Test
    public void aRefundsSheetShowsItsOperation() throws Exception {
        server = SbpTest.sbpBank();
        AccountsArea.Account account = server.area(AccountsArea.class).accounts.get(0);
        account.customer.sbpRefunds = "1";
        server.area(SbpArea.class).operations.add(new SbpArea.Operation(account.customer.id, "01.12.2026", true)
                .with("operid", "A1").with("a", account.number).with("p", "1500.00").with("m", "Payment for goods"));
        DocumentsArea.Doc refund = savedTransfer(server, "7", "Refund of the deposit");
        refund.type = "SystemFastPayBack";
        refund.fields.put("RefOperationID", "A1");
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_three);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Refund of the deposit")));

        String onSheet = sheet(docs, "Payment for goods");
        assertTrue(onSheet, onSheet.contains("01.12.2026") && onSheet.contains("A1"));
    }

    /** The number typed in the filter panel's phone field keeps the transfers to that number. */
    @Test
    public void theTypedPhoneNumberFiltersTheTransfers() throws Exception {
        server = SbpTest.sbpBank();
        savedTransfer(server, "7", "Transfer 7").fields.put("ReceiverID", "79267654321");
        savedTransfer(server, "8", "Transfer 8").fields.put("ReceiverID", "79161234567");
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Transfer 7")));

        typePhone(docs, "9161234567");
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Transfer 8")
                && !AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Transfer 7")));
    }

    /** Opens the filter panel, types the number into its phone field, which takes the focus typing needs, and applies the filter. */
    static void typePhone(BaseUnrecoverableActivity screen, String number) throws InterruptedException {
        shadowOf(screen).clickMenuItem(R.id.main_action);
        AppUnderTest.settle();
        EditText phone = SbpPaymentTest.find(screen.getWindow().getDecorView(), "PhoneNumber").findViewById(R.id.fieldValue);
        assertTrue("the phone field takes typing", phone.isShown() && phone.requestFocus());
        phone.setText(number);
        shadowOf(screen).clickMenuItem(R.id.main_action);
    }

    /** Taps the listed document (the list's rows: the filter's summary, the day, the document) and returns its sheet's texts once they hold this text. */
    private static String sheet(BaseUnrecoverableActivity docs, String shown) throws InterruptedException {
        SbpTest.tap(docs.findViewById(R.id.recyclerView), 2);
        DialogFragment[] sheet = new DialogFragment[1];
        assertTrue(SbpTest.await(() -> (sheet[0] = (DialogFragment) docs.getSupportFragmentManager()
                .findFragmentByTag(PreviewBottomFragment.TAG)) != null && sheet[0].getView() != null
                && AppUnderTest.texts(sheet[0].getView()).contains(shown)));
        return AppUnderTest.texts(sheet[0].getView());
    }

    /**
     * With a status picked in the filter panel, the saved transfers to named persons of a
     * customer who signs with several people are all chosen, signed with one SMS code and sent;
     * the bank keeps both signed.
     */
    @Test
    public void twoSavedTransfersAreSignedAndSentTogether() throws Exception {
        server = SbpPaymentTest.transferBank();
        server.area(AccountsArea.class).customers.get(0).signatureScheme = "2";
        DocumentsArea bank = server.area(DocumentsArea.class);
        for (String id : new String[]{"7", "8"}) {
            DocumentsArea.Doc transfer = savedTransfer(server, id, "Transfer " + id);
            transfer.fields.put("ReceiverName", "Anna");
            transfer.fields.put("ReceiverSurname", "K.");
        }
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        ((RadioGroup) docs.findViewById(R.id.btn_container)).check(R.id.btn_two);

        // The filter panel: the status Saved picked from those the transfers may have.
        shadowOf(docs).clickMenuItem(R.id.main_action);
        AppUnderTest.settle();
        SbpPaymentTest.find(docs.getWindow().getDecorView(), "Status").findViewById(R.id.selectButton).performClick();
        AppUnderTest.settle();
        SbpTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Saved").performClick();
        shadowOf(docs).clickMenuItem(R.id.main_action);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Transfer 7")));

        // Select, select all, then the actions on them: Sign and send.
        shadowOf(docs).clickMenuItem(R.id.optional_action);
        docs.findViewById(R.id.btn_select_all).performClick();
        AppUnderTest.settle();
        assertEquals("2", ((TextView) docs.findViewById(R.id.counter)).getText().toString());
        docs.findViewById(R.id.button).performClick();
        AppUnderTest.settle();
        SbpTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign and send").performClick();
        ActionFormActivity flow = Robolectric.buildActivity(ActionFormActivity.class, SbpTest.next(docs)).setup().get();
        assertTrue(SbpTest.await(() -> !bank.outbox.isEmpty() && flow.findViewById(R.id.code) != null));
        ((TextView) flow.findViewById(R.id.code)).setText(bank.outbox.get(0));

        assertTrue(SbpTest.await(() -> bank.documents.values().stream().allMatch(d -> d.status == DocumentsArea.SENT)));
        assertEquals(2, bank.documents.size());
        for (DocumentsArea.Doc transfer : bank.documents.values()) {
            assertNotNull(transfer.signature);
        }
    }

    /** A transfer of 250.00 to Anna K. the bank keeps saved, of 02.12.2026. */
    private static DocumentsArea.Doc savedTransfer(BankServer server, String id, String ground) {
        DocumentsArea.Doc transfer = new DocumentsArea.Doc();
        transfer.id = id;
        transfer.type = "SystemFastPay";
        transfer.status = DocumentsArea.SAVED;
        transfer.fields.put("ReceiverPAM", "Anna K.");
        transfer.fields.put("Amount", "250.00");
        transfer.fields.put("Ground", ground);
        transfer.fields.put("DocumentDate", "02.12.2026");
        server.area(DocumentsArea.class).documents.put(id, transfer);
        return transfer;
    }
}
