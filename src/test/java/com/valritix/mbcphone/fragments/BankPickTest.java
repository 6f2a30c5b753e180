package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.DictionaryActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;

/**
 * A bank picked from the bank dictionary, as a payment or counterparty form's BIC field opens it:
 * the list shows the banks the bank serves, and the bank picked is looked up by its BIC for its
 * full details, which go back to the form.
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
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppUnderTest.texts(list.getChildAt(i)).contains("North-West Savings Bank")) {
                list.getChildAt(i).findViewById(R.id.dict_item_layout).performClick();
            }
        }

        assertTrue("the bank is looked up by its BIC and goes back", SignedIn.await(activity::isFinishing));
        assertTrue(server.received.stream().anyMatch(r -> r.is("dictionary", "bankru", "getfull")
                && r.body.contains("044030653")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ContentValues bank = shadowOf(activity).getResultIntent().getParcelableExtra("DictionaryItemData");
        assertEquals("044030653", bank.getAsString("BIC"));
        assertEquals("30101810500000000653", bank.getAsString("CorrAccount"));
    }
}
