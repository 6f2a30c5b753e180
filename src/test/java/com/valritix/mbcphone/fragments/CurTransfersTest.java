/*
 * Opens a currency account's transfers from its menu on the home screen and tests listing, signing
 * from the sheet, and filtering. The static helpers are reused by other tests such as CurDealTest.
 * openTransfers clicks the menu item and waits for the list to contain a given text. firstTransfer
 * taps a row and waits for the preview bottom sheet to draw. tap sends a synthetic touch. Each
 * test seeds transfers into CurTransferArea before opening the screen, because the screen asks the
 * server for them when it opens.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import bankserver.BankServer;
import bankserver.CurTransferArea;
import bankserver.DocumentsArea;

/** The currency transfers of a currency account, from the account menu, signed in on the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class CurTransfersTest {

    /**
     * The account that openTransfers always opens; transfers must be created on it to be listed.
     */
    static final String ACCOUNT = "40702840900000000002";

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Taps the list's row at that position, as a finger does. */
    static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row must already be on screen or this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, which matches the coordinates that
        // dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events share the same down time and point and are 50 ms apart, which the
        // list reads as a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work queued on the main looper, so the click handlers the touch posted have run
        // before the caller looks for the sheet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the account's transfers from the item its menu shows for them and returns the screen once it shows this text. */
    static BaseUnrecoverableActivity openTransfers(BankServer server, String shown) throws Exception {
        MainScreenActivity main = HomeJobsTest.home();
        TextView item = HomeJobsTest.openMenu(main, HomeJobsTest.accountId(ACCOUNT)).findViewById(R.id.item_payments);
        assertTrue(item.isShown());
        assertEquals(main.getString(R.string.transfers), item.getText().toString());
        item.performClick();
        BaseUnrecoverableActivity screen = HomeJobsTest.next(main);
        // Waits until the server has received a CurTransfer request, which shows the screen
        // actually fetched from the bank.
        assertTrue("the transfers are asked for", AppUnderTest.await(server, "CurTransfer"));
        // The content id is taken from a library R class; ids with the same name share one merged
        // value in the app.
        View content = screen.findViewById(androidx.biometric.R.id.content);
        // The failure message is the screen's current text, so a timed-out wait shows what was
        // drawn.
        assertTrue(AppUnderTest.texts(content), SignedIn.await(() -> AppUnderTest.texts(content).contains(shown)));
        return screen;
    }

    /** Opens the account's transfers, waits for the first, taps it and returns its view once drawn. */
    static View openFirstTransfer(BankServer server, String shown) throws Exception {
        return firstTransfer(openTransfers(server, shown));
    }

    /** Taps the transfers screen's first transfer and returns its view once drawn. */
    static View firstTransfer(BaseUnrecoverableActivity screen) throws Exception {
        // Adapter position 1 is the row these tests treat as the first transfer.
        tap(screen.findViewById(androidx.biometric.R.id.content).findViewById(R.id.recyclerView), 1);
        // If no sheet with this tag is shown, sheet is null and the wait below throws.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(PreviewBottomFragment.TAG);
        // The sheet's view can exist before the transfer is bound, so the wait also requires the
        // receiverName view.
        assertTrue("the transfer is drawn", SignedIn.await(() -> sheet.getView() != null
                && sheet.getView().findViewById(R.id.receiverName) != null));
        return sheet.getView();
    }

    @Test
    public void theAccountsTransfersAreListedAndOneOpensWithItsDeals() throws Exception {
        CurTransferArea.Transfer transfer = new CurTransferArea.Transfer("501", System.currentTimeMillis(),
                ACCOUNT, 1500, "USD", "ACME TRADING LTD");
        transfer.fields.put("BenefBankName", "FIRST HARBOUR BANK");
        transfer.deals.add(new CurTransferArea.Deal("D-77", "Import contract 77"));
        server.area(CurTransferArea.class).transfers.add(transfer);

        View view = openFirstTransfer(server, "ACME TRADING LTD");

        String shown = AppUnderTest.texts(view);
        assertTrue(shown, shown.contains("FIRST HARBOUR BANK"));
        // The deal label comes from deal_number_template formatted with 1, since the transfer's
        // only deal is number 1.
        assertTrue(shown, shown.contains(view.getContext().getString(R.string.deal_number_template, 1)));
    }

    /** A saved transfer is signed with the SMS code and sent from its sheet; the bank keeps it sent. */
    @Test
    public void aSavedTransferIsSignedAndSentFromItsSheet() throws Exception {
        CurTransferArea.Transfer transfer = transfer("501", "ACME TRADING LTD", DocumentsArea.SAVED);
        BaseUnrecoverableActivity screen = openTransfers(server, "ACME TRADING LTD");
        View sheet = firstTransfer(screen);

        // The clock is moved ahead before the click, as it is before every action click in these
        // tests.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaymentOrderTest.find(sheet, "Sign and send").performClick();
        ActionFormActivity flow = Robolectric.buildActivity(ActionFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        DocumentsArea bank = server.area(DocumentsArea.class);
        // A non-empty outbox means the bank has sent the SMS code, and its first entry is the code
        // typed below.
        assertTrue("the code screen opens", SignedIn.await(() -> !bank.outbox.isEmpty() && flow.findViewById(R.id.code) != null));
        ((TextView) flow.findViewById(R.id.code)).setText(bank.outbox.get(0));
        // Polls the same Transfer instance the bank holds, which the bank updates in place.
        assertTrue(SignedIn.await(() -> transfer.status == DocumentsArea.SENT));
    }

    /**
     * The filter panel's category picks from its list and shows in the panel and among the
     * list's filters, and narrows the list; a category's status (in process: accepted, partially
     * signed) narrows it further.
     */
    @Test
    public void theFilterNarrowsTheTransfersByCategoryAndStatus() throws Exception {
        // The later checks expect the completed category to leave only 501, In process with
        // Accepted to leave only 502, and Partially signed to leave only 503.
        transfer("501", "ACME TRADING LTD", 43);
        transfer("502", "BETA IMPORT", 8);
        transfer("503", "GAMMA EXPORT", 42);
        BaseUnrecoverableActivity screen = openTransfers(server, "ACME TRADING LTD");
        View root = screen.getWindow().getDecorView();
        String completed = screen.getString(R.string.DocumentsCategoryName_COMPLETE);

        // main_action is clicked before each pick to open the filter panel and after it to close
        // the panel and apply the filter.
        shadowOf(screen).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick(screen, "Category", completed);
        // The panel shows a picked value as "value [label]".
        assertTrue(AppUnderTest.texts(root), AppUnderTest.texts(root).contains(completed + " [" + screen.getString(R.string.category) + "]"));
        shadowOf(screen).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> shows(root, "ACME TRADING LTD", "BETA IMPORT", "GAMMA EXPORT")));
        SettingsTest.tap(root, screen.getString(R.string.show_all));
        // Once all filters are shown, the list shows the category with "[null]" in place of a
        // label.
        assertTrue(AppUnderTest.texts(root), AppUnderTest.texts(root).contains(completed + " [null]"));

        shadowOf(screen).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick(screen, "Category", screen.getString(R.string.DocumentsCategoryName_IN_PROCESS));
        // The status can only be picked once the In process category is set.
        MyDocumentsTest.pick(screen, "Status", "Accepted");
        shadowOf(screen).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> shows(root, "BETA IMPORT", "ACME TRADING LTD", "GAMMA EXPORT")));
        // Reopening the panel keeps the category, so only the status changes.
        shadowOf(screen).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick(screen, "Status", "Partially signed");
        shadowOf(screen).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> shows(root, "GAMMA EXPORT", "ACME TRADING LTD", "BETA IMPORT")));
    }

    /** The bank's transfer of that id to that beneficiary from the account, in that status. */
    private CurTransferArea.Transfer transfer(String id, String beneficiary, int status) {
        CurTransferArea.Transfer transfer = new CurTransferArea.Transfer(id, System.currentTimeMillis(), ACCOUNT, 1500, "USD", beneficiary);
        transfer.status = status;
        server.area(CurTransferArea.class).transfers.add(transfer);
        return transfer;
    }

    /** Whether the screen shows the first text and none of the others. */
    private static boolean shows(View root, String shown, String... left) {
        String texts = AppUnderTest.texts(root);
        for (String text : left) {
            if (texts.contains(text)) {
                return false;
            }
        }
        return texts.contains(shown);
    }
}
