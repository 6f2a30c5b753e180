package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.push.DeviceRegistrationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.PushArea;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Once the push channel hands the app its token, the sign-in screen registers the device
 * with the bank through the app's registration service. Android binds the service (the test does,
 * as Robolectric does not); the token broadcast is what the app's token collector sends when the
 * push host answers, which it cannot do offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterForPushTest {

    private BankServer server;
    /** The bound service, held as Android holds a bound service (the app's handler holds it weakly). */
    private DeviceRegistrationService service;

    @Before
    public void startServer() throws Exception {
        server = AppUnderTest.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTokenIsRegisteredWithTheBank() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DeviceRegistrationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceRegistrationService.class),
                service.onBind(new Intent()));
        Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue("bank information asked", AppUnderTest.await(server, "bank"));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("PushToken").putExtra("UsualPush", "token-17"));

        PushArea push = server.area(PushArea.class);
        assertTrue("the device was registered", AppUnderTest.until(() -> !push.devices.isEmpty()));
        assertEquals("token-17", push.devices.values().iterator().next());
    }
}
