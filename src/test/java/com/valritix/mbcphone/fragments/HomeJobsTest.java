package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.AccountBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.CustomerSelectBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;

import app.account.AmountTextFormatter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.Request;
import bankserver.StartArea;

/**
 * The home screen after sign-in on the stand-in bank: the banners and must-read notices the bank puts in
 * front of it, and the menu that an account card opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String ACCOUNT = "40702810900000000001";

    private BankServer server;
    private AccountsArea bank;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
        bank = server.area(AccountsArea.class);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The home screen after sign-in, started as the sign-in starts it (empty extras), the control question offer skipped. */
    static MainScreenActivity home() throws InterruptedException {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class).putExtras(new Bundle())).setup().get();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        return main;
    }

    /** The home screen once the customers and their accounts are loaded. */
    static MainScreenActivity homeWithAccounts() throws InterruptedException {
        MainScreenActivity main = home();
        assertTrue("the accounts are loaded", SignedIn.await(() -> !MBSClient.getInstance().getForegroundState()
                .getClientProfile().getAccounts().isEmpty()));
        return main;
    }

    /** The menu of the account, opened from its card's icon, or its row on a card of several accounts. */
    static Dialog openMenu(MainScreenActivity main, int account) throws InterruptedException {
        View[] icon = new View[1];
        assertTrue("the account's card shows", SignedIn.await(() ->
                ((icon[0] = find(main.getWindow().getDecorView(), R.id.icon_info, account)) != null
                || (icon[0] = find(main.getWindow().getDecorView(), R.id.account_details_item_container, account)) != null)
                && (icon[0].isShown() || icon[0].getId() != R.id.icon_info)));
        if (!icon[0].isShown()) {
            // The rows of a card of several accounts show once the card's arrow is tapped.
            View card = icon[0];
            while (card.findViewById(R.id.icon_info) == null) {
                card = (View) card.getParent();
            }
            card.findViewById(R.id.icon_info).performClick();
            // A reload of the accounts may bind the card anew, so the row is looked up again.
            assertTrue("the account's row shows", SignedIn.await(() -> (icon[0] = find(main.getWindow().getDecorView(),
                    R.id.account_details_item_container, account)) != null && icon[0].isShown()));
        }
        icon[0].performClick();
        AppUnderTest.settle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AccountBottomFragment.TAG)).getDialog();
    }

    /** The view of this id whose tag, or for a text view whose hint or text, is the one given. */
    private static View find(View view, int id, Object tag) {
        if (view.getId() == id && (tag.equals(view.getTag()) || view instanceof TextView
                && (tag.equals(String.valueOf(((TextView) view).getHint())) || tag.equals(((TextView) view).getText().toString())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the menu started, as the app starts it. */
    static BaseUnrecoverableActivity next(MainScreenActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    /** The screen this item of the account's menu opens, the user tapping the account card's icon on the home screen. */
    static BaseUnrecoverableActivity fromMenu(String accountNumber, int item) throws InterruptedException {
        MainScreenActivity main = home();
        openMenu(main, accountId(accountNumber)).findViewById(item).performClick();
        return next(main);
    }

    /** The id the app gave the account of this number, once the home screen has loaded the accounts. */
    static int accountId(String accountNumber) throws InterruptedException {
        int[] id = new int[1];
        assertTrue("the accounts are loaded", SignedIn.await(() -> MBSClient.getInstance().getForegroundState().getClientProfile()
                .getAccounts().stream().anyMatch(a -> accountNumber.equals(a.getAccountNumber()) && (id[0] = a.getId()) > 0)));
        return id[0];
    }

    /**
     * The home list's filter: beside the operations, a rouble account group lists its
     * payment orders, asked of the bank for the group's accounts.
     */
    @Test
    public void theHomeListTurnsToTheGroupsPaymentOrders() throws Exception {
        MainScreenActivity main = home();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.btn_two) != null && main.findViewById(R.id.btn_two).isEnabled()));
        ((TextView) main.findViewById(R.id.btn_two)).performClick();

        Request[] asked = new Request[1];
        assertTrue(SignedIn.await(() -> (asked[0] = server.received.stream()
                .filter(r -> r.is("document", "PaymentOrder", "headersbyday")).findFirst().orElse(null)) != null));
        assertEquals(ACCOUNT, asked[0].element("s").getAttribute("a"));
    }

    /**
     * With two customers, the title picks the customer and the home screen turns to its
     * accounts; the first customer's rouble card lists its two accounts, the second's shows its one alone.
     */
    @Test
    public void theTitleSwitchesToAnotherCustomersAccounts() throws Exception {
        AccountsArea.Customer beta = new AccountsArea.Customer("C2", "Beta LLC", "7702000002");
        bank.customers.add(beta);
        bank.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", bank.customers.get(0), "RUR", "810", 5000));
        bank.accounts.add(new AccountsArea.Account("2001", "40702810900000000021", beta, "RUR", "810", 77000));
        MainScreenActivity main = home();
        TextView title = main.findViewById(R.id.appbar).findViewById(R.id.title);
        String all = main.getString(R.string.balance_on_all_accounts);
        assertTrue(SignedIn.await(() -> "Alpha LLC".equals(title.getText().toString())
                && find(main.findViewById(R.id.data_layout), R.id.title, all) != null));
        // The cards start narrow with their details hidden; the card's arrow opens its account rows.
        ((View) find(main.findViewById(R.id.data_layout), R.id.title, all).getParent()).findViewById(R.id.icon_info).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.data_layout)).contains("40702...00001")
                && AppUnderTest.texts(main.findViewById(R.id.data_layout)).contains("40702...00003")));

        title.performClick();
        AppUnderTest.settle();
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CustomerSelectBottomFragment.TAG)).getDialog();
        ((View) find(picker.getWindow().getDecorView(), R.id.customer, "Beta LLC").getParent()).performClick();

        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.data_layout)).contains("40702...00021 [null]\nRUR [null]\n77 000.00")));
        String cards = AppUnderTest.texts(main.findViewById(R.id.data_layout));
        assertFalse(cards, cards.contains("40702...00001") || cards.contains("40702...00003"));
        assertEquals("Beta LLC", title.getText().toString());
    }

    /** The customer picked in the title stays there when a shake reloads the home screen. */
    @Test
    public void thePickedCustomerStaysInTheTitleWhenTheHomeScreenReloads() throws Exception {
        AccountsArea.Customer beta = new AccountsArea.Customer("C2", "Beta LLC", "7702000002");
        bank.customers.add(beta);
        bank.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", bank.customers.get(0), "RUR", "810", 5000));
        bank.accounts.add(new AccountsArea.Account("2001", "40702810900000000021", beta, "RUR", "810", 77000));
        ActivityController<MainScreenActivity> shown = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class).putExtras(new Bundle())).create();
        SensorManager sensors = (SensorManager) shown.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.coins_sound), new ShadowMediaPlayer.MediaInfo());
        MainScreenActivity main = shown.start().postCreate(null).resume().visible().get();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        TextView title = main.findViewById(R.id.appbar).findViewById(R.id.title);
        assertTrue(SignedIn.await(() -> "Alpha LLC".equals(title.getText().toString()) && find(main.findViewById(R.id.data_layout),
                R.id.title, main.getString(R.string.balance_on_all_accounts)) != null));
        title.performClick();
        AppUnderTest.settle();
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CustomerSelectBottomFragment.TAG)).getDialog();
        ((View) find(picker.getWindow().getDecorView(), R.id.customer, "Beta LLC").getParent()).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.data_layout)).contains("40702...00021")));

        shown.pause().resume();
        int before = server.received.size();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(motion)
                .setTimestamp(1).setValues(new float[]{30, 0, 0}).build());
        assertTrue("the customers are asked again and the load goes on", SignedIn.await(() -> {
            List<Request> all = new ArrayList<>(server.received);
            List<Request> since = all.subList(before, all.size());
            return since.size() > 1 && since.subList(0, since.size() - 1).stream().anyMatch(r -> r.is("dictionary", "filter", "user"));
        }));
        AppUnderTest.settle();
        assertEquals("Beta LLC", title.getText().toString());
    }

    /**
     * The bank's collapsible home page: the account picker shows the balance of the
     * chosen currency, and picking another currency turns the list to that currency's accounts.
     */
    @Test
    public void theAccountPickerTurnsTheHomeScreenToAnotherCurrency() throws Exception {
        server.stop();
        server = SignedIn.start(bank -> bank.area(StartArea.class).settings.put("ui", Map.of("mainPage", "1")));
        MainScreenActivity main = home();
        View picker = main.findViewById(R.id.accounts_recycler_view);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(picker).contains("125 000.50")));

        picker.findViewWithTag("USD").performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(picker).contains("3 200.00")));
        assertTrue(SignedIn.await(() -> server.received.stream().anyMatch(r -> r.is("dictionary", "statementdocsbyday", "all")
                && "40702840900000000002".equals(r.element("a").getAttribute("a")))));
    }

    /**
     * The menu shows the account's balance and renames it at the bank. An empty name can't be
     * sent, and a blank one the bank refuses is reported and changes nothing.
     */
    @Test
    public void theAccountMenuRenamesTheAccount() throws Exception {
        MainScreenActivity main = home();
        Dialog menu = openMenu(main, 1);
        assertTrue(AppUnderTest.texts(menu.getWindow().getDecorView()).contains("125 000.50"));

        assertTrue("the bank refuses a blank name", SignedIn.await(rename(main, menu, "   ", R.string.AuthGeneralError)));
        assertEquals("", bank.account(ACCOUNT).clientName);
        assertTrue(SignedIn.await(rename(main, openMenu(main, 1), "Main", R.string.account_renamed_successful)));
        assertEquals("Main", bank.account(ACCOUNT).clientName);
    }

    /** Types the name in the menu's rename dialog and sends it; then waits for the message. */
    private static BooleanSupplier rename(MainScreenActivity main, Dialog menu, String text, int message) {
        menu.findViewById(R.id.item_edit).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = input.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView name = input.findViewById(R.id.inputText);
        name.setText("Main");
        name.setText("");
        assertFalse("an empty name can't be sent", ok.isEnabled());
        name.setText(text);
        ok.performClick();
        return () -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(message));
    }

    /** The requisites of a rouble account: its number, the customer's INN and KPP, the bank's BIC. */
    @Test
    public void theRequisitesShowTheAccountsBankDetails() throws Exception {
        MainScreenActivity main = home();
        openMenu(main, 1).findViewById(R.id.item_requisites).performClick();

        String screen = AppUnderTest.texts(next(main).getWindow().getDecorView());
        for (String shown : new String[]{ACCOUNT, "7701000001", "770101001", "044525000"}) {
            assertTrue(screen, screen.contains(shown));
        }
    }

    /**
     * An account under restriction: the home screen's strip shows the amount and opens the
     * restrictions of the group's accounts, and the card index beside them.
     */
    @Test
    public void theRestrictionsAndTheCardIndexListTheAccountsOnes() throws Exception {
        bank.account(ACCOUNT).seizure = 500;
        bank.restrictions.put(ACCOUNT, rows("i", "R1", "as", "1", "ron", "Tax office 7", "sa", "500", "dn", "77/1"));
        bank.filings.put(ACCOUNT, rows("i", "F1", "rn", "Supplier 9", "dn", "12", "ds", "900"));
        MainScreenActivity main = home();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.root_layout) != null));
        assertTrue(AppUnderTest.texts(main.findViewById(R.id.root_layout)).contains("500.00"));
        main.findViewById(R.id.root_layout).performClick();
        BaseUnrecoverableActivity screen = next(main);

        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Tax office 7")));
        String restrictions = AppUnderTest.texts(screen.getWindow().getDecorView());
        assertTrue(restrictions, restrictions.contains(main.getString(R.string.restriction_valid)));
        assertTrue(restrictions, restrictions.contains("77/1"));
        ((TextView) screen.findViewById(R.id.btn_two)).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Supplier 9")));
    }

    /** Closing the restrictions notice while the home list turns to the payment orders: the orders still show. */
    @Test
    public void thePaymentOrdersShowWhenTheNoticeIsClosedMeanwhile() throws Exception {
        bank.account(ACCOUNT).seizure = 500;
        DocumentsArea.Doc order = new DocumentsArea.Doc();
        order.id = "77";
        order.type = "PaymentOrder";
        order.status = 43;
        order.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        order.fields.put("Receiver", "Beta LLC");
        server.area(DocumentsArea.class).documents.put(order.id, order);
        MainScreenActivity main = home();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.icon_close) != null && main.findViewById(R.id.icon_close).isShown()
                && main.findViewById(R.id.btn_two).isShown() && main.findViewById(R.id.btn_two).isEnabled()));

        main.findViewById(R.id.btn_two).performClick();
        main.findViewById(R.id.icon_close).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.data_layout)).contains("Beta LLC")));
    }

    /**
     * A full-screen banner counts down before the accounts; the block banner on the home
     * screen opens its link when tapped and goes away when hidden, and the bank hears of both.
     */
    @Test
    public void theBannersShowFullScreenThenInTheBlock() throws Exception {
        bank.banners.add(new AccountsArea.Banner("F1", "Leasing", "FullscreenType"));
        AccountsArea.Banner block = new AccountsArea.Banner("B1", "Deposits at 8%", "BlockType");
        block.link = "bank.example/deposits";
        bank.banners.add(block);
        MainScreenActivity main = home();

        assertTrue(SignedIn.await(() -> main.findViewById(R.id.banner_timer) != null));
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("then the accounts, with the block banner",
                SignedIn.await(() -> main.findViewById(R.id.banner_close) != null));
        assertTrue(AppUnderTest.texts(main.findViewById(R.id.banners_list)).contains("Deposits at 8%"));

        ((View) main.findViewById(R.id.banner_close).getParent()).performClick();
        assertEquals("http://bank.example/deposits", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.banner_close).performClick();
        assertTrue(SignedIn.await(() -> bank.hidden.size() == 1 && !bank.clicked.isEmpty()));
        assertEquals(Collections.singletonList("B1"), bank.clicked);
        assertEquals("B1||", bank.hidden.get(0));
        assertTrue("hidden for good", bank.banners.stream().noneMatch(banner -> banner.id.equals("B1")));
    }

    /** A banner hidden with the bank's reasons: the reason that asks for words sends them along. */
    @Test
    public void hidingABannerTellsTheBankWhy() throws Exception {
        bank.banners.add(new AccountsArea.Banner("B2", "Cards for staff", "BlockType"));
        bank.closeReasons.addAll(List.of("Other", "Not interesting"));
        MainScreenActivity main = home();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.banner_close) != null));

        main.findViewById(R.id.banner_close).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        find(reasons.getWindow().getDecorView(), View.NO_ID, "Other").performClick();
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) why.findViewById(R.id.inputText)).setText("Seen it");
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(SignedIn.await(() -> bank.hidden.size() == 1));
        assertEquals("B2|Other|Seen it", bank.hidden.get(0));
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.banner_close) == null));
    }

    /**
     * The status counts: the home screen counts the bank's payment orders by category, and a
     * category opens the payment orders in it.
     */
    @Test
    public void theHomeScreenCountsThePaymentOrdersByCategory() throws Exception {
        DocumentsArea documents = server.area(DocumentsArea.class);
        for (int status : new int[]{DocumentsArea.SAVED, DocumentsArea.SIGNED, DocumentsArea.SENT}) {
            DocumentsArea.Doc order = new DocumentsArea.Doc();
            order.id = "P" + status;
            order.type = "PaymentOrder";
            order.status = status;
            documents.documents.put(order.id, order);
        }
        MainScreenActivity main = home();

        String fresh = main.getString(R.string.DocumentsCategoryName_NEW) + " [null]\n2 [null]\n";
        String sent = main.getString(R.string.DocumentsCategoryName_IN_PROCESS) + " [null]\n1 [null]\n";
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.data_layout)).contains(fresh + sent)));
        View label = find(main.findViewById(R.id.data_layout), R.id.DocumentsCategoryLabel,
                main.getString(R.string.DocumentsCategoryName_NEW));
        ((View) label.getParent().getParent()).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseUnrecoverableActivity.TargetFragment.PAYMENTS, opened.getSerializableExtra("TARGET_FRAGMENT"));
        assertEquals("NEW", opened.getStringExtra("CategoryName"));
    }

    /** A letter from the bank that must be read holds the home screen until the user goes to the letters. */
    @Test
    public void aMustReadLetterLeadsToTheLetters() throws Exception {
        bank.mustRead.put("FreeDocFromBank", "1");
        MainScreenActivity main = home();

        assertTrue(SignedIn.await(() -> AppUnderTest.texts(main.findViewById(R.id.notice_container))
                .contains(main.getString(R.string.must_read_letters))));
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        main.findViewById(R.id.action_button).performClick();
        assertEquals(BaseUnrecoverableActivity.TargetFragment.FREE_DOCUMENTS,
                shadowOf(main).getNextStartedActivity().getSerializableExtra("TARGET_FRAGMENT"));
    }

    /** A restriction on a dollar account: its sheet labels the amount in the account's currency with the account's code, the other amount with the default currency. */
    @Test
    public void aRestrictionsSheetLabelsEachAmountWithItsCurrency() throws Exception {
        bank.restrictions.put(ACCOUNT, rows("i", "R1", "as", "1", "ron", "Tax office 7", "sa", "500", "sac", "6.25", "sic", "USD", "dn", "77/1"));
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.SEIZURES,
                StatementJobsTest.openMainScreen(ACCOUNT));
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Tax office 7")));
        CurTransfersTest.tap(screen.findViewById(R.id.recyclerView), 0);
        DialogFragment[] sheet = new DialogFragment[1];
        assertTrue(SignedIn.await(() -> (sheet[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(PreviewBottomFragment.TAG)) != null
                && sheet[0].getView() != null && sheet[0].getView().findViewById(R.id.restriction_amount) != null));
        TextView dollars = new TextView(screen), roubles = new TextView(screen);
        AmountTextFormatter.setAmountTextWithCode(dollars, 6.25, null, "USD");
        AmountTextFormatter.setAmountText(roubles, 500, null, Currency.DEFAULT);
        assertEquals(dollars.getText().toString(), ((TextView) sheet[0].getView().findViewById(R.id.restriction_amount_acc_currency)).getText().toString());
        assertEquals(roubles.getText().toString(), ((TextView) sheet[0].getView().findViewById(R.id.restriction_amount)).getText().toString());
    }

    /**
     * The restrictions' filter panel: an amount range whose minimum exceeds its maximum is
     * refused with a hint and the panel stays open; a decision number asks the bank for that one.
     */
    @Test
    public void theRestrictionFilterRefusesAnInvertedRangeAndAsksByNumber() throws Exception {
        bank.restrictions.put(ACCOUNT, rows("i", "R1", "as", "1", "ron", "Tax office 7", "sa", "500", "dn", "77/1"));
        bank.restrictions.get(ACCOUNT).addAll(rows("i", "R2", "as", "1", "ron", "Court 3", "sa", "90", "dn", "12"));
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.SEIZURES,
                StatementJobsTest.openMainScreen(ACCOUNT));
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Court 3")));

        shadowOf(screen).clickMenuItem(R.id.main_action);
        byHint(screen, R.string.min_amount_label).setText("500");
        byHint(screen, R.string.max_amount_label).setText("100");
        shadowOf(screen).clickMenuItem(R.id.main_action);
        AppUnderTest.settle();
        assertTrue(AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.min_amount_must_less_then_max_amount)));
        assertTrue("the panel stays open", byHint(screen, R.string.max_amount_label).isShown());

        byHint(screen, R.string.min_amount_label).setText("");
        byHint(screen, R.string.restriction_number).setText("12");
        shadowOf(screen).clickMenuItem(R.id.main_action);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Court 3")
                && !AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Tax office 7")));
    }

    /**
     * The restrictions' and the card index's filter panels: the restriction status, the document
     * type and the acceptance pick from their lists, and the bank lists what was picked.
     */
    @Test
    public void theRestrictionAndCardIndexFiltersPickFromTheirLists() throws Exception {
        bank.account(ACCOUNT).seizure = 500;
        bank.restrictions.put(ACCOUNT, rows("i", "R1", "as", "1", "ron", "Tax office 7", "sa", "500", "dn", "77/1"));
        bank.restrictions.get(ACCOUNT).addAll(rows("i", "R2", "as", "0", "ron", "Court 3", "sa", "90", "dn", "12"));
        bank.filings.put(ACCOUNT, rows("i", "F1", "rn", "Supplier 9", "dn", "12", "ds", "900", "dts", "PAYMENT_REQUEST", "ar", "1"));
        bank.filings.get(ACCOUNT).addAll(rows("i", "F2", "rn", "Supplier 10", "dn", "13", "ds", "90", "dts", "BANK_ORDER", "ar", "0"));
        MainScreenActivity main = home();
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.root_layout) != null));
        main.findViewById(R.id.root_layout).performClick();
        BaseUnrecoverableActivity screen = next(main);
        View root = screen.getWindow().getDecorView();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(root).contains("Court 3")));

        shadowOf(screen).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick(screen, "FirstDict", screen.getString(R.string.restriction_action_sign_variant1));
        shadowOf(screen).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("Tax office 7")
                && !AppUnderTest.texts(root).contains("Court 3")));

        ((TextView) screen.findViewById(R.id.btn_two)).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(root).contains("Supplier 10")));
        shadowOf(screen).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick(screen, "FirstDict", screen.getString(R.string.filing_type_variant1));
        MyDocumentsTest.pick(screen, "PossibleAccept", screen.getString(R.string.filing_accept_variant1));
        shadowOf(screen).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("Supplier 9")
                && !AppUnderTest.texts(root).contains("Supplier 10")));
    }

    private static TextView byHint(BaseUnrecoverableActivity screen, int hint) {
        return (TextView) find(screen.getWindow().getDecorView(), R.id.fieldValue, screen.getString(hint));
    }

    private static List<Map<String, String>> rows(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }
}
