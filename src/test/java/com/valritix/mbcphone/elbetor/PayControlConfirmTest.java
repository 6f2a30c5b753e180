package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.ElbeTorArea;
import bankserver.PayControlServer;

/** PayControl → Transactions: a transaction waiting for the device's key, opened and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PayControlConfirmTest {

    private BankServer server;
    private PayControlServer payControl;

    @After
    public void stopServers() {
        server.stop();
        payControl.stop();
    }

    @Test
    public void aWaitingTransactionIsConfirmed() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        payControl.issued.add("user-1");
        payControl.transactions.add(new PayControlServer.Transaction("tr7", "user-1", "Payment order 12: 1500.00 RUB"));
        ActivityController<BaseUnrecoverableActivity> screen = PayControlRegisterTest.openPayControl(server);
        RegisterPCKeyActivity register = PayControlRegisterTest.scanKey(screen, payControl);
        PayControlRegisterTest.store(register, "Office key");
        assertTrue(SbpTest.await(() -> server.area(ElbeTorArea.class).keys.containsKey("user-1")));
        PayControlRegisterTest.message(register).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BaseUnrecoverableActivity keys = screen.resume().get();

        ((RadioGroup) keys.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(keys.getWindow().getDecorView()).contains("Payment order 12")));
        SbpTest.tap(keys.findViewById(R.id.recyclerView), 1);
        Intent open = shadowOf(keys).getNextStartedActivityForResult().intent;
        ConfirmPCTransactionActivity confirm = Robolectric.buildActivity(ConfirmPCTransactionActivity.class, open).setup().get();
        AppUnderTest.settle();
        confirm.findViewById(R.id.actionsButton).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actions_container)).getChildAt(0).performClick();

        assertTrue(SbpTest.await(() -> payControl.transactions.get(0).state == 1));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(confirm.getString(R.string.pctransaction_confirmed))));
    }
}
