/*
 * Walks the device unbinding and binding flows end to end. SettingsTest.openMyDevices signs in and
 * opens the list, and the test follows each recorded intent by building ManageDevicesActivity
 * itself. The confirmation codes are read straight from the server's state: the SMS outbox of
 * AuthArea and the eToken code of DevicesArea. Success is judged both from the server's device
 * list and from the screen, with AppUnderTest.until polling until each condition holds.
 */
package com.valritix.mbcphone.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.ManageDevicesActivity;
import com.valritix.mbcphone.activities.MyDevicesActivity;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.dialogs.ConfirmDialogFragment;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import core.AppInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.DevicesArea;

/**
 * From My devices the user unbinds a device, confirming with the code the bank sends
 * by SMS, and the bank forgets it; with none bound, the user binds this one under a name, confirming
 * with the eToken code.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aDeviceUnboundWithTheSmsCodeLeavesTheList() throws Exception {
        DevicesArea devices = server.area(DevicesArea.class);
        // Bound before the list opens, so the list shows one device with an unbind button.
        devices.bind("356938035643809", "Office phone");
        MyDevicesActivity list = SettingsTest.openMyDevices(server);

        // The unbind button only starts ManageDevicesActivity; Robolectric records that intent,
        // and the test builds the activity from it below.
        list.findViewById(R.id.btn_unbind).performClick();
        AppUnderTest.settle();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ManageDevicesActivity.class.getName(), started.getComponent().getClassName());
        ManageDevicesActivity manage = Robolectric.buildActivity(ManageDevicesActivity.class, started).setup().get();
        AppUnderTest.settle();
        // The management screen opens with a confirmation dialog; pressing its positive button
        // leads to the SMS code request the test waits for next.
        DialogFragment confirm = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AuthArea auth = server.area(AuthArea.class);
        // The outbox size before the request, so the wait below needs a message newer than any
        // sent during sign-in.
        int sent = auth.outbox.size();
        // Both must hold before typing: a new SMS in the outbox and the code field on screen, else
        // setText would have no view or no code to use.
        assertTrue("the code form opens", AppUnderTest.until(() -> auth.outbox.size() > sent && manage.findViewById(R.id.code) != null));
        ((TextView) manage.findViewById(R.id.code)).setText(auth.lastSms());

        // No submit click follows the typed code; the test only waits for the server's device list
        // to become empty.
        assertTrue("the bank forgets the device", AppUnderTest.until(devices.devices::isEmpty));
        String success = manage.getString(R.string.DialogUnbindDeviceSuccessTitle);
        assertTrue("the user is told", AppUnderTest.until(() -> {
            // The result shows in an AlertDialogFragment that is absent at first, hence the null
            // check inside the poll.
            DialogFragment done = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
            return done != null && AppUnderTest.texts(done.getDialog().getWindow().getDecorView()).contains(success);
        }));
    }

    @Test
    public void thisDeviceIsBoundWithTheEtokenCodeUnderTheNameTyped() throws Exception {
        // No device is bound in this test, so the list offers the button for binding this device.
        MyDevicesActivity list = SettingsTest.openMyDevices(server);

        list.findViewById(R.id.bind_my_device_btn).performClick();
        AppUnderTest.settle();
        ManageDevicesActivity manage = Robolectric.buildActivity(ManageDevicesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Waits for the form's name field before typing into its value view.
        assertTrue("the profiles are offered", AppUnderTest.until(() -> manage.findViewById(R.id.field_device_name) != null));
        ((TextView) manage.findViewById(R.id.field_device_name).findViewById(R.id.fieldValue)).setText("My phone");
        // The signing-type picker opens as a dialog fragment tagged SignTypesListDialog, where the
        // eToken row is tapped by its text.
        manage.findViewById(R.id.field_auth_types).findViewById(R.id.selectButton).performClick();
        AppUnderTest.settle();
        DialogFragment sheet = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("SignTypesListDialog");
        SettingsTest.tap(sheet.getDialog().getWindow().getDecorView(), "eToken");
        // The user takes a second over the form (Next ignores taps within a second of the last).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicked only after the idle second, so the tap is not ignored.
        manage.findViewById(R.id.nextStepButton).performClick();

        DevicesArea devices = server.area(DevicesArea.class);
        // The wait needs both the eToken code set in DevicesArea and the code field on screen.
        assertTrue("the eToken code is asked", AppUnderTest.until(() -> devices.etokenCode != null && manage.findViewById(R.id.code) != null));
        ((TextView) manage.findViewById(R.id.code)).setText(devices.etokenCode);

        assertTrue("the bank binds the device", AppUnderTest.until(() -> !devices.devices.isEmpty()));
        assertEquals("My phone", devices.devices.get(0).name);
        // AppInfo.getDeviceId gives the id this app reports, so the bound entry must be this
        // device, stored under the name typed above.
        assertEquals("the bank knows this device from the sign-in", AppInfo.getDeviceId(list), devices.devices.get(0).imei);
    }
}
