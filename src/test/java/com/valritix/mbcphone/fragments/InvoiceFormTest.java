package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.InvoiceGoodsFormActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DictionaryArea;
import bankserver.DocumentsArea;
import bankserver.InvoicesArea;

/**
 * A new invoice from the Create tab's chooser: its receiver account picked from the customer's
 * accounts, its goods line picked from the goods dictionary with the VAT chosen on the goods form,
 * the sum counted from it, saved; the bank keeps the invoice with its goods and the customer's
 * legal address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InvoiceFormTest {

    private BankServer server;

    /** Signed in as a payer whose customer has the invoices service. */
    @Before
    public void signIn() throws Exception {
        server = PaymentOrderTest.signInPayer();
        server.area(AccountsArea.class).customers.get(0).invoices = "1";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The form of the Create tab's invoice chooser button (the chooser swiped to), drawn. */
    static InvoiceFormActivity newDocument(int button) throws Exception {
        return newDocument(HomeJobsTest.homeWithAccounts(), button);
    }

    /** The same, on this main screen. */
    static InvoiceFormActivity newDocument(MainScreenActivity main, int button) throws Exception {
        return shownDocument(main, button).get();
    }

    /** The same, as shown on the screen. */
    static ActivityController<InvoiceFormActivity> shownDocument(MainScreenActivity main, int button) throws Exception {
        ActivityController<InvoiceFormActivity> shown = Robolectric.buildActivity(InvoiceFormActivity.class, chosen(main, button)).setup();
        assertTrue("the form shows the number from the bank", SignedIn.await(() -> AppUnderTest.texts(
                shown.get().getWindow().getDecorView()).contains("1 [Number]")));
        return shown;
    }

    /** What the button of the Create tab's second chooser (swiped to) starts, pressed on the main screen. */
    static Intent chosen(MainScreenActivity main, int button) throws Exception {
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        assertTrue("the Create tab is open", SignedIn.await(() -> tabs.getMenu().findItem(R.id.bottom_menu_item_add).isEnabled()));
        tabs.setSelectedItemId(R.id.bottom_menu_item_add);
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.new_documents_recycler_view) != null));
        ((RecyclerView) main.findViewById(R.id.new_documents_recycler_view)).scrollToPosition(1);
        assertTrue("the chooser's button shows", SignedIn.await(() -> main.findViewById(button) != null && main.findViewById(button).isShown()));
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** What the user does on a goods form. */
    interface GoodsEntry {
        void enter(InvoiceGoodsFormActivity goods) throws Exception;
    }

    /** The goods form, as the document form's add button opens it, with what it was asked with. */
    static ActivityController<InvoiceGoodsFormActivity> openGoods(InvoiceFormActivity form, ShadowActivity.IntentForResult[] asked) {
        PaymentOrderTest.find(form.getWindow().getDecorView(), v -> v.getId() == R.id.add_invoice_goods_layout).performClick();
        asked[0] = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("the goods form is opened", asked[0]);
        return Robolectric.buildActivity(InvoiceGoodsFormActivity.class, asked[0].intent).setup();
    }

    /** Adds a goods line on the goods form, as a user does, and brings it back to the document form. */
    private static void addGoods(InvoiceFormActivity form, GoodsEntry entry) throws Exception {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        InvoiceGoodsFormActivity goods = openGoods(form, asked).get();
        entry.enter(goods);
        goods.findViewById(R.id.saveButton).performClick();
        assertTrue(goods.isFinishing());
        shadowOf(form).receiveResult(asked[0].intent, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        SignedIn.await(() -> false);
    }

    private static void addGoods(InvoiceFormActivity form, String name, String price, String quantity) throws Exception {
        addGoods(form, goods -> {
            View fields = goods.getWindow().getDecorView();
            PaymentOrderTest.type(fields, "Name", name);
            PaymentOrderTest.type(fields, "Price", price);
            PaymentOrderTest.type(fields, "Quantity", quantity);
        });
    }

    /** The dictionary sheet that the pick button of the form's field opens, once it shows that text and has loaded. */
    static Dialog pickSheet(FragmentActivity form, String field, String shown) throws Exception {
        FreeDocumentsTest.field(form.getWindow().getDecorView(), field).findViewById(R.id.selectButton).performClick();
        Dialog[] sheet = new Dialog[1];
        assertTrue("the " + field + " dictionary opens", SignedIn.await(() -> {
            DialogFragment dictionary = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
            sheet[0] = dictionary == null ? null : dictionary.getDialog();
            return sheet[0] != null && AppUnderTest.texts(sheet[0].getWindow().getDecorView()).contains(shown);
        }));
        assertTrue("the dictionary has loaded", SignedIn.await(() -> PaymentOrderTest.find(sheet[0].getWindow().getDecorView(),
                v -> v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing()) == null));
        return sheet[0];
    }

    private static void save(InvoiceFormActivity form) throws Exception {
        form.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        PaymentOrderTest.press(form, "Save");
        Intent action = shadowOf(form).getNextStartedActivity();
        assertNotNull("the save runs through the action screen", action);
        Robolectric.buildActivity(ActionFormActivity.class, action).setup();
    }

    @Test
    public void aNewInvoiceWithAGoodsLineIsSaved() throws Exception {
        DictionaryArea.GoodsItem paper = new DictionaryArea.GoodsItem();
        paper.id = "501"; paper.customer = "C1"; paper.name = "Paper A4"; paper.price = "250"; paper.units = "pack"; paper.nds = "nds20";
        server.area(DictionaryArea.class).goods.put(paper.id, paper);
        InvoiceFormActivity form = newDocument(R.id.btn_new_bill);
        PaymentOrderTest.type(form.getWindow().getDecorView(), "Payer", "Beta Trading LLC");
        BankPickTest.pick(pickSheet(form, "ReceiverAccount", "40702...00001").findViewById(R.id.recyclerView), "40702...00001");
        addGoods(form, goods -> {
            BankPickTest.pick(pickSheet(goods, "Name", "Paper A4").findViewById(R.id.recyclerView), "Paper A4");
            View fields = goods.getWindow().getDecorView();
            assertTrue(SignedIn.await(() -> AppUnderTest.texts(fields).contains("Paper A4 [Name]")));
            PaymentOrderTest.type(fields, "Quantity", "4");
            PaymentOrderTest.find(fields, goods.getString(R.string.nds_10)).performClick();
        });
        String shown = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Paper A4") && shown.contains("40702810900000000001"));

        save(form);
        DocumentsArea documents = server.area(DocumentsArea.class);
        InvoicesArea invoices = server.area(InvoicesArea.class);
        assertTrue("the bank keeps the invoice with its goods", SignedIn.await(() -> !invoices.goods.isEmpty()));
        DocumentsArea.Doc bill = documents.documents.values().stream().filter(d -> d.type.equals("OutgoingInvoice")).findFirst().get();
        assertEquals("Beta Trading LLC", bill.fields.get("PayerName"));
        assertEquals("the customer's legal address", "1 Tverskaya St., Moscow, 125009", bill.fields.get("ReceiverJurAddress"));
        assertEquals("1000.0", bill.fields.get("DocSum"));
        assertEquals(List.of("40702810900000000001", "044525000"), List.of(bill.fields.get("ReceiverAccount"), bill.fields.get("ReceiverBankBic")));
        assertFalse("the bank's name goes along", bill.fields.get("ReceiverBankName").isEmpty());
        InvoicesArea.Line line = invoices.goods.get(bill.id).get(0);
        assertEquals("Paper A4", line.name);
        assertEquals("pack", line.units);
        assertEquals("nds10", line.ndsType);
        assertEquals(1000, line.price * line.amount, 0);
    }

    /**
     * A bill's payer is picked from the saved counterparties (its INN field's pick button
     * opens them), which fills its name, INN and KPP; saved, the bank keeps them.
     */
    @Test
    public void aBillsPayerIsPickedFromTheCounterparties() throws Exception {
        DictionaryArea.Corresp gamma = new DictionaryArea.Corresp();
        gamma.id = "900"; gamma.customer = "C1"; gamma.name = "Gamma Works LLC"; gamma.inn = "7703000003";
        gamma.kpp = "770301001"; gamma.account = "40702810000000000003"; gamma.bic = "044525225";
        server.area(DictionaryArea.class).corresps.put(gamma.id, gamma);
        ActivityController<InvoiceFormActivity> shown = shownDocument(HomeJobsTest.homeWithAccounts(), R.id.btn_new_bill);
        PaymentOrderTest.pickOnScreen(shown, "PayerINN", "Gamma Works LLC");
        addGoods(shown.get(), "Paper A4", "250", "4");
        save(shown.get());
        DocumentsArea documents = server.area(DocumentsArea.class);
        assertTrue("the bank keeps the bill", SignedIn.await(() -> !documents.documents.isEmpty()));
        DocumentsArea.Doc bill = documents.documents.values().iterator().next();
        assertEquals(List.of("Gamma Works LLC", "7703000003", "770301001"),
                List.of(bill.fields.get("PayerName"), bill.fields.get("PayerINN"), bill.fields.get("PayerKPP")));
    }

    /**
     * An act of work completed kept by the bank, opened from the account's invoices and edited:
     * the form loads it with its works and VAT, a works line is added, and saved the bank keeps
     * both lines and the sum counted from them.
     */
    @Test
    public void anActIsOpenedWithItsWorksAndSavedWithOneMore() throws Exception {
        DocumentsArea.Doc act = new DocumentsArea.Doc();
        act.id = "702";
        act.type = "ActWorkComplete";
        act.status = DocumentsArea.SAVED;
        act.fields.put("DocumentNumber", "14");
        act.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        act.fields.put("PayerName", "Gamma Works LLC");
        act.fields.put("NdsSum20", "100.0");
        server.area(DocumentsArea.class).documents.put(act.id, act);
        InvoicesArea invoices = server.area(InvoicesArea.class);
        invoices.goods.put(act.id, List.of(new InvoicesArea.Line("Assembly", 600, 1, "h", "nds20")));

        BaseUnrecoverableActivity list = InvoicesTest.invoices();
        SignedIn.await(() -> false);
        PaymentOrderTest.find(list.getWindow().getDecorView(), list.getString(R.string.acts_of_acceptance)).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(list.getWindow().getDecorView()).contains("Gamma Works LLC")));
        ContractorsTest.tapFirstRow(list.findViewById(R.id.recyclerView));
        SignedIn.await(() -> false);
        PaymentOrderTest.press(list, "Edit");
        InvoiceFormActivity form = Robolectric.buildActivity(InvoiceFormActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(AppUnderTest.texts(form.getWindow().getDecorView()), SignedIn.await(() -> {
            String shown = AppUnderTest.texts(form.getWindow().getDecorView());
            return shown.contains("14 [Number]") && shown.contains("Assembly") && shown.contains("100.00");
        }));
        addGoods(form, "Painting", "400", "1");
        save(form);
        assertTrue("the bank keeps both lines", SignedIn.await(() -> invoices.goods.get(act.id).size() == 2));
        assertEquals("Painting", invoices.goods.get(act.id).get(1).name);
        assertEquals("1000.0", act.fields.get("DocSum"));
    }

    /**
     * Mistakes the forms check for: a goods line saved with only its name is refused with what it
     * lacks, and the goods form stays open; an invoice without goods (its sum zero) is not sent.
     */
    @Test
    public void aGoodsLineWithoutPriceAndAnInvoiceWithoutGoodsAreRefused() throws Exception {
        InvoiceFormActivity form = newDocument(R.id.btn_new_bill);
        InvoiceGoodsFormActivity goods = openGoods(form, new ShadowActivity.IntentForResult[1]).get();
        PaymentOrderTest.type(goods.getWindow().getDecorView(), "Name", "Paper A4");
        goods.findViewById(R.id.saveButton).performClick();
        SignedIn.await(() -> false);
        String alert = PaymentOrderTest.press(goods, "OK");
        assertTrue(alert, alert.contains(goods.getString(R.string.goods_price_not_specified))
                && alert.contains(goods.getString(R.string.goods_quantity_not_specified))
                && !alert.contains(goods.getString(R.string.goods_name_not_specified)));
        assertFalse(goods.isFinishing());

        form.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        PaymentOrderTest.press(form, "Save");
        alert = PaymentOrderTest.press(form, "OK");
        assertTrue(alert, alert.contains(form.getString(R.string.document_has_zero_amount_error)));
        assertTrue(server.received.stream().noneMatch(r -> r.is("document", "OutgoingInvoice", "put")));
    }
}
