package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
 * the user types part of the name, the bank's list shows the matches, and the bank picked is
 * looked up by its BIC for its full details, which go back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class BankPickTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePickedBankComesBackWithItsCorrespondentAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class);
        intent.putExtra("DictionaryName", "BankRu");
        Activity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();

        ((TextView) activity.findViewById(R.id.search_with_input).findViewById(R.id.searchText)).setText("north");
        assertTrue("the banks were searched", AppUnderTest.await(server, "getfilterpart"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(list).contains("North-West Savings Bank")));
        View row = list.getChildAt(0).findViewById(R.id.dict_item_layout);
        (row != null ? row : list.getChildAt(0)).performClick();

        assertTrue("the bank was looked up by its BIC", AppUnderTest.await(server, "getfull"));
        assertTrue(SignedIn.await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ContentValues bank = shadowOf(activity).getResultIntent().getParcelableExtra("DictionaryItemData");
        assertEquals("044030653", bank.getAsString("BIC"));
        assertEquals("30101810500000000653", bank.getAsString("CorrAccount"));
    }
}
