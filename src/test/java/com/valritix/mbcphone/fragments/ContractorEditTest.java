package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DictionaryArea;

/** Job 29: a counterparty's name and INN, edited from its sheet, are changed at the bank. */
@RunWith(RobolectricTestRunner.class)
public class ContractorEditTest {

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
    public void theCounterpartysCommonFieldsAreEdited() throws Exception {
        Activity contractors = ContractorsTest.openWithOne(server);
        DictionaryArea.Corresp c = server.area(DictionaryArea.class).corresps.get("7");
        DictionaryArea dictionaries = server.area(DictionaryArea.class);
        RecyclerView list = contractors.findViewById(R.id.recyclerView);
        assertTrue(SignedIn.await(() -> list.getChildCount() > 0));
        ContractorsTest.tapFirstRow(list);
        assertTrue("the counterparty's sheet opens", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_action_edit) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_action_edit).performClick();
        Intent form = shadowOf(contractors).getNextStartedActivity();
        assertNotNull("the form is started", form);
        ContractorFormActivity activity = Robolectric.buildActivity(ContractorFormActivity.class, form).setup().get();
        SignedIn.await(() -> false);
        View root = activity.getWindow().getDecorView();
        PaymentOrderTest.type(root, "Contractor name", "Horns and Hooves JSC");
        PaymentOrderTest.type(root, "INN", "7701234568");
        activity.findViewById(R.id.save_button).performClick();
        assertTrue("the bank changes it", SignedIn.await(() -> "Horns and Hooves JSC".equals(c.name)));
        assertEquals("7701234568", c.inn);
        assertEquals("the requisites stay", "40702810000000000001", c.account);
        assertEquals(1, dictionaries.corresps.size());
    }
}
