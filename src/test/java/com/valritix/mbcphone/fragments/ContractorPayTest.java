package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.ContractorRequisitesActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

/** Job 29: a payment to a counterparty, made from its payment requisites, opens filled with them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContractorPayTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = PaymentOrderTest.signInPayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The payment requisites of the counterparty the bank keeps, opened from its sheet. */
    static ContractorRequisitesActivity openRequisites(BankServer server) throws Exception {
        Activity contractors = ContractorsTest.openWithOne(server);
        ContractorsTest.openSheet(contractors).findViewById(R.id.item_action_payment_requisites).performClick();
        Intent requisites = shadowOf(contractors).getNextStartedActivity();
        assertNotNull("the requisites are started", requisites);
        ContractorRequisitesActivity activity = Robolectric.buildActivity(ContractorRequisitesActivity.class, requisites).setup().get();
        SignedIn.await(() -> false);
        View root = activity.getWindow().getDecorView();
        assertTrue(AppUnderTest.texts(root), AppUnderTest.texts(root).contains("044525225"));
        return activity;
    }

    @Test
    public void aPaymentIsMadeFromTheCounterpartysRequisites() throws Exception {
        ContractorRequisitesActivity activity = openRequisites(server);
        activity.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        PaymentOrderTest.press(activity, "Create payment");
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the payment form is started", payment);
        PaymentFormActivity form = Robolectric.buildActivity(PaymentFormActivity.class, payment).setup().get();
        assertTrue("the form shows the counterparty", SignedIn.await(() ->
                AppUnderTest.texts(form.getWindow().getDecorView()).contains("Horns and Hooves LLC")));
    }
}
