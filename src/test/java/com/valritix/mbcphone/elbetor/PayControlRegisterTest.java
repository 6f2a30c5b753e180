package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import bankserver.BankServer;
import bankserver.ElbeTorArea;
import bankserver.PayControlServer;
import bankserver.StartArea;
import device.AndroidKeyStoreStandIn;

/** PayControl → Add key: a key the bank issued is scanned, registered with PayControl and stored. */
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
    private static void next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.nextStepButton).performClick();
    }

    /** The message the screen shows. */
    private static AlertDialog message(RegisterPCKeyActivity activity) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.valritix.mbcphone.dialogs.AlertDialogFragment_TAG")).getDialog();
    }

    private static String messageText(RegisterPCKeyActivity activity) {
        return AppUnderTest.texts(message(activity).getWindow().getDecorView());
    }

    @Test
    public void aScannedKeyIsRegistered() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = AppUnderTest.startServer();
        payControl = new PayControlServer(server).start();
        payControl.issued.add("user-1");
        server.area(StartArea.class).settings.put("menu", Map.of("ElbeTor", "1"));
        server.area(StartArea.class).settings.put("elbetor", Map.of("pcinternal", "1"));

        MainScreenActivity main = SbpTest.signIn(server);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();
        SbpTest.tap(main.findViewById(R.id.recyclerView), 0);
        BaseUnrecoverableActivity keys = Robolectric.buildActivity(BaseUnrecoverableActivity.class, SbpTest.next(main))
                .setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        keys.findViewById(R.id.action_button).performClick();
        Intent register = SbpTest.next(keys);
        assertEquals(RegisterPCKeyActivity.class.getName(), register.getComponent().getClassName());
        RegisterPCKeyActivity activity = Robolectric.buildActivity(RegisterPCKeyActivity.class, register).setup().get();

        // The camera's part: the scanner hands back the text of the key's QR code.
        Intent scanner = SbpTest.next(activity);
        String key = "201\nSYS\nuser-1\n1\n00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF\n31.12.2030\n0\n"
                + payControl.url() + "\n" + payControl.url();
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", key));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(activity.getWindow().getDecorView()).contains("user-1")));
        next(activity);
        assertTrue(SbpTest.await(() -> activity.findViewById(R.id.key_name) != null));
        activity.findViewById(R.id.selectProtectionTypeBtn).performClick();
        AppUnderTest.settle();
        DialogFragment types = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
        SbpTest.tap(types.getDialog().findViewById(R.id.recyclerView), 0);
        AppUnderTest.settle();
        // A key needs a name: a blank one is refused and nothing is stored.
        ((TextView) activity.findViewById(R.id.key_name)).setText("  ");
        next(activity);
        AppUnderTest.settle();
        assertTrue(messageText(activity).contains(activity.getString(R.string.pckey_register_name_is_empty)));
        message(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) activity.findViewById(R.id.key_name)).setText("Office key");
        next(activity);

        assertTrue(SbpTest.await(() -> server.area(ElbeTorArea.class).keys.containsKey("user-1")));
        assertTrue(messageText(activity).contains("Office key"));
        assertTrue("the key's public key is registered with PayControl",
                payControl.registered.get("user-1").containsKey("reg_pubkey"));
    }
}
