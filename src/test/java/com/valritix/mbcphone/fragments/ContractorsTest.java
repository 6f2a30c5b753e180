package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DictionaryArea;

/**
 * The counterparties of More → Counterparties, signed in: those the bank keeps for the customer
 * are listed, and one the user deletes (from its sheet, confirmed) is gone from the bank.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractorsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the list's first row, as a finger does (the lists take taps through a touch listener). */
    static void tapFirstRow(RecyclerView list) {
        View item = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The counterparties screen, signed in, with one counterparty the bank keeps for the customer. */
    static Activity openWithOne(BankServer server) throws Exception {
        DictionaryArea.Corresp c = new DictionaryArea.Corresp();
        c.id = "7"; c.customer = "C1"; c.name = "Horns and Hooves LLC"; c.inn = "7701234567"; c.account = "40702810000000000001";
        c.bic = "044525225"; c.bankName = "Central Savings Bank";
        server.area(DictionaryArea.class).corresps.put(c.id, c);

        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTRACTORS);
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    @Test
    public void theCustomersCounterpartyIsListedAndDeleted() throws Exception {
        Activity activity = openWithOne(server);
        DictionaryArea dictionaries = server.area(DictionaryArea.class);

        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("Horns and Hooves LLC")));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        tapFirstRow(list);
        assertTrue("the counterparty's sheet opens", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_action_delete) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_action_delete).performClick();
        assertTrue("the user is asked to confirm", SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue("the bank deleted it", SignedIn.await(dictionaries.corresps::isEmpty));
        String deleted = activity.getString(R.string.contractor_successfully_deleted);
        assertTrue("the user is told", SignedIn.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() && AppUnderTest.texts(dialog.getWindow().getDecorView()).contains(deleted);
        }));
    }
}
