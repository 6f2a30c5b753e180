package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import bankserver.BankServer;
import bankserver.ElbeTorArea;
import bankserver.StartArea;

/** More → PayControl: the keys the bank holds for the user that this device also holds. */
@RunWith(RobolectricTestRunner.class)
public class PayControlKeysTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theKeysTabAsksTheBankForTheUsersKeys() throws Exception {
        server = AppUnderTest.startServer();
        server.area(StartArea.class).settings.put("menu", Map.of("ElbeTor", "1"));
        server.area(StartArea.class).settings.put("elbetor", Map.of("pcinternal", "1"));
        server.area(ElbeTorArea.class).keys.put("K1", new ElbeTorArea.Key("K1", "1", "LLC Stand-in"));

        MainScreenActivity main = SbpTest.signIn(server);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();
        SbpTest.tap(main.findViewById(R.id.recyclerView), 0);
        BaseUnrecoverableActivity keys = Robolectric.buildActivity(BaseUnrecoverableActivity.class, SbpTest.next(main))
                .setup().get();

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(keys.getWindow().getDecorView())
                .contains(keys.getString(R.string.pckeys_not_found))));
        assertTrue(server.received.stream().anyMatch(r -> r.is("dictionary", "keys", "elbetor")));
    }
}
