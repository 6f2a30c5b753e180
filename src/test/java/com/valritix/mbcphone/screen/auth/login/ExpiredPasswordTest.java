/*
 * Checks that a sign-in answered with an expired-password state leads through a notice dialog to
 * one password change form, and that the change reaches the server. @Before starts the server from
 * SignInTest.startBank and marks the user with mustChangePassword; @After stops it. The test reads
 * the dialog text, presses its positive button, and fills the form's three fields. It then polls
 * the server's user record until the new password appears, and checks the success dialog.
 */
package com.valritix.mbcphone.screen.auth.login;

import static com.valritix.mbcphone.activities.AppUnderTest.until;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.LOGIN;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.AuthArea;
import bankserver.BankServer;

/**
 * At sign-in the bank says the password has expired; the user is told so, types the old and
 * a new password, and the bank keeps the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredPasswordTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        // Set before the activity is built, so the first login request already meets the expired
        // state.
        server.area(AuthArea.class).users.get(LOGIN).mustChangePassword = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anExpiredPasswordIsChangedBeforeTheSignInGoesOn() throws Exception {
        AuthActivity activity = SignInTest.openSignIn();
        SignInTest.submit(activity, LOGIN, PASSWORD);
        String expired = activity.getString(R.string.message_password_expired_need_update);
        // dialogText waits for a shown dialog and returns all its texts, so contains tolerates
        // titles or other wording around the expected message.
        assertTrue("the user is told the password expired", SignInTest.dialogText().contains(expired));
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // until repeats the check, so the fragment transaction started by the button can finish
        // before this fails.
        assertTrue("the change form opens", until(() -> SignInTest.shown(activity) instanceof ChangePasswordFragment));
        // settle lets pending work run first, so a second form pushed by a repeated callback would
        // show up as a back stack count of 2.
        AppUnderTest.settle();
        assertEquals("one change form opens, not one on another", 1, activity.getSupportFragmentManager().getBackStackEntryCount());

        ((TextView) activity.findViewById(R.id.old_password)).setText(PASSWORD);
        ((TextView) activity.findViewById(R.id.new_password)).setText("Newer-8a");
        ((TextView) activity.findViewById(R.id.new_password_confirm)).setText("Newer-8a");
        // The old password must equal the one the server stores, and the new one is typed twice so
        // the form's confirm field matches.
        activity.findViewById(R.id.btn_change_password).performClick();

        AuthArea.User user = server.area(AuthArea.class).users.get(LOGIN);
        // user is the same record object the server changes, so polling its password field sees
        // the new value once the change request has been handled.
        assertTrue("the bank keeps the new password", until(() -> "Newer-8a".equals(user.password)));
        String done = activity.getString(R.string.password_successful_changed);
        assertTrue("the user sees it changed", SignInTest.dialogText().contains(done));
    }
}
