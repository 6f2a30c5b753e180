package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import bankserver.BankServer;
import bankserver.ElbeTorArea;
import bankserver.StartArea;

/**
 * PayControl as a user reaches it: More → PayControl, its keys and transactions, against the
 * stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayControlTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = AppUnderTest.startServer();
        Map<String, String> menu = new HashMap<>();
        menu.put("ElbeTor", "1");
        server.area(StartArea.class).settings.put("Menu", menu);
        Map<String, String> payControl = new HashMap<>();
        payControl.put("pcinternal", "1");
        server.area(StartArea.class).settings.put("ElbeTor", payControl);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens More → PayControl. */
    private BaseUnrecoverableActivity openPayControl() throws InterruptedException {
        MainScreenActivity main = SbpTest.signIn(server);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        SbpTest.settle();
        RecyclerView menu = main.findViewById(R.id.recyclerView);
        System.out.println("MORE " + AppUnderTest.texts(main.getWindow().getDecorView()));
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppUnderTest.texts(menu.getChildAt(i)).contains(main.getString(R.string.elbetor))) {
                SbpTest.tap(menu, menu.getChildAdapterPosition(menu.getChildAt(i)));
            }
        }
        BaseUnrecoverableActivity payControl = Robolectric.buildActivity(BaseUnrecoverableActivity.class,
                SbpTest.next(main)).setup().get();
        SbpTest.settle();
        return payControl;
    }

    @Test
    public void payControlAsksTheBankForTheKeysAndSaysWhenThisDeviceHasNone() throws Exception {
        server.area(ElbeTorArea.class).keys.put("PC-1", new ElbeTorArea.Key("PC-1", "K1", "Alpha LLC"));
        BaseUnrecoverableActivity payControl = openPayControl();

        assertTrue("the keys are asked", SbpTest.await(() -> SbpTest.received(server, "dictionary", "keys", "elbetor") != null));
        SbpTest.settle();
        String shown = AppUnderTest.texts(payControl.getWindow().getDecorView());
        System.out.println("PAYCONTROL " + shown);
        assertTrue(shown, shown.contains(payControl.getString(R.string.pckey_management_title)));
        assertTrue(shown, ((TextView) payControl.findViewById(android.R.id.empty)).isShown());
        assertTrue(shown, shown.contains(payControl.getString(R.string.pckeys_not_found)));
    }
}
