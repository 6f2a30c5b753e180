package com.valritix.mbcphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.fragments.MainPageFragment;
import com.valritix.mbcphone.fragments.MenuFragment;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.AccountsArea;
import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.Request;
import bankserver.StartArea;

/**
 * The main screen a user meets right after signing in against the stand-in bank: it opens on the
 * home tab with the bottom tabs, the home screen starts its loading with the bank, and the More tab
 * shows the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        // A user who has chosen a control question (else the home screen asks for one first).
        server.area(AuthArea.class).users.get(SignInTest.LOGIN).question = "First pet?";
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** See {@link AppUnderTest#until}. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return AppUnderTest.until(condition);
    }

    private Request last(String t, String n, String c) {
        Request last = null;
        for (Request request : server.received) {
            if (request.is(t, n, c)) {
                last = request;
            }
        }
        return last;
    }

    /** The main screen after sign-in, its bottom tabs and the More menu. */
    @Test
    public void theMainScreenOpensOnHomeAndTheMoreTabShowsTheMenu() throws Exception {
        Map<String, String> menu = new LinkedHashMap<>();
        menu.put("News", "1");
        menu.put("Settings", "1");
        menu.put("Tariffs", "1");
        server.area(StartArea.class).settings.put("menu", menu);
        MainScreenActivity main = SignInTest.signIn(server);

        assertTrue("the home screen asks the bank for the banners", AppUnderTest.await(server, "banner"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainPageFragment);
        assertEquals(R.id.bottom_menu_item_home, main.getNavigator().getSelectedItemId());
        assertTrue("the session goes along", server.isSignedIn(last("dictionary", "banner", "")));
        assertTrue("the banners' answer reaches the home screen, which asks next for the customers",
                await(() -> last("dictionary", "filter", "user") != null));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();

        String screen = AppUnderTest.texts(main.findViewById(R.id.content));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MenuFragment);
        assertEquals(R.id.bottom_menu_item_more, main.getNavigator().getSelectedItemId());
        assertEquals("the menu lists what the bank's settings allow, and never the tariffs",
                main.getString(R.string.menu) + " [null]\n" + main.getString(R.string.bank_offers_and_news) + " [null]\n"
                        + main.getString(R.string.settings) + " [null]\n", screen);
        assertEquals(2, main.getNavigator().getHistory().size());
        main.onBackPressed();
        AppUnderTest.settle();
        assertTrue("back goes home", main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainPageFragment);
    }


    /**
     * The home screen runs its loading queue (banners, customers, must-read, accounts), shows
     * the customer the bank lists in its title and a card with the balance of each account.
     */
    @Test
    public void theHomeScreenLoadsTheCustomerAndTheAccounts() throws Exception {
        String customer = server.area(AccountsArea.class).customers.get(0).name;
        MainScreenActivity main = SignInTest.signIn(server);

        assertTrue("the accounts are asked", await(() -> last("dictionary", "account", "user") != null));
        assertTrue("the session goes along", server.isSignedIn(last("dictionary", "account", "user")));
        assertTrue("the title shows the customer", await(() -> customer.equals(String.valueOf(
                ((TextView) main.findViewById(R.id.appbar).findViewById(R.id.title)).getText()))));
        assertTrue(await(() -> AppUnderTest.texts(main.findViewById(R.id.data_layout))
                .contains("40702...00001 [null]\nRUR [null]\n125 000.50 [null]\n40702...00002 [null]\nUSD [null]\n3 200.00")));
    }
}
