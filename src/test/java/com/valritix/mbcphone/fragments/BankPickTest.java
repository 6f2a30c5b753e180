package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.DictionaryActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

/**
 * A bank picked from the bank dictionary, as a payment or counterparty form's BIC field opens it:
 * the list shows the banks the bank serves, and the bank picked is looked up by its BIC for its
 * full details, which go back to the form. A form's field whose dictionary is cached opens the
 * same dictionary screen, and the item picked lands in the field.
 */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void thePickedBankComesBackWithItsCorrespondentAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class);
        intent.putExtra("DictionaryName", "BankRu");
        Activity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(list).contains("North-West Savings Bank")));
        pick(list, "North-West Savings Bank");

        assertTrue("the bank is looked up by its BIC and goes back", SignedIn.await(activity::isFinishing));
        assertTrue(server.received.stream().anyMatch(r -> r.is("dictionary", "bankru", "getfull")
                && r.body.contains("044030653")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ContentValues bank = shadowOf(activity).getResultIntent().getParcelableExtra("DictionaryItemData");
        assertEquals("044030653", bank.getAsString("BIC"));
        assertEquals("30101810500000000653", bank.getAsString("CorrAccount"));
    }

    /** Taps the row of this text in the dictionary list. */
    static void pick(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppUnderTest.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(R.id.dict_item_layout).performClick();
            }
        }
    }

    /** A letter's message types, picked once from the bank, are cached: the next pick opens their screen. */
    @Test
    public void aCachedDictionaryOpensItsScreenAndThePickLandsInTheField() throws Exception {
        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeDocumentFormActivity.class);
        intent.putExtra("FreeDocType", "FreeDocToBank");
        intent.putExtra("ActionID", "NEW");
        FreeDocumentFormActivity form = Robolectric.buildActivity(FreeDocumentFormActivity.class, intent).setup().get();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(fields).contains("[Message type]")));
        View messageType = PaymentOrderTest.find(fields, v -> v instanceof BaseFieldView
                && "MessageType".equals(((BaseFieldView) v).getFormField().getName()));

        // The first time the message types come from the bank, in a sheet over the form.
        messageType.findViewById(R.id.selectButton).performClick();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Complaint")));
        Dialog sheet = ShadowDialog.getLatestDialog();
        pick(sheet.findViewById(R.id.recyclerView), "Complaint");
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
}
