package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import app.util.ThemeUtils;

import com.altatro.elbetor.sdk.PCQRScannerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.fragments.PaymentOrderTest;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.ElbeTorArea;
import bankserver.PayControlServer;
import bankserver.StartArea;

/**
 * PayControl → Transactions: a transaction waiting for the device's key, opened and confirmed or
 * declined; the sign-in's QR link: a transaction's QR code scanned and confirmed; a payment order
 * signed with the registered key, online or confirmed in PayControl (offline).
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
        StyledTextInputEditText password = ask.findViewById(R.id.key_password);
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

    /**
     * At a bank working online ("1", the app confirms with the key on this device) or offline, whose
     * customer may pay, the key user-1 registered, perhaps the signing confirmed first: a new payment to a counterparty filled in and
     * signed from its form (the PayControl key is the one signing tool; the screen is tall enough to
     * show the whole form); returns the action screen.
     */
    private ActionFormActivity signNewPayment(String online, boolean confirmedFirst) throws Exception {
        server = PayControlRegisterTest.payControlBank();
        server.area(StartArea.class).settings.put("elbetor", Map.of("pcinternal", online));
        AccountsArea.Customer customer = server.area(AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        if (confirmedFirst) {
            server.area(AccountsArea.class).signConfirmed.add("PaymentOrder");
        }
        payControl = new PayControlServer(server).start();
        PayControlRegisterTest.registered(server, payControl);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class)).setup().get();
        AppUnderTest.settle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_add);
        AppUnderTest.settle();
        PaymentOrderTest.find(main.getWindow().getDecorView(), "Payment to a counterparty").performClick();
        PaymentFormActivity form = PaymentOrderTest.drawn(SbpTest.next(main));
        PaymentOrderTest.typeReceiver(form.getWindow().getDecorView());
        PaymentOrderTest.type(form.getWindow().getDecorView(), "Amount", "1500");
        PaymentOrderTest.choose(form, "Sign");
        return Robolectric.buildActivity(ActionFormActivity.class, SbpTest.next(form)).setup().get();
    }

    private boolean kept(int status) {
        return server.area(DocumentsArea.class).documents.values().stream().anyMatch(d -> d.status == status);
    }

    /** Online: the app confirms the signing's PayControl transaction with its key, and the bank, checking it, keeps the order signed. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aPaymentIsSignedOnlineWithTheRegisteredKey() throws Exception {
        signNewPayment("1", false);

        assertTrue(SbpTest.await(() -> kept(DocumentsArea.SIGNED)));
        assertTrue("the key's signature went to PayControl", !payControl.transactions.get(0).answer.isEmpty());
        assertTrue(SbpTest.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Signed")));
    }

    /** What the action screen's dialog shows contains this text of the app's, waited for. */
    private static boolean told(ActionFormActivity action, int text) throws InterruptedException {
        return SbpTest.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(action.getString(text)));
    }

    /**
     * Offline, at a bank that has the signing confirmed first: the app waits while the user confirms
     * the signing in PayControl elsewhere (it asks the bank), then saves the order and asks for its
     * data to sign, which the user confirms in PayControl too; only then does the bank keep it signed.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aPaymentIsSignedOfflineOnceConfirmedInPayControl() throws Exception {
        ActionFormActivity action = signNewPayment("0", true);
        ElbeTorArea bank = server.area(ElbeTorArea.class);
        assertTrue(told(action, R.string.DocAction_SIGN_ElbeTor_ResultOK));
        assertTrue(SbpTest.await(() -> server.received.stream().anyMatch(r -> r.is("confirm", "pccheck", "user"))));

        bank.resolve(bank.transactions.get(0).id, true);
        assertTrue(SbpTest.await(() -> bank.transactions.size() == 2 && kept(DocumentsArea.SAVED)));
        bank.resolve(bank.transactions.get(1).id, true);
        assertTrue(SbpTest.await(() -> kept(DocumentsArea.SIGNED)));
    }

    /** Offline: the confirmation declined in PayControl ends the signing; the bank signs nothing. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aSigningDeclinedInPayControlLeavesThePaymentUnsigned() throws Exception {
        ActionFormActivity action = signNewPayment("0", true);
        ElbeTorArea bank = server.area(ElbeTorArea.class);
        assertTrue(SbpTest.await(() -> !bank.transactions.isEmpty()));

        bank.resolve(bank.transactions.get(0).id, false);
        assertTrue(told(action, R.string.pay_control_cancel_operation));
        assertFalse(kept(DocumentsArea.SIGNED));
        assertEquals("no data was asked to sign", 1, bank.transactions.size());
    }

    /**
     * The user leaves the app and comes back while the confirmation is on its way to PayControl:
     * it is sent once, and the screen tells it confirmed.
     */
    @Test
    public void aConfirmationOnItsWayWhileTheAppIsLeftIsSentOnce() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        payControl.transactions.add(new PayControlServer.Transaction("tr7", "user-1", "Payment order 12: 1500.00 RUB"));
        BaseUnrecoverableActivity keys = PayControlRegisterTest.registered(server, payControl).resume().get();
        ((RadioGroup) keys.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(keys.getWindow().getDecorView()).contains("Payment order 12")));
        SbpTest.tap(keys.findViewById(R.id.recyclerView), 1);
        ActivityController<ConfirmPCTransactionActivity> screen = Robolectric.buildActivity(ConfirmPCTransactionActivity.class,
                shadowOf(keys).getNextStartedActivityForResult().intent).setup();
        AppUnderTest.settle();
        screen.get().findViewById(R.id.actionsButton).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actions_container)).getChildAt(0).performClick();
        screen.pause().stop().start().resume();

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.get().getString(R.string.pctransaction_confirmed))));
        AppUnderTest.settle();
        assertEquals(1, payControl.received.stream().filter("confirm_transaction"::equals).count());
    }

    /** Add key: a QR code picked from the gallery whose first line is three letters holds no key; the scanner says so and stays. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQrCodeThatHoldsNoKeyIsRefusedByTheScanner() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        payControl = new PayControlServer(server).start();
        ActivityController<BaseUnrecoverableActivity> screen = PayControlRegisterTest.openPayControl(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.get().findViewById(R.id.action_button).performClick();
        screen.pause();
        RegisterPCKeyActivity register = Robolectric.buildActivity(RegisterPCKeyActivity.class, SbpTest.next(screen.get())).setup().get();
        PCQRScannerActivity scanner = Robolectric.buildActivity(PCQRScannerActivity.class, SbpTest.next(register)).setup().get();
        BitMatrix matrix = new QRCodeWriter().encode("Hi!\nSee you at ten", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);

        ViewGroup overlay = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) overlay.getChildAt(overlay.getChildCount() - 1);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(scanner.getWindow().getDecorView()).contains("This code can not be used")));
        assertFalse(scanner.isFinishing());
    }
}
