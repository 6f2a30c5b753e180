/*
 * Tests, under Robolectric, the invoices screen opened from an account card's menu: listing and
 * opening an invoice, and saving an invoice's payer as a counterparty. Each test first puts an
 * OutgoingInvoice document and its goods lines into the server's areas. It then drives the app
 * from the home screen and polls with SignedIn.await for screen texts, dialogs or requests
 * recorded in server.received. A server signed in through ContractorsTest, with the first
 * customer's invoices field set, is started before each test and stopped after it.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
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

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DictionaryArea;
import bankserver.DocumentsArea;
import bankserver.InvoicesArea;

/**
 * Invoices and acts from an account's menu (for a customer with the invoices service): the
 * account's invoices, each with its payer and the sum of its goods; the invoice tapped opens with
 * what the bank keeps, its pay-by date among it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = ContractorsTest.signInWithMenu();
        // Set right after sign-in, before either test opens a screen.
        server.area(AccountsArea.class).customers.get(0).invoices = "1";
    }

    @After
    public void stopServer() {
        // Stops the server that signIn started for this test.
        server.stop();
    }

    /** The first account's invoices and acts, as the menu of its card on the home screen opens them. */
    static BaseUnrecoverableActivity invoices() throws Exception {
        return invoices(HomeJobsTest.home());
    }

    static BaseUnrecoverableActivity invoices(MainScreenActivity main) throws Exception {
        // Clicks the document-flow item of the menu that HomeJobsTest.openMenu opens for main and
        // 1. HomeJobsTest.next then returns the screen that click started.
        HomeJobsTest.openMenu(main, 1).findViewById(R.id.item_document_flow).performClick();
        return HomeJobsTest.next(main);
    }

    @Test
    public void theAccountsInvoicesAreListedAndOpen() throws Exception {
        LocalDate payBy = LocalDate.now(ZoneOffset.UTC).plusDays(10);
        DocumentsArea.Doc bill = new DocumentsArea.Doc();
        bill.id = "701";
        bill.type = "OutgoingInvoice";
        bill.status = DocumentsArea.SAVED;
        bill.fields.put("DocumentNumber", "12");
        bill.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        bill.fields.put("PayUpToDate", String.valueOf(payBy.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()));
        bill.fields.put("PayerName", "Beta Trading LLC");
        server.area(DocumentsArea.class).documents.put(bill.id, bill);
        // A single goods line; the list is expected to show its sum, 1 000, as 250 by 4 gives.
        server.area(InvoicesArea.class).goods.put(bill.id, List.of(new InvoicesArea.Line("Paper A4", 250, 4, "pack", "20")));

        Activity activity = invoices();
        // The failure message is the screen's text, so a failed wait shows what was drawn instead.
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(activity.getWindow().getDecorView());
            return texts.contains("Beta Trading LLC") && texts.contains("1 000");
        }));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ContractorsTest.tapFirstRow(list);
        // A one-element array, because the lambda cannot assign a local; it keeps the last dialog
        // text read.
        String[] shown = new String[1];
        assertTrue("the invoice tapped opens with its number and pay-by date from the bank", SignedIn.await(() -> {
            // The invoice opens in a dialog fragment, so every fragment is checked for a
            // DialogFragment whose dialog already exists.
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    shown[0] = AppUnderTest.texts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                    if (shown[0].contains("No. 12") && shown[0].contains(payBy.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))) {
                        return true;
                    }
                }
            }
            return false;
        }));
        // Besides the dialog text, the app must have asked the bank for the document with a get.
        assertTrue(server.received.stream().anyMatch(r -> r.is("document", "OutgoingInvoice", "get")));
    }

    /**
     * A kept invoice's Save, from its sheet, offers to keep its payer as the counterparty
     * of the payer's INN; confirmed, the bank changes the counterparty, the user reads that the
     * payer is saved, and the invoice is saved.
     */
    @Test
    public void theInvoicesPayerIsSavedFromItsSheet() throws Exception {
        DictionaryArea.Corresp payer = ContractorsTest.keepOne(server);
        DocumentsArea.Doc bill = new DocumentsArea.Doc();
        bill.id = "701"; bill.type = "OutgoingInvoice"; bill.status = DocumentsArea.SAVED;
        bill.fields.putAll(Map.of("DocumentNumber", "12", "DocumentDate", String.valueOf(System.currentTimeMillis()),
                "PayerName", "Horns and Hooves JSC", "PayerINN", "7701234567"));
        server.area(DocumentsArea.class).documents.put(bill.id, bill);
        server.area(InvoicesArea.class).goods.put(bill.id, List.of(new InvoicesArea.Line("Paper A4", 250, 4, "pack", "20")));

        // The user has looked at the counterparties (the app keeps them), and comes back home for the invoices.
        MainScreenActivity main = HomeJobsTest.homeWithAccounts();
        ActivityController<BaseUnrecoverableActivity> counterparties = ContractorsTest.fromMore(main);
        RecyclerView rows = counterparties.get().findViewById(R.id.recyclerView);
        // The counterparties screen must have loaded its rows before it is torn down.
        assertTrue(SignedIn.await(() -> rows.getChildCount() > 0));
        counterparties.pause().stop().destroy();
        // Pausing and resuming main plays the user coming back to it from the closed screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_home);
        BaseUnrecoverableActivity list = invoices(main);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(list.getWindow().getDecorView()).contains("Horns and Hooves JSC")));
        ContractorsTest.tapFirstRow(list.findViewById(R.id.recyclerView));
        // The result is ignored: the condition never holds, so this only spends await's wait,
        // giving the tapped invoice's sheet time to open before Save is pressed.
        SignedIn.await(() -> false);
        PaymentOrderTest.press(list, "Save");
        // The text read when OK is pressed must hold the question about saving the payer.
        assertTrue(PaymentOrderTest.press(list, "OK").contains(list.getString(R.string.message_save_payer)));
        assertTrue("the bank changes the counterparty", SignedIn.await(() -> "Horns and Hooves JSC".equals(payer.name)));
        String saved = list.getString(R.string.payer_saved_successfully);
        assertTrue("the user reads it", SignedIn.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(saved)));
        PaymentOrderTest.press(list, "OK");
        // Robolectric records a started activity without running it. The intent the list started
        // is therefore built and set up here, so the invoice's save request can reach the bank.
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        assertTrue("the invoice is saved", SignedIn.await(() -> server.received.stream()
                .anyMatch(r -> r.is("document", "OutgoingInvoice", "put"))));
    }
}
