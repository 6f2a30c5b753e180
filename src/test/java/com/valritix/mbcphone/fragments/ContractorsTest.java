/*
 * Robolectric tests of the counterparties screen, plus helpers that the other counterparty tests
 * share. keepOne and addSecondRequisite store entries "7" and "8" in the bank's DictionaryArea,
 * and openWithOne stores "7" and builds the screen. openSheet waits for the list and opens the
 * sheet of its only row, and tapFirstRow taps a row through touch events. The tests cover the
 * sheet's check report, the settlements list and deletion, each against a bank started before the
 * test and stopped after it.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DictionaryArea;
import bankserver.StartArea;
import bankserver.StatementArea;

import java.util.List;
import java.util.Map;

/**
 * The counterparties of More → Counterparties, signed in: those the bank keeps for the customer
 * are listed, and one the user deletes (from its sheet, confirmed) is gone from the bank.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractorsTest {

    /**
     * Started by signIn before each test and stopped after it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signed in at a bank whose menu offers the counterparties. */
    static BankServer signInWithMenu() throws Exception {
        // Puts a menu setting with just the "Counterparties" entry, set to "1", into the bank's
        // start settings.
        return SignedIn.start(bank -> bank.area(StartArea.class).settings.put("menu", Map.of("Counterparties", "1")));
    }

    /** The counterparties screen, as More → Counterparties opens it from this home screen. */
    static ActivityController<BaseUnrecoverableActivity> fromMore(MainScreenActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();
        // Taps the More list's row that shows the contractors string; the intent that starts is
        // set up as the counterparties screen, and its controller is returned.
        StatementJobsTest.tap(main.findViewById(R.id.recyclerView), main.getString(R.string.contractors));
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps the list's first row, as a finger does (the lists take taps through a touch listener). */
    static void tapFirstRow(RecyclerView list) {
        View item = list.getChildAt(0);
        // Both events share one down time, and the up is stamped 50 ms after it, a short tap.
        long now = SystemClock.uptimeMillis();
        // A child's left and top are in the list's coordinates, so a child at left 0 and 1080 wide
        // gives x = 0 + 1080 / 2 = 540.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        // The events go to the list, not to the child, so the list's touch listener sees them.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The counterparties screen, signed in, with one counterparty the bank keeps for the customer. */
    static Activity openWithOne(BankServer server) throws Exception {
        // The counterparty is stored before any screen opens, so the list's first load already
        // includes it.
        keepOne(server);
        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTRACTORS);
        // Returns the set-up activity without waiting; callers wait for the list themselves.
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    /** The one counterparty the bank keeps for the customer. */
    static DictionaryArea.Corresp keepOne(BankServer server) {
        DictionaryArea.Corresp c = new DictionaryArea.Corresp();
        // Fixed values the other tests assert on: id "7", customer "C1", and the account and BIC
        // the requisites and edit tests look for.
        c.id = "7"; c.customer = "C1"; c.name = "Horns and Hooves LLC"; c.inn = "7701234567"; c.account = "40702810000000000001";
        c.bic = "044525225"; c.bankName = "Central Savings Bank";
        // Keyed by id, so storing again under "7" replaces the entry.
        server.area(DictionaryArea.class).corresps.put(c.id, c);
        return c;
    }

    /** A second requisite of the same counterparty (same INN), at another bank. */
    static void addSecondRequisite(BankServer server) {
        DictionaryArea.Corresp c = new DictionaryArea.Corresp();
        // Same name and INN as "7" but another account and bank, so the two show as one
        // counterparty.
        c.id = "8"; c.customer = "C1"; c.name = "Horns and Hooves LLC"; c.inn = "7701234567"; c.account = "40702810000000000009";
        c.bic = "044030653"; c.bankName = "North-West Savings Bank";
        server.area(DictionaryArea.class).corresps.put(c.id, c);
    }

    /** The counterparty's sheet, opened from its row. */
    static Dialog openSheet(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(SignedIn.await(() -> list.getChildCount() > 0));
        // Exactly one adapter item is required, even when two requisites share the INN.
        assertEquals("one counterparty", 1, list.getAdapter().getItemCount());
        tapFirstRow(list);
        // The sheet is recognised by its settlements action, so an unrelated dialog does not
        // satisfy the wait.
        assertTrue("the counterparty's sheet opens", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_action_settlements) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** Groups: two requisites of one INN are one counterparty, with its check's full report from the bank. */
    @Test
    public void aCounterpartysFullReportOpens() throws Exception {
        server.area(AccountsArea.class).customers.get(0).trafficLight = "1";
        // The bank's answer for this INN is stored before the screen opens; its text must then
        // appear on the sheet.
        server.area(DictionaryArea.class).trafficLights.put("7701234567", new String[]{"3", "No risks found"});
        addSecondRequisite(server);
        Activity activity = openWithOne(server);
        Dialog sheet = openSheet(activity);
        assertTrue(AppUnderTest.texts(sheet.getWindow().getDecorView()).contains("No risks found"));
        sheet.findViewById(R.id.full_report_link).performClick();
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        Intent[] report = new Intent[1];
        assertTrue("the report opens", SignedIn.await(() -> (report[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, report[0].getAction());
        // The report is opened as a view intent whose address carries the counterparty's INN as
        // the inn parameter.
        assertEquals("http://127.0.0.1/report?inn=7701234567", report[0].getDataString());
    }

    /** Groups: the settlements with a counterparty are the statement's operations with its requisites. */
    @Test
    public void theSettlementsWithACounterpartyAreListed() throws Exception {
        long now = System.currentTimeMillis();
        List<StatementArea.Operation> operations = server.area(StatementArea.class).operations;
        // This operation's counterparty account belongs to requisite "8", not "7", so it is listed
        // only if the settlements cover every requisite of the counterparty.
        operations.add(new StatementArea.Operation("40702810900000000001", now, true, 1500, "Horns and Hooves LLC", "40702810000000000009", "For hooves"));
        // An operation with another counterparty, which must not be listed.
        operations.add(new StatementArea.Operation("40702810900000000001", now, false, 700, "Gamma JSC", "40702810900000000088", "Rent"));
        addSecondRequisite(server);
        Activity activity = openWithOne(server);
        openSheet(activity).findViewById(R.id.item_action_settlements).performClick();
        Intent settlements = shadowOf(activity).getNextStartedActivity();
        // The settlements screen is built from the intent that the sheet's action started.
        Activity statement = Robolectric.buildActivity(BaseUnrecoverableActivity.class, settlements).setup().get();
        View root = statement.getWindow().getDecorView();
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("For hooves")));
        // Read once, right after the wait, so the other operation must already be absent when the
        // matching one shows.
        assertFalse(AppUnderTest.texts(root).contains("Rent"));
    }

    @Test
    public void theCustomersCounterpartyIsListedAndDeleted() throws Exception {
        Activity activity = openWithOne(server);
        DictionaryArea dictionaries = server.area(DictionaryArea.class);

        // Waits until the counterparty's name is shown; the collected text is the failure message.
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("Horns and Hooves LLC")));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        tapFirstRow(list);
        assertTrue("the counterparty's sheet opens", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_action_delete) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_action_delete).performClick();
        // Deleting first asks for confirmation in an AlertDialog, whose positive button is pressed
        // next.
        assertTrue("the user is asked to confirm", SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The deletion is checked on the bank's own map, not on the screen.
        assertTrue("the bank deleted it", SignedIn.await(dictionaries.corresps::isEmpty));
        String deleted = activity.getString(R.string.contractor_successfully_deleted);
        // The success message comes in a later dialog, so each try reads the latest dialog again
        // until it shows that text.
        assertTrue("the user is told", SignedIn.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() && AppUnderTest.texts(dialog.getWindow().getDecorView()).contains(deleted);
        }));
    }
}
