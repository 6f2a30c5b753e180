package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.InvoiceGoodsFormActivity;
import com.valritix.mbcphone.siab.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.ui.InvoiceTypeChooser;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.InvoicesArea;

/**
 * A new invoice from the new document chooser: its goods line added on the goods form, the sum
 * counted from it, saved; the bank keeps the invoice with its goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InvoiceFormTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = PaymentOrderTest.signInPayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The account's invoices and acts, from the main screen. */
    private static BaseUnrecoverableActivity invoices() throws Exception {
        int account = StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.INVOICES);
        intent.putExtra("AccountID", account);
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    /** The form of a new document of the chooser's button, with its fields drawn. */
    private InvoiceFormActivity newDocument(int button) throws Exception {
        Activity host = invoices();
        View chooser = LayoutInflater.from(host).inflate(R.layout.new_sbp_and_invoices_types_layout, null);
        new InvoiceTypeChooser(host, true, false).bindView(chooser);
        chooser.findViewById(button).performClick();
        InvoiceFormActivity form = Robolectric.buildActivity(InvoiceFormActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue("the form shows the number from the bank", SignedIn.await(() -> AppUnderTest.texts(
                form.getWindow().getDecorView()).contains("1 [Number]")));
        return form;
    }

    /** Adds a goods line on the goods form, as a user does, and brings it back to the document form. */
    private static void addGoods(InvoiceFormActivity form, String name, String price, String quantity) throws Exception {
        PaymentOrderTest.find(form.getWindow().getDecorView(), v -> v.getId() == R.id.add_invoice_goods_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("the goods form is opened", asked);
        InvoiceGoodsFormActivity goods = Robolectric.buildActivity(InvoiceGoodsFormActivity.class, asked.intent).setup().get();
        View fields = goods.getWindow().getDecorView();
        PaymentOrderTest.type(fields, "Name", name);
        PaymentOrderTest.type(fields, "Price", price);
        PaymentOrderTest.type(fields, "Quantity", quantity);
        goods.findViewById(R.id.saveButton).performClick();
        assertTrue(goods.isFinishing());
        shadowOf(form).receiveResult(asked.intent, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        SignedIn.await(() -> false);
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
        InvoiceFormActivity form = newDocument(R.id.btn_new_bill);
        PaymentOrderTest.type(form.getWindow().getDecorView(), "Payer", "Beta Trading LLC");
        addGoods(form, "Paper A4", "250", "4");
        String shown = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Paper A4"));

        save(form);
        DocumentsArea documents = server.area(DocumentsArea.class);
        InvoicesArea invoices = server.area(InvoicesArea.class);
        assertTrue("the bank keeps the invoice with its goods", SignedIn.await(() -> !invoices.goods.isEmpty()));
        DocumentsArea.Doc bill = documents.documents.values().stream().filter(d -> d.type.equals("OutgoingInvoice")).findFirst().get();
        assertEquals("Beta Trading LLC", bill.fields.get("PayerName"));
        assertEquals("1000.0", bill.fields.get("DocSum"));
        InvoicesArea.Line line = invoices.goods.get(bill.id).get(0);
        assertEquals("Paper A4", line.name);
        assertEquals(1000, line.price * line.amount, 0);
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

        BaseUnrecoverableActivity list = invoices();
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
        PaymentOrderTest.find(form.getWindow().getDecorView(), v -> v.getId() == R.id.add_invoice_goods_layout).performClick();
        InvoiceGoodsFormActivity goods = Robolectric.buildActivity(InvoiceGoodsFormActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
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
