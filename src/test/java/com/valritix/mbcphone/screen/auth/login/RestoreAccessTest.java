/*
 * Covers the forgotten-password link on the sign-in form, in its two modes chosen by the
 * recoveryEnabled entry of the server's restoreAuthAccess settings. With recovery on, the restore
 * screen takes login and INN, then the answer to the control question. The new password arrives by
 * SMS and is handed back to the sign-in form as the activity result. With recovery off, the link
 * opens a contact screen whose phone button starts a dial intent. The next helper advances each
 * restore step, and tapLink checks the link's wording before tapping it.
 */
package com.valritix.mbcphone.screen.auth.login;

import static com.valritix.mbcphone.screen.auth.login.SignInTest.LOGIN;
import static com.valritix.mbcphone.activities.AppUnderTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.RestoreAccessActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.StartArea;

/**
 * A forgotten password: from the sign-in form's recovery link, the user gives login and INN,
 * answers the control question, and gets a new password by SMS, which goes back to the sign-in form;
 * where the bank offers no recovery, the link shows how to reach the bank.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreAccessTest {

    private BankServer server;
    private AuthArea auth;
    /**
     * This map object is registered in the settings during setup, and the second test changes it
     * afterwards, before openSignIn, expecting the app to show the changed values.
     */
    private final Map<String, String> restore = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        auth = server.area(AuthArea.class);
        AuthArea.User user = auth.users.get(LOGIN);
        // The INN, question and answer set here are what the restore steps below type and check.
        user.inn = "7701000001";
        user.question = "First pet?";
        user.answer = "Rex";
        restore.put("recoveryEnabled", "1");
        server.area(StartArea.class).settings.put("restoreAuthAccess", restore);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every restore step is advanced by the same action button; settle then lets the step's
     * request and the screen change run before the caller looks.
     */
    private static void next(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.action_button).performClick();
        AppUnderTest.settle();
    }

    /** Taps the sign-in form's link, which shows the words the bank's restore setting picks. */
    private static void tapLink(AuthActivity signIn, int words) {
        // The link's text depends on the restore setting, so comparing it to the expected string
        // resource proves which mode the app chose before tapping.
        TextView link = signIn.findViewById(R.id.label_remind_login_or_password);
        assertTrue("the link shows", link.isShown());
        assertEquals(signIn.getString(words), link.getText().toString());
        link.performClick();
    }

    @Test
    public void theAnswerToTheControlQuestionGetsANewPasswordBySms() throws Exception {
        AuthActivity signIn = SignInTest.openSignIn();
        tapLink(signIn, R.string.restore_access_forgot_password);
        // Robolectric only records the intents an activity starts, so the restore screen is built
        // here from the recorded intent.
        Intent started = SignInTest.nextStarted(signIn);
        assertEquals(RestoreAccessActivity.class.getName(), started.getComponent().getClassName());
        // This local restore hides the settings map field for the rest of the method.
        RestoreAccessActivity restore = Robolectric.buildActivity(RestoreAccessActivity.class, started).setup().get();

        ((TextView) restore.findViewById(R.id.login)).setText(LOGIN);
        ((TextView) restore.findViewById(R.id.inn)).setText("7701000001");
        next(restore);
        // The answer field only exists once the question step has loaded, so waiting for it marks
        // that the login and INN were accepted.
        assertTrue("the question is shown", until(() -> restore.findViewById(R.id.answer) != null));
        assertEquals("First pet?", ((TextView) restore.findViewById(R.id.action_label)).getText().toString());
        ((TextView) restore.findViewById(R.id.answer)).setText("rex");
        // The answer is typed as rex against the stored Rex, so this step gets through only if the
        // answer check ignores case.
        next(restore);

        // The wait needs both the SMS on the server and the password field on screen, since either
        // can come first.
        assertTrue("the new password is sent by SMS", until(() -> auth.lastSms() != null && restore.findViewById(R.id.pwd) != null));
        String password = auth.lastSms();
        // The SMS text is the whole new password: it equals what the server now stores for the
        // user.
        assertEquals(password, auth.users.get(LOGIN).password);
        ((TextView) restore.findViewById(R.id.pwd)).setText(password);
        next(restore);
        // Typing the received password finishes the restore screen with a result carrying Login
        // and Password for the sign-in form.
        assertTrue(restore.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals(LOGIN, shadowOf(restore).getResultIntent().getStringExtra("Login"));
        assertEquals(password, shadowOf(restore).getResultIntent().getStringExtra("Password"));
    }

    @Test
    public void withoutRecoveryTheLinkShowsTheBanksPhoneToCall() throws Exception {
        // Switching recoveryEnabled to 0 changes both the link's text and the screen it opens, and
        // the other keys give that screen its text and first contact.
        restore.put("recoveryEnabled", "0");
        restore.put("mainText", "Call the bank to restore access");
        restore.put("firstLabel", "Support");
        restore.put("firstPhone", "+78005550101");
        AuthActivity signIn = SignInTest.openSignIn();
        tapLink(signIn, R.string.remind_login_or_password);
        Intent started = SignInTest.nextStarted(signIn);
        BaseUnrecoverableActivity remind = Robolectric.buildActivity(BaseUnrecoverableActivity.class, started).setup().get();
        // settle lets the contact screen fill its views before their texts are read.
        AppUnderTest.settle();
        String shown = AppUnderTest.texts(remind.findViewById(android.R.id.content));
        // The whole collected text is the failure message, so a mismatch shows what was on screen.
        assertTrue(shown, shown.contains("Call the bank to restore access") && shown.contains("Support"));

        remind.findViewById(R.id.first_contact_phone).performClick();
        // Tapping the phone does not call; the app starts a dial intent whose data is the
        // configured number with the tel: scheme.
        Intent dial = shadowOf(remind).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+78005550101", dial.getDataString());
    }
}
