package com.valritix.mbcphone.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MyDevicesActivity;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.DevicesArea;

/**
 * Jobs 62 and 63: the settings hub, opened from the menu once signed in, shows how many devices the
 * bank has bound, and its My devices row lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in with login, password and the SMS code, as the user does, up to the main screen. */
    static void signIn(BankServer server) throws InterruptedException {
        AuthActivity auth = SignInTest.openSignIn();
        SignInTest.submit(auth, SignInTest.LOGIN, SignInTest.PASSWORD);
        assertTrue("the code was sent", SignInTest.await(() -> server.area(AuthArea.class).lastSms() != null));
        SignInTest.enterSmsCode(auth, server, server.area(AuthArea.class).lastSms());
        assertNotNull("signed in", SignInTest.nextStarted(auth));
    }

    /** Opens a screen of the menu as the menu does: the unrecoverable host with its target. */
    static BaseUnrecoverableActivity open(BaseUnrecoverableActivity.TargetFragment target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class)
                .putExtra("TARGET_FRAGMENT", target);
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    @Test
    public void theHubShowsTheCountOfBoundDevices() throws Exception {
        server.area(DevicesArea.class).bind("356938035643809", "Phone");
        server.area(DevicesArea.class).bind("356938035643810", "Tablet");
        signIn(server);

        BaseUnrecoverableActivity settings = open(BaseUnrecoverableActivity.TargetFragment.SETTINGS);
        assertTrue("devices asked", AppUnderTest.await(server, "devices"));
        assertEquals("2", ((TextView) settings.findViewById(R.id.settings_item_my_devices_count)).getText().toString());
    }

    @Test
    public void myDevicesListsTheBoundDevicesFromTheHub() throws Exception {
        server.area(DevicesArea.class).bind("356938035643809", "Office phone");
        signIn(server);
        BaseUnrecoverableActivity settings = open(BaseUnrecoverableActivity.TargetFragment.SETTINGS);
        assertTrue(AppUnderTest.await(server, "devices"));
        server.received.clear();

        settings.findViewById(R.id.settings_item_my_devices).performClick();
        AppUnderTest.settle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyDevicesActivity.class.getName(), next.getComponent().getClassName());
        MyDevicesActivity devices = Robolectric.buildActivity(MyDevicesActivity.class, next).setup().get();
        assertTrue("devices asked", AppUnderTest.await(server, "devices"));

        View root = devices.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        String shown = AppUnderTest.texts(root);
        assertTrue(shown, shown.contains("Office phone"));
    }
}
