/*
 * Builds the sign-in, home and push-settings screens step by step against an in-process bank, and
 * checks that switching each push kind on reaches the bank. The other push tests reuse the static
 * helpers. pushOn must run first: it sets push in the bank's start settings and binds the
 * registration and settings services. registeredSignIn then registers the token, home signs in
 * through the SMS code, and openPushSettings chains both before walking the settings hub.
 * Auth-code pushes go through a separate activity started for a result, and the test hands that
 * result back by hand.
 */
package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.ManagePushActivity;
import com.valritix.mbcphone.activities.PushSettingsActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.push.DeviceRegistrationService;
import com.valritix.mbcphone.push.PushSettingsService;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.PushArea;
import bankserver.StartArea;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * With the bank's push on and this device registered for push, the user turns information
 * pushes on in the push settings, opened from the settings hub; the bank keeps the setting for the
 * device's push id. Authentication codes by push are turned on once the user confirms with the SMS code. Android binds
 * the app's services (the test does, as RegisterForPushTest says).
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private BankServer server;
    private Service[] services;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        services = pushOn(server);
    }

    /**
     * The bank's push on, and the app's registration and settings services bound as Android binds
     * them; the caller holds them, as Android does.
     */
    static Service[] pushOn(BankServer server) {
        StartArea start = server.area(StartArea.class);
        // Set before any screen opens, so the start settings the app asks for already carry the
        // push flag and the commonPush entry below.
        start.pushOn = "1";
        Map<String, String> push = new HashMap<>();
        push.put("fcmid", "1001");
        push.put("fcmProjectId", "bank-push");
        push.put("fcmApplicationId", "1:1001:android:1");
        push.put("fcmApiKey", "key-1");
        start.settings.put("commonPush", push);
        Application app = RuntimeEnvironment.getApplication();
        // create() runs each service's onCreate before its onBind is asked for a binder.
        Service registration = Robolectric.buildService(DeviceRegistrationService.class).create().get();
        Service settings = Robolectric.buildService(PushSettingsService.class).create().get();
        // For each service class, an intent naming it is bound to that class's component and to
        // the binder from the matching instance's onBind; the ternary picks settings for
        // PushSettingsService and registration otherwise.
        for (Class<?> type : new Class<?>[]{DeviceRegistrationService.class, PushSettingsService.class}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                    (type == PushSettingsService.class ? settings : registration).onBind(new Intent()));
        }
        // Registration comes first and settings second in the returned array.
        return new Service[]{registration, settings};
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the sign-in screen, which registers the device for push. */
    static AuthActivity registeredSignIn(BankServer server) throws Exception {
        PushArea push = server.area(PushArea.class);
        AuthActivity signIn = SignInTest.openSignIn();
        // Sends the local broadcast that carries the device token; registration goes through the
        // service bound by pushOn, so pushOn must have run on this server first.
        LocalBroadcastManager.getInstance(signIn).sendBroadcast(new Intent("PushToken").putExtra("UsualPush", "token-17"));
        // Polls until the bank holds at least one registered device, rather than checking once.
        assertTrue("the device is registered", AppUnderTest.until(() -> !push.devices.isEmpty()));
        return signIn;
    }

    /** Signs in from that screen and lets the home screen load. */
    static MainScreenActivity home(BankServer server, AuthActivity signIn) throws Exception {
        AuthArea auth = server.area(AuthArea.class);
        SignInTest.submit(signIn, SignInTest.LOGIN, SignInTest.PASSWORD);
        // The SMS is sent in answer to the submitted login, so the wait ends once the bank has
        // recorded one; its code is then typed in.
        assertTrue(AppUnderTest.until(() -> auth.lastSms() != null));
        SignInTest.enterSmsCode(signIn, server, auth.lastSms());
        // Robolectric records the activity the sign-in starts instead of launching it, so the main
        // screen is built from that recorded intent.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, SignInTest.nextStarted(signIn)).setup().get();
        // The user has no control question yet: the main screen offers one, and the user skips it.
        assertTrue(AppUnderTest.until(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        // Returns only once the client reports the foreground ready, so callers can open further
        // screens on a loaded home.
        assertTrue("the home screen loads", AppUnderTest.until(MBSClient.getInstance()::isForegroundReady));
        return main;
    }

    /** Registers the device for push at the sign-in, signs in, lets the home screen load, opens the push settings. */
    static PushSettingsActivity openPushSettings(BankServer server) throws Exception {
        AuthActivity signIn = registeredSignIn(server);
        // The returned main screen is not needed here; the sign-in serves as the context for the
        // hub intent.
        home(server, signIn);
        // TARGET_FRAGMENT set to SETTINGS makes the hub open on its settings page.
        Intent hub = new Intent(signIn, BaseUnrecoverableActivity.class).putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SETTINGS);
        BaseUnrecoverableActivity settingsHub = Robolectric.buildActivity(BaseUnrecoverableActivity.class, hub).setup().get();
        // Each settle lets pending work finish before the next click or lookup, so the push item
        // exists and the hub has recorded the activity it started.
        AppUnderTest.settle();
        settingsHub.findViewById(R.id.settings_item_push).performClick();
        AppUnderTest.settle();
        // The push settings screen is built from the intent the hub recorded, since Robolectric
        // does not launch it.
        PushSettingsActivity screen = Robolectric.buildActivity(PushSettingsActivity.class,
                shadowOf(settingsHub).getNextStartedActivity()).setup().get();
        AppUnderTest.settle();
        return screen;
    }

    @Test
    public void informationPushesTurnedOnAreKeptByTheBank() throws Exception {
        PushArea push = server.area(PushArea.class);
        PushSettingsActivity screen = openPushSettings(server);
        screen.findViewById(R.id.info_push_switch).performClick();

        assertTrue("the bank keeps the setting", AppUnderTest.until(() -> push.infoPushOn));
        // The setting is stored for the push id the device registered with: token-17 from
        // registeredSignIn.
        assertEquals("token-17", push.pushUid);
    }

    @Test
    public void authenticationCodesByPushAreTurnedOnWithTheSmsCode() throws Exception {
        PushArea push = server.area(PushArea.class);
        AuthArea auth = server.area(AuthArea.class);
        PushSettingsActivity screen = openPushSettings(server);
        CompoundButton authCodes = screen.findViewById(R.id.auth_code_push_switch);
        authCodes.performClick();
        // The click alone leaves the switch off; it only starts the confirming activity for a
        // result.
        assertFalse("it stays off until confirmed", authCodes.isChecked());
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        ManagePushActivity manage = Robolectric.buildActivity(ManagePushActivity.class, started).setup().get();

        // Sign-in already put an SMS in the outbox, so the wait needs a new one beyond this count,
        // for example from 1 to 2, before lastSms is read.
        int sent = auth.outbox.size();
        assertTrue("the code form opens", AppUnderTest.until(() -> auth.outbox.size() > sent && manage.findViewById(R.id.code) != null));
        ((TextView) manage.findViewById(R.id.code)).setText(auth.lastSms());
        assertTrue("the bank turns them on", AppUnderTest.until(() -> push.authCodePushOn));
        // The dialog appears after the bank turns the codes on; pressing its positive button lets
        // the activity finish.
        assertTrue(AppUnderTest.until(() -> manage.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG) != null));
        ((AlertDialog) ((DialogFragment) manage.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppUnderTest.until(manage::isFinishing));
        // Robolectric does not pass results between activities, so the finished activity's result
        // code and intent are handed to the settings screen, which only then checks the switch.
        shadowOf(screen).receiveResult(started, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue("the switch shows it on", authCodes.isChecked());
    }
}
