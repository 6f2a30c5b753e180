package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.altatro.elbetor.sdk.PCQRScannerActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import bankserver.BankServer;
import bankserver.PayControlServer;

/**
 * PayControl → Transactions: a transaction waiting for the device's key, opened and confirmed or
 * declined; the sign-in's QR link: a transaction's QR code scanned and confirmed.
 */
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

    /**
     * The sign-in's "scan PayControl QR" link: the scanner (no camera here) reads a picture of the
     * QR code the PayControl service made for a waiting transaction from the gallery, and the
     * transaction is confirmed with the key registered on this device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSignInsQrLinkConfirmsAScannedTransaction() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        PayControlRegisterTest.registered(server, payControl);
        PayControlServer.Transaction waiting = new PayControlServer.Transaction("tr9", "user-1", "Payment order 14: 700.00 RUB");
        payControl.transactions.add(waiting);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        Files.write(picture.toPath(), payControl.qr(waiting));

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue(SbpTest.await(() -> auth.findViewById(R.id.label_scan_pc_qr_code) != null
                && auth.findViewById(R.id.label_scan_pc_qr_code).isShown()));
        auth.findViewById(R.id.label_scan_pc_qr_code).performClick();
        ActivityController<ConfirmPCTransactionActivity> screen = Robolectric.buildActivity(ConfirmPCTransactionActivity.class,
                SbpTest.next(auth)).setup();
        ConfirmPCTransactionActivity confirm = screen.get();
        Intent scan = shadowOf(confirm).getNextStartedActivityForResult().intent;
        screen.pause().stop();
        PCQRScannerActivity scanner = Robolectric.buildActivity(PCQRScannerActivity.class, scan).setup().get();
        ViewGroup overlay = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) overlay.getChildAt(overlay.getChildCount() - 1);
        View gallery = bar.getChildAt(bar.getChildCount() - 1);
        assertTrue(gallery.isShown());
        gallery.performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(SbpTest.await(scanner::isFinishing));
        shadowOf(confirm).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        screen.start().resume();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(confirm.getWindow().getDecorView()).contains("Payment order 14")));
        confirm.findViewById(R.id.actionsButton).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actions_container)).getChildAt(0).performClick();

        assertTrue(SbpTest.await(() -> waiting.state == 1));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(confirm.getString(R.string.pctransaction_confirmed))));
    }
}
