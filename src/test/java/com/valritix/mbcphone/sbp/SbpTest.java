package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bankserver.AccountsArea;
import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.Request;
import bankserver.StartArea;

/**
 * SBP (fast payments) as a user reaches it: the Services tab of the main screen, its SBP tile and
 * the SBP sections, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class SbpTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = sbpBank();
    }

    /** A fresh stand-in bank whose first customer has SBP on a ruble settlement account. */
    static BankServer sbpBank() throws Exception {
        BankServer server = AppUnderTest.startServer();
        AccountsArea accounts = server.area(AccountsArea.class);
        AccountsArea.Customer customer = accounts.customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** See {@link AppUnderTest#until}. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return AppUnderTest.until(condition);
    }

    /** Lets the answers in flight reach the screen. */
    static void settle() throws InterruptedException {
        int[] rounds = {0};
        await(() -> ++rounds[0] > 25);
    }

    private Request received(String t, String n, String c) {
        return received(server, t, n, c);
    }

    public static Request received(BankServer server, String t, String n, String c) {
        Request last = null;
        for (Request request : server.received) {
            if (request.is(t, n, c)) {
                last = request;
            }
        }
        return last;
    }

    /** Signs in with login, password and the SMS code and opens the main screen the sign-in starts. */
    public static MainScreenActivity signIn(BankServer server) throws InterruptedException {
        AuthArea auth = server.area(AuthArea.class);
        auth.addUser("petrov", "Secret-8", "+79990002233").question = "Pet's name";
        Map<String, String> sms = new HashMap<>();
        sms.put("passLength", "6");
        server.area(StartArea.class).settings.put("smscrypto", sms);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue("the login form opens", await(() -> activity.findViewById(R.id.sign_in_btn) != null));
        ((TextView) activity.findViewById(R.id.login)).setText("petrov");
        ((TextView) activity.findViewById(R.id.pwd)).setText("Secret-8");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sign_in_btn).performClick();
        assertTrue("the SMS code is asked", await(() -> auth.lastSms() != null && activity.findViewById(R.id.code) != null));
        ((TextView) activity.findViewById(R.id.code)).setText(auth.lastSms());
        Intent main = next(activity);
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());
        MainScreenActivity screen = Robolectric.buildActivity(MainScreenActivity.class, main).setup().get();
        assertTrue("the accounts are loaded", await(() -> received(server, "dictionary", "account", "user") != null));
        settle();
        return screen;
    }

    /** The activity this one started next, waited for. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("a screen opens", await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return started[0];
    }

    /** The file the share chooser the activity started next offers, waited for. */
    public static File shared(Activity activity) throws InterruptedException {
        Intent chooser = next(activity);
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        return new File(activity.getFilesDir(), file.getPath().substring("/files/".length()));
    }

    /** Taps the list's row at that position, as a finger does. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of that text in the dictionary list the sheet shows, the list scrolled to it. */
    static void choose(Dialog sheet, String text) throws InterruptedException {
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        int[] at = {0};
        assertTrue("the dictionary lists " + text, await(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(at[0]++ % list.getAdapter().getItemCount());
            }
            return (row[0] = withText(list, text)) != null;
        }));
        while (row[0].getId() != R.id.dict_item_layout) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
        AppUnderTest.settle();
    }

    /** The shown view with that text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
                && i < ((ViewGroup) view).getChildCount(); i++) {
            found = withText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Opens Services → SBP and returns the SBP sections screen. */
    private BaseUnrecoverableActivity openSbp() throws InterruptedException {
        return openSbp(server);
    }

    static BaseUnrecoverableActivity openSbp(BankServer server) throws InterruptedException {
        MainScreenActivity main = signIn(server);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_services);
        settle();
        tap(main.findViewById(R.id.recyclerView), 0);
        BaseUnrecoverableActivity sections = Robolectric.buildActivity(BaseUnrecoverableActivity.class, next(main))
                .setup().get();
        settle();
        return sections;
    }

    /** Opens Services → SBP, then the section in that row, and returns its screen. */
    static BaseUnrecoverableActivity openSection(BankServer server, int row) throws InterruptedException {
        return section(server, row).get();
    }

    /** {@link #openSection}, as the controller that drives the section screen's lifecycle. */
    static ActivityController<BaseUnrecoverableActivity> section(BankServer server, int row) throws InterruptedException {
        BaseUnrecoverableActivity sections = openSbp(server);
        tap(sections.findViewById(R.id.recyclerView), row);
        ActivityController<BaseUnrecoverableActivity> section = Robolectric.buildActivity(BaseUnrecoverableActivity.class,
                next(sections)).setup();
        settle();
        return section;
    }

    @Test
    public void theServicesTabOpensTheSbpSections() throws Exception {
        BaseUnrecoverableActivity sections = openSbp();

        String shown = AppUnderTest.texts(sections.getWindow().getDecorView());
        assertTrue(shown, shown.contains(sections.getString(R.string.fastPaymentsSystem)));
        assertTrue(shown, shown.contains(sections.getString(R.string.operationsFeed)));
        assertTrue(shown, shown.contains(sections.getString(R.string.sbpDocuments)));
        // The documents row names what the customer may do: QR codes and transfers, no refunds.
        assertTrue(shown, shown.contains("Create QR code, transfers ["));
    }
}
