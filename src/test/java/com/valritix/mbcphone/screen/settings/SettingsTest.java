/*
 * Static helpers here open the settings screens the way a user does and are shared with the device
 * tests. openSettings signs in through SignInTest and follows the More tab into Settings;
 * openSecurity and openMyDevices go one level further, and tap clicks a row by its text. Each step
 * builds the next activity from the intent Robolectric recorded, because started activities are
 * not launched on their own. The tests first set up the server's areas (bound devices, signing
 * tools, a user's control question), then drive the screens and check both the shown text and what
 * the server stored.
 */
package com.valritix.mbcphone.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.MyDevicesActivity;
import com.valritix.mbcphone.activities.SecuritySettingsActivity;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.DevicesArea;
import bankserver.SecurityArea;
import bankserver.StartArea;

/**
 * The settings hub, opened from the menu once signed in, shows how many devices the
 * bank has bound, its My devices row lists them, and its security row chooses the default signing tool
 * and turns the last-login notice on; the password change there refuses a new password typed
 * differently twice.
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

    /** Signs in as the user does and opens More, then Settings (the only item the bank's menu lists). */
    public static BaseUnrecoverableActivity openSettings(BankServer server) throws InterruptedException {
        // The bank's menu is set to a single Settings entry, so the More list's first row is
        // Settings, which the overload below taps by position.
        server.area(StartArea.class).settings.put("menu", Map.of("Settings", "1"));
        return openSettings(SignInTest.signIn(server));
    }

    /** Opens More, then Settings, the menu's first item. */
    public static BaseUnrecoverableActivity openSettings(MainScreenActivity main) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();
        // Taps row 0 of the More list, which is Settings only if the server's menu was set up as
        // in the overload above.
        SbpTest.tap(main.findViewById(R.id.recyclerView), 0);
        Intent next = SbpTest.next(main);
        // Settings is a fragment inside BaseUnrecoverableActivity chosen by the TARGET_FRAGMENT
        // extra, so the extra, not the class, shows the right screen was asked for.
        assertEquals(BaseUnrecoverableActivity.TargetFragment.SETTINGS, next.getSerializableExtra("TARGET_FRAGMENT"));
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, next).setup().get();
    }

    /** Opens Settings' security row. */
    public static SecuritySettingsActivity openSecurity(BaseUnrecoverableActivity settings) throws InterruptedException {
        AppUnderTest.settle();
        settings.findViewById(R.id.settings_item_auth_sign).performClick();
        Intent next = SbpTest.next(settings);
        // The security row must start SecuritySettingsActivity; the screen is then built from that
        // intent and settled before it is returned.
        assertEquals(SecuritySettingsActivity.class.getName(), next.getComponent().getClassName());
        SecuritySettingsActivity screen = Robolectric.buildActivity(SecuritySettingsActivity.class, next).setup().get();
        AppUnderTest.settle();
        return screen;
    }

    /** Opens Settings, then its My devices row, and waits for the list. */
    static MyDevicesActivity openMyDevices(BankServer server) throws InterruptedException {
        BaseUnrecoverableActivity settings = openSettings(server);
        // The hub asks for devices to fill its count; that request is awaited and the received log
        // cleared, so the next await must see a new devices request made by the list screen.
        assertTrue("devices counted", AppUnderTest.await(server, "devices"));
        server.received.clear();
        settings.findViewById(R.id.settings_item_my_devices).performClick();
        Intent next = SbpTest.next(settings);
        assertEquals(MyDevicesActivity.class.getName(), next.getComponent().getClassName());
        MyDevicesActivity devices = Robolectric.buildActivity(MyDevicesActivity.class, next).setup().get();
        assertTrue("devices asked", AppUnderTest.await(server, "devices"));
        View root = devices.getWindow().getDecorView();
        // Measures and lays out the window at 1080 by 1920 pixels, so the list has a real size to
        // place its rows in before a test reads their texts.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return devices;
    }

    @Test
    public void theHubShowsTheCountOfBoundDevices() throws Exception {
        // Two devices bound before the hub opens, so its count label must read 2.
        server.area(DevicesArea.class).bind("356938035643809", "Phone");
        server.area(DevicesArea.class).bind("356938035643810", "Tablet");

        BaseUnrecoverableActivity settings = openSettings(server);
        // The label is read only after the devices request has reached the server.
        assertTrue("devices asked", AppUnderTest.await(server, "devices"));
        assertEquals("2", ((TextView) settings.findViewById(R.id.settings_item_my_devices_count)).getText().toString());
    }

    @Test
    public void myDevicesListsTheBoundDevicesFromTheHub() throws Exception {
        server.area(DevicesArea.class).bind("356938035643809", "Office phone");
        server.area(DevicesArea.class).bind("356938035643810", "Tablet");

        MyDevicesActivity devices = openMyDevices(server);

        String shown = AppUnderTest.texts(devices.getWindow().getDecorView());
        // Collects every text in the window, so both device names must have been placed in rows.
        assertTrue("both rows fit on the screen: " + shown, shown.contains("Office phone") && shown.contains("Tablet"));
    }

    @Test
    public void theDefaultSigningToolIsChosenInTheSecuritySettings() throws Exception {
        SecurityArea security = server.area(SecurityArea.class);
        // Two signing tools, k1 and k2, with k1 set as the default, so the field must first show
        // k1's name.
        security.addSignature("k1", "SMS key", "1001", "1");
        security.addSignature("k2", "eToken key", "1002", "3");
        security.defaultSignature = "k1";
        SecuritySettingsActivity screen = openSecurity(openSettings(server));
        assertTrue("signing tools asked", AppUnderTest.await(server, "signature"));
        TextView tool = screen.findViewById(R.id.fieldValue);
        assertEquals("SMS key", tool.getText().toString());

        // The select button opens the SignTypesListDialog picker, which lists the tools by their
        // names.
        screen.findViewById(R.id.selectButton).performClick();
        AppUnderTest.settle();
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("SignTypesListDialog");
        View list = ((androidx.fragment.app.DialogFragment) sheet).getDialog().getWindow().getDecorView();
        tap(list, "eToken key");
        // The server's default changes to k2 only once the app sends the choice; SignInTest.await
        // polls until it has.
        assertTrue("the choice sent", SignInTest.await(() -> "k2".equals(security.defaultSignature)));
        AppUnderTest.settle();
        // The same field now shows the chosen tool's name, so the screen follows the choice.
        assertEquals("eToken key", tool.getText().toString());
    }

    @Test
    public void theLastLoginNoticeTurnedOnShowsAtTheNextSignIn() throws Exception {
        // A user who has chosen a control question (else the home screen asks for one first).
        server.area(AuthArea.class).users.get(SignInTest.LOGIN).question = "First pet?";
        SecuritySettingsActivity screen = openSecurity(openSettings(server));
        // At this first sign-in the screen shows this text in place of a last sign-in time.
        assertEquals("This is your first sign-in", ((TextView) screen.findViewById(R.id.last_auth_msg)).getText().toString());
        // Flipping the switch must reach the server and set showLastAuth there.
        screen.findViewById(R.id.show_last_auth_switch).performClick();
        SecurityArea security = server.area(SecurityArea.class);
        assertTrue("the bank keeps the notice on", SignInTest.await(() -> security.showLastAuth));

        // A second sign-in opens a new main screen, where the notice is expected in an
        // AlertDialogFragment containing the last sign-in line.
        MainScreenActivity main = SignInTest.signIn(server);
        assertTrue("the home screen tells when the user signed in last", AppUnderTest.until(() -> {
            DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
            // getDialog is null until the fragment's dialog exists, so both checks come before
            // reading its views.
            return notice != null && notice.getDialog() != null
                    && AppUnderTest.texts(notice.getDialog().getWindow().getDecorView()).contains("Last sign-in: ");
        }));
    }

    @Test
    public void aNewPasswordTypedDifferentlyTwiceIsRefusedBeforeTheBankIsAsked() throws Exception {
        SecuritySettingsActivity security = openSecurity(openSettings(server));
        security.findViewById(R.id.label_change_password).performClick();
        AppUnderTest.settle();
        // The change-password link starts another SecuritySettingsActivity that holds the form; it
        // is built here from the recorded intent.
        Intent next = shadowOf(security).getNextStartedActivity();
        SecuritySettingsActivity change = Robolectric.buildActivity(SecuritySettingsActivity.class, next).setup().get();
        AppUnderTest.settle();
        // Cleared once the form is open, so any request made by the button click would show up in
        // received.
        server.received.clear();

        ((TextView) change.findViewById(R.id.old_password)).setText(SignInTest.PASSWORD);
        ((TextView) change.findViewById(R.id.new_password)).setText("Newer-8a");
        ((TextView) change.findViewById(R.id.new_password_confirm)).setText("Newer-8b");
        // The new password and its confirmation differ only in their last character, so the check
        // must fail in the app before any request is sent.
        change.findViewById(R.id.btn_change_password).performClick();
        AppUnderTest.settle();

        DialogFragment tooltip = (DialogFragment) change.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        String shown = AppUnderTest.texts(tooltip.getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(change.getString(R.string.new_password_not_equals_confirm_password)));
        // Nothing reached the server, and the stored password is still the one used to sign in.
        assertTrue("nothing sent", server.received.isEmpty());
        assertEquals(SignInTest.PASSWORD, server.area(AuthArea.class).users.get(SignInTest.LOGIN).password);
    }

    /** Taps the row showing this text: the text's nearest clickable view. */
    public static void tap(View root, String text) {
        // find returns the first TextView with exactly this text, depth-first; the loop then
        // climbs to the nearest clickable ancestor, since a row's text view may not be clickable
        // itself.
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        // Null means either the text was not found or neither it nor any parent is clickable.
        assertNotNull(text, view);
        view.performClick();
    }

    /**
     * Depth-first search of the view tree in child order; contentEquals compares the characters of
     * any CharSequence, so styled text still matches, and null means no match anywhere below this
     * view.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
