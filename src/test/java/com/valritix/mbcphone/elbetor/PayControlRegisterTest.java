/*
 * Drives the PayControl key flows end to end under Robolectric, against a bank server and a
 * PayControl server that the tests start themselves. Shared static helpers build on one another in
 * order: payControlBank configures the bank, openPayControl signs in and opens the keys screen,
 * scanKey feeds a scanned key to the registration screen, store names the key, and registered
 * chains them and waits for the bank to hold user-1. The sign-in and device-binding tests then set
 * the bank's pcinternal setting to "1" or "0" and check who confirms the transaction. State 1 at
 * the PayControl server means this device confirmed it. State 0 means the bank's transaction was
 * resolved elsewhere.
 */
package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.ManageDevicesActivity;
import com.valritix.mbcphone.activities.MyDevicesActivity;
import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.DevicesArea;
import bankserver.ElbeTorArea;
import bankserver.PayControlServer;
import bankserver.StartArea;
import device.AndroidKeyStoreStandIn;

/**
 * PayControl → Add key: a key the bank issued is scanned, registered with PayControl and stored;
 * a later sign-in is then confirmed with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayControlRegisterTest {

    private BankServer server;
    private PayControlServer payControl;

    @After
    public void stopServers() {
        server.stop();
        payControl.stop();
    }

    /** Taps Next, a second after the app started (the screen ignores taps within a second of the last). */
    static void next(Activity activity) {
        // Idling the main looper for a second advances Robolectric's clock past the screen's tap
        // guard and also runs any posted work before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.nextStepButton).performClick();
    }

    /** The message the screen shows. */
    static AlertDialog message(RegisterPCKeyActivity activity) {
        // Throws NullPointerException if no fragment carries this tag, so callers settle or await
        // before reading the message.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.valritix.mbcphone.dialogs.AlertDialogFragment_TAG")).getDialog();
    }

    private static String messageText(RegisterPCKeyActivity activity) {
        // Gathers the texts under the dialog's decor view into one string, so callers can test for
        // a phrase whichever view holds it.
        return AppUnderTest.texts(message(activity).getWindow().getDecorView());
    }

    /** A bank offering PayControl, and the PayControl server that issued the key user-1. */
    static BankServer payControlBank() throws Exception {
        AndroidKeyStoreStandIn.install();
        BankServer server = AppUnderTest.startServer();
        // The menu setting makes More offer ElbeTor, and pcinternal "1" is the online mode;
        // signInWithKey and the offline binding test overwrite it.
        server.area(StartArea.class).settings.put("menu", Map.of("ElbeTor", "1"));
        server.area(StartArea.class).settings.put("elbetor", Map.of("pcinternal", "1"));
        return server;
    }

    /** Signs in and opens More → PayControl. */
    static ActivityController<BaseUnrecoverableActivity> openPayControl(BankServer server) throws Exception {
        MainScreenActivity main = SbpTest.signIn(server);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        // Settling lets the More list fill before its first row is tapped; these tests rely on
        // that row being PayControl.
        AppUnderTest.settle();
        SbpTest.tap(main.findViewById(R.id.recyclerView), 0);
        // The PayControl screen is built from the intent the main screen started. The controller
        // is returned, not the activity, so scanKey can pause it when the registration screen
        // covers it.
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, SbpTest.next(main)).setup();
    }

    /**
     * Taps Add key, scans the key's QR code (the camera's part: the scanner hands back the code's
     * text), goes past the key's data and chooses no password: the screen asks for the key's name.
     */
    static RegisterPCKeyActivity scanKey(ActivityController<BaseUnrecoverableActivity> screen, PayControlServer payControl)
            throws Exception {
        BaseUnrecoverableActivity keys = screen.get();
        // Granted before Add key is tapped, so the flow can go on to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        keys.findViewById(R.id.action_button).performClick();
        // Pausing the keys screen mirrors it being covered by the registration screen that is
        // built next.
        screen.pause();
        Intent register = SbpTest.next(keys);
        assertEquals(RegisterPCKeyActivity.class.getName(), register.getComponent().getClassName());
        RegisterPCKeyActivity activity = Robolectric.buildActivity(RegisterPCKeyActivity.class, register).setup().get();
        // The registration screen starts the scanner; that same intent is needed to deliver the
        // scan result back to it.
        Intent scanner = SbpTest.next(activity);
        // Newline-separated QR text whose last two lines point at the PayControl server. user-1
        // must also be in payControl.issued, which every caller adds before scanning.
        String key = "201\nSYS\nuser-1\n1\n00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF\n31.12.2030\n0\n"
                + payControl.url() + "\n" + payControl.url();
        // The code's text arrives under the qr_scan_result extra with RESULT_OK.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", key));
        // The key's data step is showing once user-1 appears in the window.
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(activity.getWindow().getDecorView()).contains("user-1")));
        next(activity);
        // Passing the data step brings up the naming step, which also holds the protection choice.
        assertTrue(SbpTest.await(() -> activity.findViewById(R.id.key_name) != null));
        activity.findViewById(R.id.selectProtectionTypeBtn).performClick();
        AppUnderTest.settle();
        DialogFragment types = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
        // Row 0 of the DictionaryDialog is the no-password choice; registered picks row 1 when a
        // password is given.
        SbpTest.tap(types.getDialog().findViewById(R.id.recyclerView), 0);
        AppUnderTest.settle();
        return activity;
    }

    /** Names the key and stores it. */
    static void store(RegisterPCKeyActivity activity, String name) {
        ((TextView) activity.findViewById(R.id.key_name)).setText(name);
        // Storing goes through next, so it also waits out the one-second tap guard. Refusal or
        // confirmation then shows as the screen's message.
        next(activity);
    }

    /** Opens PayControl and registers the key user-1 there, named Office key; returns the PayControl screen. */
    static ActivityController<BaseUnrecoverableActivity> registered(BankServer server, PayControlServer payControl)
            throws Exception {
        // A null password keeps scanKey's no-password choice.
        return registered(server, payControl, null);
    }

    /** As above, the key protected by the user's password (typed twice) unless it is null. */
    static ActivityController<BaseUnrecoverableActivity> registered(BankServer server, PayControlServer payControl,
            String password) throws Exception {
        // PayControl must list user-1 as issued before the scanned key is registered with it.
        payControl.issued.add("user-1");
        ActivityController<BaseUnrecoverableActivity> screen = openPayControl(server);
        RegisterPCKeyActivity register = scanKey(screen, payControl);
        if (password != null) {
            // scanKey already chose no password, so the type dialog is opened again and row 1 is
            // picked, which brings up the two password fields.
            register.findViewById(R.id.selectProtectionTypeBtn).performClick();
            AppUnderTest.settle();
            DialogFragment types = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
            SbpTest.tap(types.getDialog().findViewById(R.id.recyclerView), 1);
            AppUnderTest.settle();
            ((TextView) register.findViewById(R.id.pwd)).setText(password);
            ((TextView) register.findViewById(R.id.pwd2)).setText(password);
        }
        store(register, "Office key");
        // The bank holding user-1 marks the registration as done, and the confirmation message is
        // dismissed only after that.
        assertTrue(SbpTest.await(() -> server.area(ElbeTorArea.class).keys.containsKey("user-1")));
        // Dismissing the confirmation returns control to the PayControl screen, whose controller
        // the caller receives.
        message(register).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void aScannedKeyIsRegistered() throws Exception {
        server = payControlBank();
        // PayControl is started against the bank already configured by payControlBank.
        payControl = new PayControlServer(server).start();
        payControl.issued.add("user-1");
        RegisterPCKeyActivity activity = scanKey(openPayControl(server), payControl);

        // A key needs a name: a blank one is refused and nothing is stored.
        store(activity, "  ");
        // Two spaces count as blank. Settling lets the refusal appear before its text is read.
        AppUnderTest.settle();
        assertTrue(messageText(activity).contains(activity.getString(R.string.pckey_register_name_is_empty)));
        // The refusal must be dismissed before the name is entered again.
        message(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        store(activity, "Office key");

        assertTrue(SbpTest.await(() -> server.area(ElbeTorArea.class).keys.containsKey("user-1")));
        assertTrue(messageText(activity).contains("Office key"));
        // reg_pubkey in what PayControl recorded for user-1 shows the device sent it a public key.
        assertTrue("the key's public key is registered with PayControl",
                payControl.registered.get("user-1").containsKey("reg_pubkey"));
    }

    /** Registers the key user-1, then signs petrov in again, the bank asking for that key's confirmation. */
    private AuthActivity signInWithKey(String onlineMode) throws Exception {
        server = payControlBank();
        payControl = new PayControlServer(server).start();
        // Registration runs with pcinternal "1"; the mode under test is applied only afterwards,
        // for the sign-in.
        registered(server, payControl);
        server.area(StartArea.class).settings.put("elbetor", Map.of("pcinternal", onlineMode));
        // Linking petrov to user-1 makes the bank ask for that key's confirmation at sign-in.
        server.area(AuthArea.class).users.get("petrov").payControlKey = "user-1";
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue(SbpTest.await(() -> activity.findViewById(R.id.sign_in_btn) != null));
        ((TextView) activity.findViewById(R.id.login)).setText("petrov");
        ((TextView) activity.findViewById(R.id.pwd)).setText("Secret-8");
        // Runs posted main-thread work before the sign-in tap.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sign_in_btn).performClick();
        return activity;
    }

    /** Online: the app itself confirms the sign-in's transaction with the key on this device. */
    @Test
    public void aSignInIsConfirmedWithTheRegisteredKey() throws Exception {
        AuthActivity activity = signInWithKey("1");

        // State 1 on PayControl's first transaction means the app confirmed it with the stored
        // key. After that, the main screen is expected to start.
        assertTrue(SbpTest.await(() -> !payControl.transactions.isEmpty() && payControl.transactions.get(0).state == 1));
        assertEquals(MainScreenActivity.class.getName(), SbpTest.next(activity).getComponent().getClassName());
    }

    /** Offline: the app waits, asking the bank, until the sign-in's transaction is confirmed elsewhere. */
    @Test
    public void anOfflineSignInWaitsForTheConfirmation() throws Exception {
        AuthActivity activity = signInWithKey("0");
        ElbeTorArea bank = server.area(ElbeTorArea.class);
        assertTrue(SbpTest.await(() -> !bank.transactions.isEmpty()));
        // With the bank's transaction unresolved, no screen has started yet.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Resolving the transaction as confirmed at the bank lets the waiting app move on to the
        // main screen.
        bank.resolve(bank.transactions.get(0).id, true);
        assertEquals(MainScreenActivity.class.getName(), SbpTest.next(activity).getComponent().getClassName());
    }

    /** Settings → My devices → Bind, offline: the binding waits until the key's owner confirms it. */
    @Test
    public void aDeviceBindingIsConfirmedWithTheKeyOffline() throws Exception {
        server = payControlBank();
        // Offline mode is set before registration here, so registration must also succeed with
        // pcinternal "0".
        server.area(StartArea.class).settings.put("elbetor", Map.of("pcinternal", "0"));
        payControl = new PayControlServer(server).start();
        registered(server, payControl);
        bindThisDevice();

        ElbeTorArea bank = server.area(ElbeTorArea.class);
        assertTrue(SbpTest.await(() -> !bank.transactions.isEmpty()));
        // Approving at the bank completes the binding without the key being used on the device.
        bank.resolve(bank.transactions.get(0).id, true);
        DevicesArea devices = server.area(DevicesArea.class);
        assertTrue(SbpTest.await(() -> !devices.devices.isEmpty()));
        assertEquals("My phone", devices.devices.get(0).name);
        assertEquals("confirmed elsewhere, not on this device", 0, payControl.transactions.get(0).state);
    }

    /** Online, with a key under a password: the binding asks the key's password and binds once it is right. */
    @Test
    public void aDeviceBindingAsksThePasswordOfTheKey() throws Exception {
        server = payControlBank();
        payControl = new PayControlServer(server).start();
        // The key is stored under Kx7-pass9, so online confirmation has to ask for that password
        // first.
        registered(server, payControl, "Kx7-pass9");
        ManageDevicesActivity manage = bindThisDevice();

        assertTrue(SbpTest.await(() -> manage.getSupportFragmentManager().findFragmentByTag("PCKeyPasswordDialog") != null));
        Dialog ask = ((DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("PCKeyPasswordDialog")).getDialog();
        assertTrue(ask.findViewById(R.id.key_password).isShown() && ask.findViewById(R.id.btn_ready).isShown());
        ((TextView) ask.findViewById(R.id.key_password)).setText("Kx7-pass9");
        // The right password lets the key confirm on the device, which shows as state 1 at
        // PayControl.
        ask.findViewById(R.id.btn_ready).performClick();

        DevicesArea devices = server.area(DevicesArea.class);
        assertTrue(SbpTest.await(() -> !devices.devices.isEmpty()));
        assertEquals("My phone", devices.devices.get(0).name);
        assertEquals("confirmed on this device with the key", 1, payControl.transactions.get(0).state);
    }

    /** Settings → My devices → Bind this device, named My phone, confirmed with PayControl: taps Next. */
    private ManageDevicesActivity bindThisDevice() throws Exception {
        MyDevicesActivity list = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDevicesActivity.class)).setup().get();
        // Waits until the bank has answered the devices request before Bind is tapped.
        assertTrue(AppUnderTest.await(server, "devices"));
        list.findViewById(R.id.bind_my_device_btn).performClick();
        AppUnderTest.settle();
        // The management screen is built from the intent that Bind started.
        ManageDevicesActivity manage = Robolectric.buildActivity(ManageDevicesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(SbpTest.await(() -> manage.findViewById(R.id.field_device_name) != null));
        ((TextView) manage.findViewById(R.id.field_device_name).findViewById(R.id.fieldValue)).setText("My phone");
        // The auth types field opens SignTypesListDialog, where PayControl is picked by its text.
        manage.findViewById(R.id.field_auth_types).findViewById(R.id.selectButton).performClick();
        AppUnderTest.settle();
        DialogFragment sheet = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("SignTypesListDialog");
        SettingsTest.tap(sheet.getDialog().getWindow().getDecorView(), "PayControl");
        // next waits out the tap guard and submits the binding; the caller then drives the
        // confirmation.
        next(manage);
        return manage;
    }
}
