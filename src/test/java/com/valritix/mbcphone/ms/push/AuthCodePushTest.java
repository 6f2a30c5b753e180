package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.dialogs.PushListFragment;
import com.valritix.mbcphone.push.PushHandlingService;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginFragment;
import com.valritix.mbcphone.screen.settings.SettingsTest;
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
import bankserver.PushArea;

/**
 * Sign-in with the code by push: a user who gets authentication codes by push signs in; the push
 * arrives, the user gets the code from the bank through it and enters it from the push list.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCodePushTest {

    private BankServer server;
    private PushHandlingService handling;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        server.area(PushArea.class).authCodePushOn = true;
        handling = bindHandling();
    }

    /** The app's push handling service, bound as Android binds it; the caller holds it, as Android does. */
    static PushHandlingService bindHandling() {
        Application app = RuntimeEnvironment.getApplication();
        PushHandlingService handling = Robolectric.buildService(PushHandlingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PushHandlingService.class),
                new ComponentName(app, PushHandlingService.class), handling.onBind(new Intent()));
        return handling;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A push of the bank, with its id and type, delivered as the host delivers it: to the app's own messaging service. */
    static void deliver(String id, String type, String text) {
        Robolectric.buildService(FCMInteractionService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("bank@fcm.googleapis.com").addData("messageid", id)
                        .addData("messagetp", type).addData("text", text).build());
    }

    /** Waits for the push list to show this text (a button's label). */
    static boolean listShows(AppCompatActivity activity, String text) throws InterruptedException {
        return AppUnderTest.until(() -> pushList(activity) != null && AppUnderTest.texts(pushList(activity)).contains(text));
    }

    /** The push list dialog's view, or null while it is not shown. */
    static View pushList(AppCompatActivity activity) {
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PushListFragment.TAG);
        return list == null || list.getDialog() == null ? null : list.getDialog().getWindow().getDecorView();
    }

    @Test
    public void theCodeComingByPushSignsIn() throws Exception {
        PushArea push = server.area(PushArea.class);
        AuthActivity activity = SignInTest.openSignIn();
        SignInTest.submit(activity, SignInTest.LOGIN, SignInTest.PASSWORD);
        assertTrue("the code is pushed", AppUnderTest.until(() -> !push.sent.isEmpty()
                && SignInTest.shown(activity) instanceof SmsLoginFragment));
        String[] sent = push.sent.get(0);
        deliver(sent[0], "code", "Sign-in code");

        String get = activity.getString(R.string.push_action_request_code);
        assertTrue("the push is listed", listShows(activity, get));
        SettingsTest.tap(pushList(activity), get);
        String enter = activity.getString(R.string.push_action_enter_code);
        assertTrue("the code is fetched", listShows(activity, enter));
        SettingsTest.tap(pushList(activity), enter);

        assertEquals(MainScreenActivity.class.getName(), SignInTest.nextStarted(activity).getComponent().getClassName());
        assertNull("no SMS was sent", server.area(AuthArea.class).lastSms());
    }
}
