package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.DictionaryActivity;
import com.valritix.mbcphone.activities.DictionaryItemFormActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.activities.InvoiceGoodsFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DictionaryArea;
import bankserver.LettersArea;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * A bank picked from the bank dictionary, as a payment or counterparty form's BIC field opens it:
 * the list shows the banks the bank serves, and the bank picked is looked up by its BIC for its
 * full details, which go back to the form. A form's field whose dictionary is cached opens the
 * same dictionary screen, and the item picked lands in the field. The local goods dictionary's
 * items are added, edited and deleted at the bank from the dictionary a goods line's Name opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BankPickTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        SignedIn.stop(server);
    }

    /** Taps the row of this text in the dictionary list. */
    static void pick(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppUnderTest.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(R.id.dict_item_layout).performClick();
            }
        }
    }

    /** A new letter's form, as the letters screen's button starts it, once it shows its fields. */
    private static FreeDocumentFormActivity newLetter() throws Exception {
        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeDocumentFormActivity.class);
        intent.putExtra("FreeDocType", "FreeDocToBank");
        intent.putExtra("ActionID", "NEW");
        FreeDocumentFormActivity form = Robolectric.buildActivity(FreeDocumentFormActivity.class, intent).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(form.findViewById(R.id.recyclerView)).contains("[Message type]")));
        return form;
    }

    /** Taps the letter's message type field; not cached, its types come from the bank in a sheet, and one is picked. */
    private static View pickInSheet(FreeDocumentFormActivity form, String text) throws Exception {
        View messageType = PaymentOrderTest.find(form.findViewById(R.id.recyclerView), v -> v instanceof BaseFieldView
                && "MessageType".equals(((BaseFieldView) v).getFormField().getName()));
        messageType.findViewById(R.id.selectButton).performClick();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), text);
        return messageType;
    }

    /** A letter's message types, picked once from the bank, are cached: the next pick opens their screen. */
    @Test
    public void aCachedDictionaryOpensItsScreenAndThePickLandsInTheField() throws Exception {
        FreeDocumentFormActivity form = newLetter();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        View messageType = pickInSheet(form, "Complaint");
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(fields).contains("Complaint [Message type]")));

        // Now cached, they open in the dictionary screen.
        messageType.findViewById(R.id.selectButton).performClick();
        SignedIn.await(() -> false);
        Intent started = shadowOf(form).getNextStartedActivity();
        assertNotNull("the dictionary screen is started", started);
        assertEquals(DictionaryActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(DictionaryActivity.class, started).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // It opens searching for the field's value; the user clears the search.
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(list).contains("Complaint")));
        picker.findViewById(R.id.btn_clear).performClick();
        assertTrue(AppUnderTest.texts(list), SignedIn.await(() -> AppUnderTest.texts(list).contains("Request")));
        pick(list, "Request");
        assertTrue(SignedIn.await(picker::isFinishing));
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppUnderTest.texts(fields), SignedIn.await(() -> AppUnderTest.texts(fields).contains("Request [Message type]")));
    }

    /** The goods form of a new invoice (the customer has the invoices service), its Name's pick opening the goods dictionary. */
    private ActivityController<InvoiceGoodsFormActivity> goodsForm() throws Exception {
        AccountsArea.Customer customer = server.area(AccountsArea.class).customers.get(0);
        customer.licenceInfo = customer.licencePaid = customer.invoices = "1";
        return InvoiceFormTest.openGoods(InvoiceFormTest.newDocument(R.id.btn_new_bill), new ShadowActivity.IntentForResult[1]);
    }

    /** A goods item added from the goods dictionary, as a goods line opens it, is kept by the bank and listed. */
    @Test
    public void aGoodsItemIsAdded() throws Exception {
        ActivityController<InvoiceGoodsFormActivity> screen = goodsForm();
        InvoiceGoodsFormActivity goods = screen.get();
        Dialog dictionary = InvoiceFormTest.pickSheet(goods, "Name", "New item");
        dictionary.findViewById(R.id.add_dict_item_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(goods).getNextStartedActivityForResult();
        screen.pause().stop();
        DictionaryItemFormActivity form = Robolectric.buildActivity(DictionaryItemFormActivity.class, started.intent).setup().get();
        SignedIn.await(() -> false);
        View root = form.getWindow().getDecorView();
        PaymentOrderTest.type(root, "Name", "Paper A4");
        PaymentOrderTest.type(root, "Price", "250");
        PaymentOrderTest.type(root, "Units", "pack");
        PaymentOrderTest.find(root, form.getString(R.string.nds_10)).performClick();
        form.findViewById(R.id.saveButton).performClick();
        Map<String, DictionaryArea.GoodsItem> kept = server.area(DictionaryArea.class).goods;
        assertTrue("the bank keeps it", SignedIn.await(() -> kept.size() == 1));
        DictionaryArea.GoodsItem item = kept.values().iterator().next();
        assertEquals(List.of("Paper A4", "pack", "nds10"), List.of(item.name, item.units, item.nds));
        SignedIn.await(() -> false);
        PaymentOrderTest.press(form, "OK");
        assertTrue(SignedIn.await(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Back on the goods form, after its search delay, the sheet lists the new item.
        shadowOf(goods).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        screen.start().resume();
        RecyclerView list = dictionary.findViewById(R.id.recyclerView);
        assertTrue(AppUnderTest.texts(list), SignedIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return AppUnderTest.texts(list).contains("Paper A4");
        }));
    }

    /** The goods dictionary, as a goods line opens it, listing the items the bank keeps ("Paper A4" first); its first row. */
    private View goodsRow(Activity[] screen, Dialog[] dictionary, String... more) throws Exception {
        DictionaryArea.GoodsItem item = new DictionaryArea.GoodsItem();
        item.id = "501"; item.customer = "C1"; item.name = "Paper A4"; item.price = "250"; item.units = "pack"; item.nds = "nds20";
        server.area(DictionaryArea.class).goods.put(item.id, item);
        for (String name : more) {
            DictionaryArea.GoodsItem next = new DictionaryArea.GoodsItem();
            next.id = "50" + (server.area(DictionaryArea.class).goods.size() + 1); next.customer = "C1"; next.name = name;
            next.price = "100"; next.units = "pcs"; next.nds = "nds20";
            server.area(DictionaryArea.class).goods.put(next.id, next);
        }
        screen[0] = goodsForm().get();
        dictionary[0] = InvoiceFormTest.pickSheet((InvoiceGoodsFormActivity) screen[0], "Name", "Paper A4");
        return ((RecyclerView) dictionary[0].findViewById(R.id.recyclerView)).getChildAt(0);
    }

    /** A goods item's price, edited from its row, is changed at the bank. */
    @Test
    public void aGoodsItemIsEdited() throws Exception {
        Activity[] goods = new Activity[1];
        goodsRow(goods, new Dialog[1]).findViewById(R.id.edit_btn_layout).performClick();
        DictionaryItemFormActivity form = Robolectric.buildActivity(DictionaryItemFormActivity.class,
                shadowOf(goods[0]).getNextStartedActivityForResult().intent).setup().get();
        SignedIn.await(() -> false);
        PaymentOrderTest.type(form.getWindow().getDecorView(), "Price", "275.00");
        form.findViewById(R.id.saveButton).performClick();
        DictionaryArea.GoodsItem item = server.area(DictionaryArea.class).goods.get("501");
        assertTrue("the bank changes it", SignedIn.await(() -> Double.parseDouble(item.price) == 275));
        assertEquals("Paper A4", item.name);
        assertEquals(1, server.area(DictionaryArea.class).goods.size());
    }

    /**
     * A goods item deleted from its row, once confirmed, is gone from the bank and the
     * list; the row that moves up into its place edits its own item.
     */
    @Test
    public void aGoodsItemIsDeleted() throws Exception {
        Activity[] goods = new Activity[1];
        Dialog[] dictionary = new Dialog[1];
        goodsRow(goods, dictionary, "Pencil").findViewById(R.id.delete_dict_item_btn).performClick();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the bank deletes it", SignedIn.await(() -> !server.area(DictionaryArea.class).goods.containsKey("501")));
        RecyclerView list = dictionary[0].findViewById(R.id.recyclerView);
        assertTrue(AppUnderTest.texts(list), SignedIn.await(() -> !AppUnderTest.texts(list).contains("Paper A4")));

        list.getChildAt(0).findViewById(R.id.edit_btn_layout).performClick();
        DictionaryItemFormActivity form = Robolectric.buildActivity(DictionaryItemFormActivity.class,
                shadowOf(goods[0]).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(form.getWindow().getDecorView()).contains("Pencil")));
    }

    /** The dictionaries cached in a session are dropped when the user signs in again. */
    @Test
    public void theCachedDictionariesAreDroppedAtSignIn() throws Exception {
        pickInSheet(newLetter(), "Complaint");
        server.area(LettersArea.class).messageTypes.add("Claim");
        SignedIn.signIn(server);
        pickInSheet(newLetter(), "Claim");
    }
}
