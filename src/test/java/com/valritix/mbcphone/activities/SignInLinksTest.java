/*
 * Drives each link on the sign-in form against the test bank server and checks what the link
 * opens: the ATM and office list, map and search, the rates screen, the news page in a browser,
 * and the chat. Each test starts a fresh server, and tap() opens the sign-in form and clicks the
 * link to get the intent it starts. open() also builds the activity that intent names, so tests
 * can read and click its views. Layouts are measured by hand with layOut() before rows are read or
 * tapped.
 */
package com.valritix.mbcphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.MapsArea;
import bankserver.StartArea;
import bankserver.RatesArea;

/**
 * The links of the sign-in screen, open without a sign-in: ATMs and offices, exchange rates, the
 * bank's news page, the chat with the bank. Each test taps the link on the sign-in form and runs what it starts against the
 * stand-in bank.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInLinksTest {

    /**
     * Created fresh before every test and stopped after it, so rates, places and settings a test
     * adds do not carry into the next one.
     */
    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = AppUnderTest.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The bank's chat settings that show the chat button before the sign-in. */
    public static final Map<String, String> CHAT_BEFORE_SIGN_IN = Map.of("type", "WebIM", "unauthorizedMode", "1");

    /** Starts the app on the sign-in form, taps the link and returns what it starts. */
    private Intent tap(int link) throws Exception {
        // The form has to get the bank information before its links appear, so the test waits for
        // that request and then for the link to be shown before clicking it.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue("bank information asked", AppUnderTest.await(server, "bank"));
        assertTrue("the link shows", SignInTest.await(() -> auth.findViewById(link).isShown()));
        auth.findViewById(link).performClick();
        AppUnderTest.settle();
        // Robolectric records the started intent instead of launching it; a null here means the
        // click started nothing.
        Intent started = shadowOf(auth).getNextStartedActivity();
        assertNotNull("the link starts a screen", started);
        return started;
    }

    /** Taps the link and starts the screen it asks for. */
    private Activity open(int link, Class<? extends Activity> expected) throws Exception {
        Intent started = tap(link);
        // Building the activity from the recorded intent passes on any extras the sign-in form put
        // in it.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        AppUnderTest.settle();
        return screen;
    }

    @Test
    public void theMapLinkListsTheBanksOfficesAndAtmsAndAnOfficesPhoneOpensTheDialler() throws Exception {
        Activity screen = open(R.id.mapBtn, AtmsOfficesActivity.class);
        assertTrue("offices asked", AppUnderTest.await(server, "department"));
        assertTrue("ATMs asked", AppUnderTest.await(server, "atm"));

        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The list is read from the pager's second page (index 1).
        pager.setCurrentItem(1);
        AppUnderTest.settle();
        RecyclerView list = screen.findViewById(R.id.list);
        // The rows exist only after a measure and layout pass, so the list is laid out before its
        // texts are read.
        layOut(list);
        String shown = AppUnderTest.texts(list);
        assertTrue(shown, shown.contains("Head office"));
        assertTrue(shown, shown.contains("ATM at the head office"));

        // The office's row opens its sheet; its phone, tapped, opens the dialler with the number.
        SbpTest.tap(list, 1);
        AppUnderTest.settle();
        View phone = ShadowDialog.getLatestDialog().findViewById(R.id.phone_container);
        assertTrue(AppUnderTest.texts(phone), phone.isShown() && AppUnderTest.texts(phone).contains("+7 800 000-00-00"));
        phone.performClick();
        // The phone's click is expected to start a dial intent with the number as a tel: URI, not
        // to place a call.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 800 000-00-00", dial.getDataString());
    }

    @Test
    public void theMapLeftOpenWhenTheSystemEndedTheAppSendsTheUserToSignInOnReturn() throws Exception {
        Intent started = tap(R.id.mapBtn);
        ActivityController<AtmsOfficesActivity> shown = Robolectric.buildActivity(AtmsOfficesActivity.class, started).setup();
        AppUnderTest.settle();
        Bundle state = new Bundle();
        // Pausing, stopping, saving state and destroying the activity copies what Android does
        // when it ends the app in the background.
        shown.pause().stop().saveInstanceState(state).destroy();
        MBSClient.getInstance().clearSession(); // the app started anew has no session

        // The map is recreated from the saved bundle, as on return; with the session cleared the
        // screen must finish at once instead of showing the map.
        Activity back = Robolectric.buildActivity(AtmsOfficesActivity.class, started).setup(state).get();
        assertTrue(back.isFinishing());
    }

    @Test
    public void theMapsSearchListsTheMatchingAtmAndItsRowShowsItsDetails() throws Exception {
        server.area(MapsArea.class).atms.add(new MapsArea.Place("11", "ATM at the station", "5 Station Square", 55.77, 37.65));
        Activity screen = open(R.id.mapBtn, AtmsOfficesActivity.class);
        assertTrue("ATMs asked", AppUnderTest.await(server, "atm"));
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The search field comes from the menu action, and setQuery with false filters without
        // submitting.
        shadowOf(screen).clickMenuItem(R.id.main_action);
        ((SearchView) screen.findViewById(R.id.custom_search)).setQuery("station", false);
        AppUnderTest.settle();

        RecyclerView list = screen.findViewById(R.id.list);
        layOut(list);
        String shown = AppUnderTest.texts(list);
        // The filter has to both keep the station ATM and drop the head office for this to pass.
        assertTrue(shown, shown.contains("ATM at the station") && !shown.contains("Head office"));
        SbpTest.tap(list, 3);
        AppUnderTest.settle();
        shown = AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("5 Station Square"));
    }

    @Test
    public void anOfficesSectionCollapsedBeforeASearchCollapsesAgainOnItsHeader() throws Exception {
        Activity screen = open(R.id.mapBtn, AtmsOfficesActivity.class);
        assertTrue("offices asked", AppUnderTest.await(server, "department"));
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppUnderTest.settle();
        RecyclerView list = screen.findViewById(R.id.list);
        layOut(list);
        // Collapse the first section before searching. The search shows the office again, and the
        // second click on the same header must hide it, not expand it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.arrow).performClick();
        shadowOf(screen).clickMenuItem(R.id.main_action);
        ((SearchView) screen.findViewById(R.id.custom_search)).setQuery("office", false);
        AppUnderTest.settle();
        layOut(list);
        assertTrue(AppUnderTest.texts(list), AppUnderTest.texts(list).contains("Head office"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.arrow).performClick();
        AppUnderTest.settle();
        layOut(list);
        String shown = AppUnderTest.texts(list);
        assertFalse(shown, shown.contains("Head office"));
    }

    @Test
    public void theMapShowsNearPointsAsOneClusterAndAFarAtmAsItsOwnMarkerWhoseTapShowsItsDetails() throws Exception {
        MapsArea maps = server.area(MapsArea.class);
        for (int i = 0; i < 4; i++) {
            // Four ATMs at latitudes 55.74, 55.75, 55.76 and 55.77 on one longitude, close enough
            // to merge into a single cluster.
            maps.atms.add(new MapsArea.Place("2" + i, "ATM " + i, i + " Garden Ring", 55.74 + i / 100.0, 37.60));
        }
        maps.atms.add(new MapsArea.Place("30", "ATM on Fifth Avenue", "700 Fifth Avenue", 40.76, -73.98));
        Activity screen = open(R.id.mapBtn, AtmsOfficesActivity.class);
        assertTrue("ATMs asked", AppUnderTest.await(server, "atm"));

        MapView view = screen.findViewById(R.id.mapView);
        // A one-element array lets the callback store the map, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        // Settle at most ten times, stopping once the map is ready and shows exactly two markers.
        for (int i = 0; i < 10 && (map[0] == null || map[0].getMarkers().size() != 2); i++) {
            AppUnderTest.settle(); // the clustering runs on threads of its own
        }
        List<Marker> markers = map[0].getMarkers();
        assertEquals("six points in Moscow as one cluster, the far ATM alone", 2, markers.size());
        // Only the far ATM has a negative longitude (-73.98 against 37.60 for the Moscow points),
        // which tells the two markers apart.
        Marker far = markers.get(0).getPosition().longitude < 0 ? markers.get(0) : markers.get(1);
        assertEquals(-73.98, far.getPosition().longitude, 0);
        // The marker's map position is projected to screen pixels so a real touch can be sent to
        // the view.
        android.graphics.Point at = map[0].getProjection().toScreenLocation(far.getPosition());
        // A DOWN followed by an UP at the same point forms one tap, made two pixels above the
        // projected point.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y - 2, 0));
        }
        AppUnderTest.settle();
        String shown = AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("700 Fifth Avenue"));
    }

    @Test
    public void theRatesLinkShowsTheBanksRates() throws Exception {
        // The same currency code is set twice, and the assertion expects the screen to show the
        // second pair, 91.50 buy and 93.25 sell.
        server.area(RatesArea.class).setRate(840, "USD", 90.5f, 92.25f, System.currentTimeMillis());
        server.area(RatesArea.class).setRate(840, "USD", 91.5f, 93.25f, System.currentTimeMillis());
        Activity screen = open(R.id.ratesBtn, RatesActivity.class);
        assertTrue("rates asked", AppUnderTest.await(server, "currency"));

        View content = screen.findViewById(android.R.id.content);
        layOut(content);
        String shown = AppUnderTest.texts(content);
        // (?s) lets .* cross line breaks, and [.,] accepts either decimal separator, so the check
        // holds in any locale.
        assertTrue(shown, shown.matches("(?s).*USD .*\n91[.,]50 .*\n93[.,]25 .*"));
    }

    @Test
    public void theNewsLinkOpensTheBanksNewsPage() throws Exception {
        server.area(StartArea.class).newsUrl = "https://bank.example/news";
        // The news link starts a view intent for the configured address, so no screen is built.
        Intent started = tap(R.id.newsBtn);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://bank.example/news", started.getDataString());
    }

    @Test
    public void theChatLinkOpensTheBanksChatWhereTheOperatorAnswersAndTheHistoryStays() throws Exception {
        Map<String, String> chat = new HashMap<>();
        chat.put("account", "bank-chat");
        chat.put("location", "mobile");
        // Account and location are what the failing-chat test leaves out.
        chat.putAll(CHAT_BEFORE_SIGN_IN);
        server.area(StartArea.class).settings.put("chat", chat);
        Activity screen = open(R.id.chatBtn, ChatActivity.class);
        View content = screen.findViewById(android.R.id.content);
        ((EditText) content.findViewWithTag("message")).setText("Where is my payment?");
        content.findViewWithTag("send").performClick();
        AppUnderTest.settle();

        // Both the user's message and the operator's echo must show, each line ending in the
        // literal "[null]".
        String sent = "You: Where is my payment? [null]\nOperator: Received: Where is my payment? [null]\n";
        assertTrue(AppUnderTest.texts(content), AppUnderTest.texts(content).contains(sent));
        screen.finish();
        // The chat is opened again from the sign-in form; the earlier exchange must still be
        // listed and the screen must stay open.
        Activity reopened = open(R.id.chatBtn, ChatActivity.class);
        String shown = AppUnderTest.texts(reopened.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(sent));
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void aChatTheBankHasNotSetUpShowsTheErrorAndCloses() throws Exception {
        // Only the type and before-sign-in flag are set, with no account or location, which leads
        // to the error dialog.
        server.area(StartArea.class).settings.put("chat", new HashMap<>(CHAT_BEFORE_SIGN_IN));
        Activity screen = open(R.id.chatBtn, ChatActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("an error is shown", dialog);
        String shown = AppUnderTest.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Chat error"));
        // Pressing the dialog's positive button must close the chat screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppUnderTest.settle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Lays out at exactly 1080 by 1920 pixels so the children, such as a list's rows, are created
     * with sizes; the texts, view holders and tap positions read afterwards depend on this.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
