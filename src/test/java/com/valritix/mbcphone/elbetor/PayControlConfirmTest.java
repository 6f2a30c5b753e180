package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import app.util.ThemeUtils;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.PayControlServer;

/** PayControl → Transactions: a transaction waiting for the device's key, opened and confirmed or declined. */
@RunWith(RobolectricTestRunner.class)
public class PayControlConfirmTest {

    private BankServer server;
    private PayControlServer payControl;

    @After
    public void stopServers() {
        server.stop();
        payControl.stop();
    }

    /**
     * Registers the key user-1, opens PayControl → Transactions, opens the transaction waiting for it
     * and picks the action at that place of the actions list (0 confirm, 1 decline).
     */
    private static ConfirmPCTransactionActivity resolve(BankServer server, PayControlServer payControl, int action) throws Exception {
        payControl.transactions.add(new PayControlServer.Transaction("tr7", "user-1", "Payment order 12: 1500.00 RUB"));
        BaseUnrecoverableActivity keys = PayControlRegisterTest.registered(server, payControl).resume().get();

        ((RadioGroup) keys.findViewById(R.id.btn_container)).check(R.id.btn_two);
        return pick(keys, action);
    }

    /** Opens the transaction listed on the Transactions tab and picks the action at that place of the actions list. */
    private static ConfirmPCTransactionActivity pick(BaseUnrecoverableActivity keys, int action) throws Exception {
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(keys.getWindow().getDecorView()).contains("Payment order 12")));
        SbpTest.tap(keys.findViewById(R.id.recyclerView), 1);
        Intent open = shadowOf(keys).getNextStartedActivityForResult().intent;
        ConfirmPCTransactionActivity confirm = Robolectric.buildActivity(ConfirmPCTransactionActivity.class, open).setup().get();
        AppUnderTest.settle();
        confirm.findViewById(R.id.actionsButton).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actions_container)).getChildAt(action).performClick();
        return confirm;
    }

    @Test
    public void aWaitingTransactionIsConfirmed() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        ConfirmPCTransactionActivity confirm = resolve(server, payControl, 0);

        assertTrue(SbpTest.await(() -> payControl.transactions.get(0).state == 1));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(confirm.getString(R.string.pctransaction_confirmed))));
    }

    /**
     * A key kept under the user's password: the Transactions tab asks it; a wrong one is refused and
     * nothing is asked of PayControl, the right one lists the waiting transaction, which is confirmed.
     */
    @Test
    public void aPasswordKeysTransactionIsListedOnceItsPasswordIsRight() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        payControl.transactions.add(new PayControlServer.Transaction("tr7", "user-1", "Payment order 12: 1500.00 RUB"));
        BaseUnrecoverableActivity keys = PayControlRegisterTest.registered(server, payControl, "Kx7-pass9").resume().get();

        ((RadioGroup) keys.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> keys.getSupportFragmentManager().findFragmentByTag("PCKeyPasswordDialog") != null));
        Dialog ask = ((DialogFragment) keys.getSupportFragmentManager().findFragmentByTag("PCKeyPasswordDialog")).getDialog();
        StyledTextInputEditText password = (StyledTextInputEditText) ask.findViewById(R.id.key_password);
        assertTrue(password.isShown() && ask.findViewById(R.id.btn_ready).isShown());
        int idle = password.getCurrentTextColor();
        password.setText("Wrong-pass1");
        ask.findViewById(R.id.btn_ready).performClick();
        AppUnderTest.settle();

        assertTrue(ask.isShowing());
        assertEquals(ThemeUtils.resolveThemeColor(keys, R.string.key_negativeActionColor, R.color.pckey_password_wrong_color),
                password.getCurrentTextColor());
        assertFalse(payControl.received.contains("get_transactions"));
        assertFalse(AppUnderTest.texts(keys.getWindow().getDecorView()).contains("Payment order 12"));

        password.setText("Kx7-pass9");
        assertEquals(idle, password.getCurrentTextColor());
        ask.findViewById(R.id.btn_ready).performClick();
        pick(keys, 0);
        assertTrue(SbpTest.await(() -> payControl.transactions.get(0).state == 1));
    }

    @Test
    public void aWaitingTransactionIsDeclined() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        ConfirmPCTransactionActivity confirm = resolve(server, payControl, 1);

        // A decline sends the key's decline code, not a signature.
        assertTrue(SbpTest.await(() -> payControl.transactions.get(0).state == 2));
        assertFalse(payControl.transactions.get(0).answer.isEmpty());
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(confirm.getString(R.string.pctransaction_declined))));
    }
}
