/*
 * Covers fingerprint sign-in on a device whose BiometricManager shadow reports a strong sensor,
 * with the server offering both PIN and touch login. @Before installs AndroidKeyStoreStandIn and
 * the sensor settings before any activity exists; @After stops the server. One test turns
 * fingerprint on at the sensor offer after the first login and signs in the next time by a
 * successful biometric prompt. The other turns it on later in the security settings, where a PIN
 * round in PinCodeActivity must return before the switch stays checked.
 */
package com.valritix.mbcphone.screen.auth.pin;

import static com.valritix.mbcphone.screen.auth.login.SignInTest.LOGIN;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.await;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.nextStarted;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.received;
import static com.valritix.mbcphone.screen.auth.pin.PinLoginTest.openSignInWithPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PinCodeActivity;
import com.valritix.mbcphone.activities.SecuritySettingsActivity;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.StartArea;
import device.AndroidKeyStoreStandIn;

/**
 * Quick login by fingerprint: on a device with a sensor the user turns fingerprint on after setting
 * the PIN, and the next time signs in by touching the sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        Map<String, String> auth = new HashMap<>();
        // authPIN and touchID in the server's auth settings, together with the user's touch flag,
        // decide whether the app offers PIN and fingerprint.
        auth.put("authPIN", "1");
        auth.put("touchID", "1");
        server.area(StartArea.class).settings.put("auth", auth);
        AndroidKeyStoreStandIn.install();
        // The sensor is declared able to authenticate with a strong biometric, so the app treats
        // the device as having a usable sensor.
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fingerprintTurnedOnSignsInTheNextTime() throws Exception {
        // The touch flag is set before the first login, so the sensor offer that ends
        // setPinAtFirstLogin shows its use button.
        server.area(AuthArea.class).users.get(LOGIN).touch = true;
        AuthActivity first = PinLoginTest.setPinAtFirstLogin(server);
        assertEquals(first.getString(R.string.use), ((TextView) first.findViewById(R.id.action_button)).getText().toString());
        // Pressing use turns fingerprint on and lets the first sign-in go on to the main screen.
        first.findViewById(R.id.action_button).performClick();
        assertEquals(MainScreenActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        // A second AuthActivity stands for the next launch; it opens on the PIN entry, where the
        // fingerprint button must become visible.
        AuthActivity next = openSignInWithPin();
        assertTrue("the fingerprint button shows", await(() -> next.findViewById(R.id.finger_print).isShown()));
        next.findViewById(R.id.finger_print).performClick();
        // The looper's clock is moved on 200 ms so work posted with a delay after the tap runs
        // before the prompt is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("the sensor is asked", await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // A successful prompt sends the same pin login request as typing the PIN, so the app must
        // have kept the PIN for the fingerprint.
        assertTrue("the stored PIN was sent", await(() -> received(server, "auth", "pin", "login") != null));
        assertEquals(MainScreenActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }

    /**
     * A user with a PIN whom the bank allows fingerprint only later turns it on in the
     * security settings: the PIN is asked anew, and fingerprint stays on.
     */
    @Test
    public void fingerprintTurnedOnInTheSecuritySettingsAsksForThePin() throws Exception {
        // The menu setting makes the settings screen reachable from the main screen.
        server.area(StartArea.class).settings.put("menu", Map.of("Settings", "1"));
        AuthActivity first = PinLoginTest.setPinAtFirstLogin(server);
        first.findViewById(R.id.action_button).performClick();
        assertEquals(MainScreenActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        // Touch is allowed only after the PIN was set, so fingerprint can only be turned on from
        // the security settings.
        server.area(AuthArea.class).users.get(LOGIN).touch = true;
        AuthActivity next = openSignInWithPin();
        PinLoginTest.typePin(next);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, nextStarted(next)).setup().get();

        SecuritySettingsActivity security = SettingsTest.openSecurity(SettingsTest.openSettings(main));
        SwitchCompat fingerprint = security.findViewById(R.id.use_fingerprint_switch);
        assertTrue("the switch shows", fingerprint.isShown());
        fingerprint.performClick();
        // Turning the switch on starts PinCodeActivity for a result instead of switching at once.
        ShadowActivity.IntentForResult started = shadowOf(security).getNextStartedActivityForResult();
        assertEquals(PinCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, started.intent).setup().get();
        assertTrue("the PIN pad shows", await(() -> pin.findViewById(R.id.number_0) != null));
        // The PIN is typed twice, as the PIN setup asks for it and then again to confirm.
        PinLoginTest.typePin(pin);
        PinLoginTest.typePin(pin);
        assertTrue("the PIN goes back", await(pin::isFinishing));
        // Robolectric does not pass results between activities, so the PIN screen's result is
        // handed to the settings activity by hand.
        shadowOf(security).receiveResult(started.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("fingerprint stays on", fingerprint.isChecked());
    }
}
