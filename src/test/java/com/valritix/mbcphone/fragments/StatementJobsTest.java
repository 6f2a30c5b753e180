/*
 * Drives the account's statement, analytics, export and mailing subscription screens, and the home
 * screen's search, end to end under Robolectric. Before each test the server gets the search box
 * enabled in its ui settings and the app is signed in. Each test then seeds the server's areas
 * (operations, transfers, documents, dictionaries, distributions) and works the screens with
 * clicks, synthetic touches and looper idling. It asserts on the visible text and on the requests
 * and records the server holds afterwards. Helpers tap rows, open the main screen for an account
 * id, type searches, open sheets, collect form fields and read bar heights; tap and openMainScreen
 * are static so other test classes use them too.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.DictionaryItemFormActivity;
import com.valritix.mbcphone.activities.ExportActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.activities.StatementDistributionFormActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.StatementDocBottomFragment;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.PeriodFieldView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.CurTransferArea;
import bankserver.DictionaryArea;
import bankserver.DistributionArea;
import bankserver.DocumentsArea;
import bankserver.ExportArea;
import bankserver.Request;
import bankserver.StartArea;
import bankserver.StatementArea;

/** The statement screens of the account menu, and the search, from a signed-in app against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class StatementJobsTest {

    /**
     * This account number is seeded into every operation and subscription. openMainScreen looks it
     * up among the loaded accounts to get the id the app assigned.
     */
    private static final String ACCOUNT = "40702810900000000001";

    /**
     * Set in signIn and stopped in stopServer. Tests seed its areas before opening screens and
     * read its received requests and stored records afterwards.
     */
    private BankServer server;

    /** The bank offers the home screen's search box. */
    @Before
    public void signIn() throws Exception {
        // The setup lambda runs before sign-in, so the ui setting is in place when the app first
        // receives its start settings.
        server = SignedIn.start(bank -> bank.area(StartArea.class).settings.put("ui", Map.of("mainPage_elasticSearch", "1")));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Opens the main screen the sign-in starts, which loads the customers and their accounts, and
     * returns the id the app gave the account with that number.
     */
    /** Taps the row of the list showing this text, as a finger does (the list takes touches, not clicks). */
    static void tap(View row, String text) throws InterruptedException {
        // The first view whose text matches is taken, so an ambiguous text taps whichever match is
        // found first. No match at all makes get(0) throw IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The touch point is the match's window position minus the row's window position, which
        // gives coordinates local to the row, plus 5 px to land inside the match. For example, a
        // match at window (40, 300) in a list at (0, 200) is touched at (45, 105).
        int[] at = new int[2];
        int[] list = new int[2];
        found.get(0).getLocationInWindow(at);
        row.getLocationInWindow(list);
        long now = SystemClock.uptimeMillis();
        // The down and the up share one downTime, so the view treats them as one gesture, with the
        // up 50 ms later as a short press.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] - list[0] + 5, at[1] - list[1] + 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] - list[0] + 5, at[1] - list[1] + 5, 0));
        AppUnderTest.settle();
    }

    /**
     * The javadoc above tap describes this method. It builds MainScreenActivity directly, skips
     * the control-question offer, then waits until the client profile held by MBSClient lists an
     * account with this number, and returns that account's id.
     */
    static int openMainScreen(String accountNumber) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, intent).setup().get();
        // The user has no control question yet: the main screen offers one, and the user skips it.
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        // The one-element array carries the lambda's find out of it. The loop keeps the last
        // matching account if the profile lists the number twice.
        Account[] account = new Account[1];
        // The profile's accounts are reread on every check, because they arrive only after the
        // main screen starts loading them.
        assertTrue("the accounts are loaded", SignedIn.await(() -> {
            for (Account a : MBSClient.getInstance().getForegroundState().getClientProfile().getAccounts()) {
                if (accountNumber.equals(a.getAccountNumber())) {
                    account[0] = a;
                }
            }
            return account[0] != null;
        }));
        return account[0].getId();
    }

    /**
     * The account menu's statement lists the operations, with the period's money in as "+"
     * and money out as "-" above them; an operation opens its details.
     */
    @Test
    public void theStatementShowsTheAccountsOperations() throws Exception {
        // Two operations two days apart, 1500 in and 700 out, make the totals row read +1 500.00
        // and -700.00, with a space between the thousands as the app formats them.
        long now = System.currentTimeMillis();
        // 2 * 24 * 3600 is 172 800 and fits in an int. The last factor, 1000L, makes the product
        // the long 172 800 000 ms, which is two days.
        server.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT,
                now - 2 * 24 * 3600 * 1000L, true, 1500, "Beta LLC", "40702810900000000077", "For goods"));
        server.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT,
                now, false, 700, "Gamma JSC", "40702810900000000088", "Rent"));
        MainScreenActivity main = HomeJobsTest.home();
        // HomeJobsTest.openMenu with index 1 returns the menu view in which item_statement is
        // tapped. HomeJobsTest.next then builds the activity the home screen started.
        HomeJobsTest.openMenu(main, 1).findViewById(R.id.item_statement).performClick();
        BaseUnrecoverableActivity screen = HomeJobsTest.next(main);

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("For goods")));
        // The recycler's first child is the totals header that sits above the operations.
        String totals = AppUnderTest.texts(((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0));
        assertTrue(totals, totals.contains("+1 500.00") && totals.contains("-700.00"));
        assertTrue("the row names the counterparty", AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Beta LLC"));
        // The loop keeps the last statementdocsbyday request, so the check applies to the most
        // recent one. If none arrived, asked stays null and element() throws NullPointerException.
        Request asked = null;
        for (Request request : server.received) {
            asked = request.is("dictionary", "statementdocsbyday", "all") ? request : asked;
        }
        // The request's a element carries the account number in its own a attribute.
        assertEquals(ACCOUNT, asked.element("a").getAttribute("a"));

        // The user taps the operation, and its details open.
        tap(screen.findViewById(R.id.recyclerView), "For goods");
        // The operation's details show as a StatementDocBottomFragment, found by its tag.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(StatementDocBottomFragment.TAG);
        String details = AppUnderTest.texts(sheet.getDialog().getWindow().getDecorView());
        assertTrue(details, details.contains("Beta LLC") && details.contains("+1 500.00"));

        // Its receipt in the format picked (PDF): the bank's print form of that line, offered to share.
        sheet.getDialog().findViewById(R.id.item_action_three).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actions_container)).getChildAt(0).performClick();
        // SbpTest.shared gives the file the screen shared. The bytes are read as US-ASCII because
        // only the %PDF header and PDF string literals in parentheses are checked. The amount
        // appears there as the raw 1500.0, not the displayed 1 500.00.
        String receipt = new String(Files.readAllBytes(SbpTest.shared(screen).toPath()), "US-ASCII");
        assertTrue(receipt, receipt.startsWith("%PDF") && receipt.contains("(Counterparty: Beta LLC)")
                && receipt.contains("(Amount: 1500.0)"));
    }

    @Test
    public void theMailingScreenListsTheAccountsSubscriptions() throws Exception {
        server.area(DistributionArea.class).distributions.add(mailing("SD7", "books@alpha.example"));
        int account = openMainScreen(ACCOUNT);

        // The licence flags that openMailings sets are left unset here, and the subscription is
        // still expected to be listed.
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.STATEMENT_DISTRIBUTION, account);

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("books@alpha.example")));
    }

    /**
     * The home screen's search box finds the bank's counterparties and templates, a few of
     * each kind; "show all" lists every template found. A text nothing holds is told as found nowhere.
     */
    @Test
    public void theSearchListsTheCounterpartiesAndTemplatesThatHoldTheText() throws Exception {
        DictionaryArea.Corresp beta = new DictionaryArea.Corresp();
        beta.id = "C9";
        beta.name = "Beta LLC";
        beta.account = "40702810900000000077";
        server.area(DictionaryArea.class).corresps.put(beta.id, beta);
        // Three of the four template names contain beta. The full list behind show all should
        // therefore hold those three and never Taxes.
        for (String name : new String[]{"Rent to Beta", "Beta deposit", "Taxes", "Beta loan"}) {
            DocumentsArea.Template template = new DocumentsArea.Template();
            // Each id comes from the map's size before its put, giving T0, T1, T2 and T3.
            template.id = "T" + server.area(DocumentsArea.class).templates.size();
            template.type = "PaymentOrder";
            template.name = name;
            server.area(DocumentsArea.class).templates.put(template.id, template);
        }
        BaseUnrecoverableActivity screen = search("omega");
        SwipeRefreshLayout spinner = screen.findViewById(R.id.swipeContainer);
        // The wait needs three things at once: the server received an elastic search whose p
        // element's a attribute is omega, the refresh spinner has stopped, and the empty_string
        // text is showing.
        assertTrue("a text nothing holds is told as found nowhere", SignedIn.await(() -> server.received.stream()
                .anyMatch(r -> r.is("search", "elastic", "common") && "omega".equals(r.element("p").getAttribute("a")))
                && !spinner.isRefreshing()
                && AppUnderTest.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.empty_string))));
        // Typing beta into the same screen starts a second search, replacing the first text.
        type(screen, "beta");

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(screen.getWindow().getDecorView());
            return texts.contains("Beta LLC") && texts.contains("Rent to Beta");
        }));
        ArrayList<View> header = new ArrayList<>();
        // The templates group is found by its header title, and its show all button sits in the
        // header's parent.
        screen.findViewById(R.id.data).findViewsWithText(header, screen.getString(R.string.search_group_template), View.FIND_VIEWS_WITH_TEXT);
        View showAll = ((View) header.get(0).getParent()).findViewById(R.id.show_all_btn);
        assertEquals("more templates than shown", View.VISIBLE, showAll.getVisibility());
        // The last elastic request received must carry beta, the text typed second. As before, no
        // such request leaves asked null.
        Request asked = null;
        for (Request request : server.received) {
            asked = request.is("search", "elastic", "common") ? request : asked;
        }
        assertEquals("beta", asked.element("p").getAttribute("a"));

        showAll.performClick();
        // show all starts a BaseUnrecoverableActivity, which is built here from the recorded
        // intent.
        BaseUnrecoverableActivity details = Robolectric.buildActivity(BaseUnrecoverableActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(AppUnderTest.texts(details.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(details.getWindow().getDecorView());
            // Taxes must be absent, so the full list holds only the matching templates.
            return texts.contains("Rent to Beta") && texts.contains("Beta deposit") && texts.contains("Beta loan")
                    && !texts.contains("Taxes");
        }));
    }

    /** The search page, opened from the home screen's search box, the text typed. */
    private static BaseUnrecoverableActivity search(String text) throws InterruptedException {
        MainScreenActivity main = HomeJobsTest.home();
        ArrayList<View> box = new ArrayList<>();
        assertTrue(SignedIn.await(() -> {
            // The search box is found by its hint text inside data_layout, and its parent is the
            // view that takes the click. The lookup runs inside the wait, appending to box, until
            // a match exists.
            main.findViewById(R.id.data_layout).findViewsWithText(box, main.getString(R.string.search_hint), View.FIND_VIEWS_WITH_TEXT);
            return !box.isEmpty();
        }));
        ((View) box.get(0).getParent()).performClick();
        BaseUnrecoverableActivity screen = HomeJobsTest.next(main);
        type(screen, text);
        return screen;
    }

    /** The user types, and pauses as long as the search waits before it asks. */
    private static void type(BaseUnrecoverableActivity screen, String text) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(text, false);
        // setQuery with submit false only changes the text. idleFor then advances the main looper
        // by 250 ms of simulated time, running every task due by then, including a delayed search
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The sheet a tap on the search's row of this text opened, once it shows that text. */
    private static Dialog sheet(BaseUnrecoverableActivity screen, String row, String text) throws InterruptedException {
        tap(screen.findViewById(R.id.data), row);
        Dialog[] shown = new Dialog[1];
        // Any DialogFragment among the screen's fragments counts once its dialog is showing and
        // holds the text. anyMatch stops at the first match, so shown keeps exactly that dialog.
        assertTrue(text, SignedIn.await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof DialogFragment && (shown[0] = ((DialogFragment) f).getDialog()) != null && shown[0].isShowing()
                        && AppUnderTest.texts(shown[0].getWindow().getDecorView()).contains(text))));
        return shown[0];
    }

    /**
     * One text finds the other kinds the bank keeps, each under its title, and a tap opens
     * each as the app does: a statement operation's, a currency transfer's and an invoice's sheet, a
     * letter's form, and a goods item's sheet, whose Edit opens the item's form and whose Delete,
     * confirmed, deletes it at the bank.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theSearchFindsTheOtherKindsAndOpensEach() throws Exception {
        // Every record seeded below holds delta, one of each kind the search shows under its own
        // group title. The tall h2000dp screen gives the results room for every group.
        long now = System.currentTimeMillis();
        server.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT, now, true, 1500, "Beta LLC",
                "40702810900000000077", "Delta supplies"));
        // A currency transfer of 700 EUR, which the results are expected to show as 700.00 EUR.
        server.area(CurTransferArea.class).transfers.add(new CurTransferArea.Transfer("601", now, "40702840900000000002", 700, "EUR", "Delta GmbH"));
        // Each row gives the id, the document type, the field holding the searched text, and that
        // field's value. Both documents get number 12, which the invoice's sheet shows as No. 12.
        for (String[] kept : new String[][]{{"701", "OutgoingInvoice", "PayerName", "Delta Trading LLC"},
                {"702", "FreeDocFromBank", "Title", "Delta tariffs"}}) {
            DocumentsArea.Doc doc = new DocumentsArea.Doc();
            doc.id = kept[0];
            doc.type = kept[1];
            doc.status = DocumentsArea.SENT;
            doc.fields.put("DocumentNumber", "12");
            doc.fields.put("DocumentDate", String.valueOf(now));
            doc.fields.put(kept[2], kept[3]);
            server.area(DocumentsArea.class).documents.put(doc.id, doc);
        }
        // The goods ids follow the array index, so Delta pens is G1, the item deleted at the end.
        String[] names = {"Delta paper", "Delta pens", "Delta ink"};
        for (int i = 0; i < names.length; i++) {
            DictionaryArea.GoodsItem goods = new DictionaryArea.GoodsItem();
            goods.id = "G" + i;
            goods.customer = "C1";
            goods.name = names[i];
            goods.price = "250";
            server.area(DictionaryArea.class).goods.put(goods.id, goods);
        }
        BaseUnrecoverableActivity screen = search("delta");
        // The wait is on a goods item and the bank letter. The group titles and the transfer
        // amount are then checked without waiting.
        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(screen.getWindow().getDecorView());
            return texts.contains("Delta paper") && texts.contains("Delta tariffs");
        }));
        String found = AppUnderTest.texts(screen.findViewById(R.id.data));
        assertTrue(found, found.contains("700.00 EUR"));
        // The title strings expected are those of statement operations, currency transfers,
        // invoices, bank letters and goods.
        for (int title : new int[]{R.string.search_group_statement_doc, R.string.cur_transfers, R.string.search_group_bill,
                R.string.search_group_free_doc_from_bank, R.string.search_group_goods}) {
            assertTrue(found, found.contains(screen.getString(title)));
        }

        // Each sheet is dismissed before the next row is tapped. The text awaited differs by kind:
        // the amount for the operation, the counterparty for the transfer and the number for the
        // invoice.
        sheet(screen, "Delta supplies", "+1 500.00").dismiss();
        sheet(screen, "Delta GmbH", "Delta GmbH").dismiss();
        sheet(screen, "Delta Trading LLC", "No. 12").dismiss();
        // The bank letter opens a form activity rather than a sheet, so the form is built from the
        // recorded intent.
        tap(screen.findViewById(R.id.data), "Delta tariffs");
        FreeDocumentFormActivity letter = Robolectric.buildActivity(FreeDocumentFormActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(AppUnderTest.texts(letter.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(letter.getWindow().getDecorView()).contains("Delta tariffs")));

        // isShown is true only when the button and all its ancestors are visible. Edit should
        // start DictionaryItemFormActivity for the item.
        View edit = sheet(screen, "Delta pens", "Delta pens").findViewById(R.id.item_action_edit);
        assertTrue(edit.isShown());
        edit.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(DictionaryItemFormActivity.class.getName(), opened.getComponent().getClassName());
        DictionaryItemFormActivity form = Robolectric.buildActivity(DictionaryItemFormActivity.class, opened).setup().get();
        assertTrue(AppUnderTest.texts(form.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(form.getWindow().getDecorView()).contains("Delta pens")));
        // The goods sheet is opened a second time from the results, this time for Delete.
        View delete = sheet(screen, "Delta pens", "Delta pens").findViewById(R.id.item_action_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        AppUnderTest.settle();
        // Delete asks for confirmation in an AlertDialog, and its positive button confirms.
        View yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(yes.isShown());
        yes.performClick();
        // G1 is Delta pens, and the server's goods map loses that key once the delete request
        // arrives.
        assertTrue("the bank deletes the item", SignedIn.await(() -> !server.area(DictionaryArea.class).goods.containsKey("G1")));
    }

    /**
     * The account's analytics show the turnovers, by month for a period over 31 days the
     * user picks, and the inflows by counterparty.
     */
    @Test
    public void theAnalyticsShowTheInflowsByCounterparty() throws Exception {
        long now = System.currentTimeMillis();
        StatementArea operations = server.area(StatementArea.class);
        // Two operations today (1500 in, 700 out) and two 62 days back (1000 and 250 in, both from
        // Beta LLC). A period covering both spans more than 31 days, so it is shown by month.
        operations.operations.add(new StatementArea.Operation(ACCOUNT, now, true, 1500, "Beta LLC", "40702810900000000077", "For goods"));
        operations.operations.add(new StatementArea.Operation(ACCOUNT, now, false, 700, "Gamma JSC", "40702810900000000088", "Rent"));
        // 62 * 24 * 3600 is 5 356 800 and fits in an int. Multiplying by 1000L gives the long 5
        // 356 800 000 ms; without the L, the int product would overflow.
        operations.operations.add(new StatementArea.Operation(ACCOUNT, now - 62 * 24 * 3600 * 1000L, true, 1000, "Beta LLC", "40702810900000000077", "Goods"));
        operations.operations.add(new StatementArea.Operation(ACCOUNT, now - 62 * 24 * 3600 * 1000L, true, 250, "Beta LLC", "40702810900000000077", "Goods"));

        // fromMenu opens the given menu item for the account. The first wait is for today's
        // outgoing -700.00.
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu(ACCOUNT, R.id.item_analytics);
        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("-700.00")));

        // The filter's own period: "Period", its start picked three months back, then applied.
        shadowOf(screen).clickMenuItem(R.id.main_action);
        // The filter's period field is the first PeriodFieldView in the screen. Its period tab is
        // selected before the start date is picked.
        PeriodFieldView period = (PeriodFieldView) PaymentOrderTest.find(screen.getWindow().getDecorView(), PeriodFieldView.class::isInstance);
        PaymentOrderTest.find(period, screen.getString(R.string.select_date_period_tab)).performClick();
        period.getStartDateEditText().performClick();
        AppUnderTest.settle();
        // The date picker is shown by a DialogFragment tagged DatePickerFragmentTag.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("DatePickerFragmentTag")).getDialog();
        // A start three months back puts the 62-day-old operations inside the period.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -3);
        picker.getDatePicker().updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppUnderTest.settle();
        // A second click on main_action applies the filter. bars sorts the non-zero heights: 1000
        // + 250 = 1250 two months back, and 1500 in and 700 out this month, giving 700, 1250,
        // 1500.
        shadowOf(screen).clickMenuItem(R.id.main_action);
        // A bar a month: the month two months back has its money in summed, this month its money in and out.
        assertTrue(SignedIn.await(() -> bars((BarChart) PaymentOrderTest.find(screen.getWindow().getDecorView(), BarChart.class::isInstance))
                .equals(List.of(700f, 1250f, 1500f))));
        // The second tab lists inflows by counterparty. Gamma JSC only has money out, so it must
        // not appear there.
        TabLayout tabs = screen.findViewById(R.id.tabs);
        tabs.selectTab(tabs.getTabAt(1));

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Beta LLC")));
        // This is read without waiting, right after Beta LLC has shown in the same tab.
        assertTrue(!AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Gamma JSC"));
    }

    /** The analytics chart's axis reaches above its tallest bar: a day's 1 234.00 in gets an axis of 1 300, not 1 200. */
    @Test
    public void theAnalyticsAxisHoldsTheTallestBar() throws Exception {
        // One inflow of 1234 today makes a single bar.
        server.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT, System.currentTimeMillis(), true, 1234, "Beta LLC", "40702810900000000077", "For goods"));

        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu(ACCOUNT, R.id.item_analytics);
        assertTrue(SignedIn.await(() -> bars((BarChart) PaymentOrderTest.find(screen.getWindow().getDecorView(), BarChart.class::isInstance))
                .equals(List.of(1234f))));
        BarChart chart = (BarChart) PaymentOrderTest.find(screen.getWindow().getDecorView(), BarChart.class::isInstance);
        // The 0.5 tolerance absorbs float rounding while still failing on 1200 or 1400.
        assertEquals(1300f, chart.getAxisLeft().getAxisMaximum(0f), 0.5f);
    }

    /** The statement's export sends it to the e-mail address the user gives. */
    @Test
    public void theStatementIsSentToTheEmailGiven() throws Exception {
        server.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT,
                System.currentTimeMillis(), true, 1500, "Beta LLC", "40702810900000000077", "For goods"));
        int account = openMainScreen(ACCOUNT);
        BaseUnrecoverableActivity statement = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.STATEMENT, account);
        // The export is started only once the actions button is enabled and the operation is
        // listed.
        assertTrue(SignedIn.await(() -> statement.findViewById(R.id.actionsButton).isEnabled()
                && AppUnderTest.texts(statement.getWindow().getDecorView()).contains("For goods")));

        statement.findViewById(R.id.actionsButton).performClick();
        Intent started = shadowOf(statement).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), started.getComponent().getClassName());
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, started).setup().get();
        ((TextView) export.findViewById(R.id.exportEmail)).setText("books@alpha.example");
        ((CompoundButton) export.findViewById(R.id.exportXLS)).setChecked(true);
        // Export asks for confirmation in an AlertDialog. After its positive button, the latest
        // dialog should carry the success text.
        export.findViewById(R.id.export_button).performClick();
        AppUnderTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the user is told it is sent", SignedIn.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(export.getString(R.string.statement_export_success))));
        // get(0) takes the first export the server recorded. Its formats holds xls for the checked
        // XLS box, and its text holds the statement's content.
        ExportArea.Export sent = server.area(ExportArea.class).sent.get(0);
        assertEquals("books@alpha.example", sent.email);
        assertEquals("xls", sent.formats);
        assertTrue(sent.text, sent.text.contains("Beta LLC"));
    }

    /** A new mailing subscription is saved with the e-mail, period and format the user chose. */
    @Test
    public void aNewMailingIsSavedWithWhatTheUserChose() throws Exception {
        // With false, openMailings waits for the empty notice, since no subscription is seeded.
        BaseUnrecoverableActivity screen = openMailings(false);

        screen.findViewById(R.id.actionsButton).performClick();
        // The actions button starts the form for a result with ActionID NEW.
        StatementDistributionFormActivity form = openedForm(screen, "NEW");
        // Saving with nothing filled in is refused first. The error dialog is then closed and the
        // looper idled a second before the fields are filled.
        form.findViewById(R.id.save_button).performClick();
        AppUnderTest.settle();
        assertTrue("an empty e-mail is refused", AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(form.getString(R.string.statement_distribution_empty_email)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // fields collects the BaseFieldView instances in tree order: index 0 is the e-mail, 1 the
        // period and 3 the format. Index 2 is left as it is.
        List<View> fields = new ArrayList<>();
        fields(form.getWindow().getDecorView(), fields);
        ((TextView) fields.get(0).findViewById(R.id.fieldValue)).setText("books@alpha.example");
        choose(form, fields.get(1), form.getString(R.string.label_distribution_per_month));
        choose(form, fields.get(3), form.getString(R.string.PDF));
        form.findViewById(R.id.save_button).performClick();

        assertTrue("the user is told it is added", SignedIn.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(form.getString(R.string.add_statement_distribution_done))));
        assertEquals(1, server.area(DistributionArea.class).distributions.size());
        Map<String, String> saved = server.area(DistributionArea.class).distributions.get(0);
        assertEquals("books@alpha.example", saved.get("ExportEmail"));
        assertEquals(ACCOUNT, saved.get("Account"));
        // The server holds codes: the per-month choice is ExportPeriodCode 2 and PDF is
        // ExportFormatCode 2. mailing() seeds 1 for both, for contrast.
        assertEquals("2", saved.get("ExportPeriodCode"));
        assertEquals("2", saved.get("ExportFormatCode"));
    }

    /** A subscription the user opens and changes is saved under its own id. */
    @Test
    public void aChangedMailingIsSavedInPlaceOfTheOldOne() throws Exception {
        server.area(DistributionArea.class).distributions.add(mailing("SD7", "books@alpha.example"));
        BaseUnrecoverableActivity screen = openMailings(true);

        screen.findViewById(R.id.distribution_item_layout).performClick();
        // A tap on the listed row opens the form with ActionID EDIT.
        StatementDistributionFormActivity form = openedForm(screen, "EDIT");
        List<View> fields = new ArrayList<>();
        fields(form.getWindow().getDecorView(), fields);
        ((TextView) fields.get(0).findViewById(R.id.fieldValue)).setText("accounts@alpha.example");
        form.findViewById(R.id.save_button).performClick();

        assertTrue("the user is told it is changed", SignedIn.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(form.getString(R.string.edit_statement_distribution_done))));
        // A single record, still with BankRecordID SD7 but with the new e-mail, shows that the
        // save replaced the old record instead of adding one.
        List<Map<String, String>> saved = server.area(DistributionArea.class).distributions;
        assertEquals(1, saved.size());
        assertEquals("SD7", saved.get(0).get("BankRecordID"));
        assertEquals("accounts@alpha.example", saved.get(0).get("ExportEmail"));
    }

    /** A subscription swiped aside and deleted is gone from the bank and the list. */
    @Test
    public void aDeletedMailingLeavesTheList() throws Exception {
        server.area(DistributionArea.class).distributions.add(mailing("SD7", "books@alpha.example"));
        BaseUnrecoverableActivity screen = openMailings(true);

        // The user swipes the row to the left, which shows its delete button.
        RecyclerView list = screen.findViewById(R.id.statement_distributions_list).findViewById(R.id.recyclerView);
        // The swipe runs at half the first row's height, so every event stays on that row.
        float y = list.getChildAt(0).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The swipe starts 10 px inside the right edge and steps 40 px left while x stays above 0.
        // For a 480 px list, x runs 470, 430, and so on down to 30, which is twelve moves.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 10; x > 0; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up lands at x 0, and all the events share the downTime now, making one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 0, y, 0));
        // idleFor runs the looper through a simulated second before the delete button's visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_distribution_btn).getVisibility());
        screen.findViewById(R.id.delete_distribution_btn).performClick();
        AppUnderTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The empty notice showing means the list emptied once the bank accepted the delete.
        assertTrue(SignedIn.await(() -> screen.findViewById(R.id.statement_empty).getVisibility() == View.VISIBLE));
        assertTrue(server.area(DistributionArea.class).distributions.isEmpty());
    }

    /**
     * Builds a subscription record as the server holds it: field names mapped to strings, customer
     * C1, and period and format codes 1. LinkedHashMap keeps the keys in insertion order.
     */
    private static Map<String, String> mailing(String id, String email) {
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("BankRecordID", id);
        saved.put("CustomerBankRecordID", "C1");
        saved.put("Account", ACCOUNT);
        saved.put("ExportEmail", email);
        saved.put("ExportPeriodCode", "1");
        saved.put("ExportFormatCode", "1");
        return saved;
    }

    /**
     * The account menu's mailing screen, once it lists what the bank holds, for a customer whose
     * licence is paid (the bank's licence gate allows changes only then).
     */
    private BaseUnrecoverableActivity openMailings(boolean listed) throws Exception {
        // The first customer the server holds gets both licence flags set to 1 before
        // openMainScreen loads the profile, so the app sees them from the start.
        AccountsArea.Customer customer = server.area(AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.STATEMENT_DISTRIBUTION,
                openMainScreen(ACCOUNT));
        // listed picks which view to wait for: the subscription row when one is seeded, or the
        // empty notice otherwise. findViewById can return null until that view exists, hence the
        // null check.
        assertTrue(SignedIn.await(() -> screen.findViewById(listed ? R.id.distribution_item_layout : R.id.statement_empty) != null
                && screen.findViewById(listed ? R.id.distribution_item_layout : R.id.statement_empty).getVisibility() == View.VISIBLE));
        return screen;
    }

    /** The heights of the chart's bars that are not empty, lowest first. */
    private static List<Float> bars(BarChart chart) {
        // Zero heights are skipped, so empty periods do not count. The null checks let the lambda
        // run before the chart has data, in which case it returns an empty list.
        List<Float> heights = new ArrayList<>();
        for (int j = 0; chart != null && chart.getData() != null && j < chart.getData().getDataSetCount(); j++) {
            for (int i = 0; i < chart.getData().getDataSetByIndex(j).getEntryCount(); i++) {
                float y = chart.getData().getDataSetByIndex(j).getEntryForIndex(i).getY();
                if (y != 0) {
                    heights.add(y);
                }
            }
        }
        // sort(null) uses natural order, so the result does not depend on dataset or entry order.
        // For example, 1500, 700, 1250 becomes 700, 1250, 1500.
        heights.sort(null);
        return heights;
    }

    /** The mailing form the screen started, for the action given. */
    private static StatementDistributionFormActivity openedForm(BaseUnrecoverableActivity screen, String action) {
        // The form is started for a result, so its intent comes from
        // getNextStartedActivityForResult, not getNextStartedActivity.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(StatementDistributionFormActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getStringExtra("ActionID"));
        return Robolectric.buildActivity(StatementDistributionFormActivity.class, started).setup().get();
    }

    /** The form's field views, in order. */
    private static void fields(View view, List<View> out) {
        // The search is depth-first with each view before its children, so the list follows layout
        // order. Even a matching BaseFieldView still has its children searched.
        if (view instanceof BaseFieldView) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Opens the field's dictionary and taps the row with the text. */
    private static void choose(StatementDistributionFormActivity form, View field, String text) throws Exception {
        // Tapping the field's value opens a dictionary dialog tagged DictionaryDialog. The row
        // clicked is the parent of the first view there with the text.
        field.findViewById(R.id.fieldValue).performClick();
        AppUnderTest.settle();
        ArrayList<View> rows = new ArrayList<>();
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("DictionaryDialog")).getDialog().getWindow()
                .getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        AppUnderTest.settle();
    }
}
