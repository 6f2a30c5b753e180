package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.screen.news.NewsDetailActivity;
import com.valritix.mbcphone.siab.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.NewsArea;

/**
 * Signed in: the news screen lists the bank's news, unread (bold) first; a tapped one opens
 * in its details, marked read at the bank, and the list shows it read after. Must-read news hold
 * the home screen until read.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    private BankServer server;
    private NewsArea news;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
        news = server.area(NewsArea.class);
        long now = System.currentTimeMillis();
        news.news.add(new NewsArea.News("7", "New office hours", "Open on Saturdays", true, now));
        news.news.add(new NewsArea.News("8", "Tariffs", "Same as before", false, now - 86_400_000L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The rows' titles in order, an unread (bold) one marked with " *". */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.news_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.news_title);
            rows.add(title.getText() + (Typeface.defaultFromStyle(Typeface.BOLD).equals(title.getTypeface()) ? " *" : ""));
        }
        return rows;
    }

    /** How many news lists the bank was asked for. */
    private long newsAsked() {
        return server.received.stream().filter(request -> request.is("news", "News", "list")).count();
    }

    /** Taps the first row, as a finger does; the app opens the news in its details. */
    private static ShadowActivity.IntentForResult openFirst(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.news_list);
        View item = list.getChildAt(0);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppUnderTest.settle();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewsDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        return detail;
    }

    @Test
    public void aNewsOpensInItsDetailsAndIsListedReadAfter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.NEWS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
        assertTrue(String.valueOf(rows(activity)), SignedIn.await(() ->
                rows(activity).equals(List.of("New office hours *", "Tariffs *"))));

        ShadowActivity.IntentForResult detail = openFirst(activity);
        assertTrue("marked read", SignedIn.await(() -> news.news.get(0).read));
        NewsDetailActivity details = Robolectric.buildActivity(NewsDetailActivity.class, detail.intent).setup().get();
        String shown = AppUnderTest.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("New office hours") && shown.contains("Open on Saturdays"));
        assertEquals("must read", View.VISIBLE, details.findViewById(R.id.must_read_icon).getVisibility());

        // Back from the details, the list is asked again: the unread news first, the read one plain.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        assertTrue(String.valueOf(rows(activity)), SignedIn.await(() ->
                rows(activity).equals(List.of("Tariffs *", "New office hours"))));
    }

    /** Must-read news: the home screen sends the user to the must-read news, and back once they are read. */
    @Test
    public void mustReadNewsHoldTheHomeScreenUntilRead() throws Exception {
        MainScreenActivity main = HomeJobsTest.home();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.notice_container))
                .contains(main.getString(R.string.must_read_news))));
        main.findViewById(R.id.action_button).performClick();
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue("only the must-read one", SignedIn.await(() -> rows(activity).equals(List.of("New office hours *"))));

        ShadowActivity.IntentForResult detail = openFirst(activity);
        assertTrue("marked read", SignedIn.await(() -> news.news.get(0).read));
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        // The started screens, the details first, then the home screen.
        assertTrue("back home", SignedIn.await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && MainScreenActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    /**
     * The network drops while the must-read news are asked: the error shows once, the screen stops
     * waiting, and the list is not asked again by itself once the network is back.
     */
    @Test
    public void mustReadNewsThatCannotBeFetchedShowTheErrorOnce() throws Exception {
        MainScreenActivity main = HomeJobsTest.home();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.notice_container))
                .contains(main.getString(R.string.must_read_news)) && main.findViewById(R.id.action_button).isShown()));
        main.findViewById(R.id.action_button).performClick();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
        long asked = newsAsked();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity activity;
        // The list is asked on a line that drops; the network is back as it drops.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dropping.setSoTimeout(10_000);
            settings.edit().putString("CurrentHost", "http://" + dropping.getInetAddress().getHostAddress() + ":" + dropping.getLocalPort() + "/bank/").commit();
            activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            Socket line = dropping.accept();
            settings.edit().putString("CurrentHost", server.url()).commit();
            line.close();
        }
        assertTrue("the error shows", SignedIn.await(() -> ShadowDialog.getShownDialogs().size() > dialogs));
        AppUnderTest.settle();
        assertEquals("errors shown", dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertFalse("still waiting", ((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals("asked the bank again", asked, newsAsked());
    }
}
