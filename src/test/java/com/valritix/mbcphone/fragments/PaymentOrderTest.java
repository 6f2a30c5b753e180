package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.DictionaryActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.MainDataManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.forms.PaymentEditFormController;

import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DictionaryArea;
import bankserver.DocumentsArea;
import bankserver.PaymentOrderArea;
import bankserver.StartArea;
import bankserver.StatementArea;

/**
 * Payment orders as a user makes them: signed in (licence paid, a ruble account to pay from), the
 * main screen's add tab offers the payment types, and the form of a payment to a counterparty
 * opens from it. The screen is tall enough to show the whole form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PaymentOrderTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = signInPayer();
    }

    /** Signed in as a customer who may pay: licence paid, a ruble account payments are made from. */
    static BankServer signInPayer() throws Exception {
        BankServer server = SignedIn.start();
        AccountsArea.Customer customer = server.area(AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the text into the shown field of this hint, as a user does. */
    public static void type(View view, String hint, String text) {
        View field = find(view, v -> v instanceof EditText && hint.contentEquals(String.valueOf(((TextView) v).getHint())));
        assertNotNull(hint, field);
        field.requestFocus();
        ((TextView) field).setText(text);
    }

    /** The shown view with this text, or null. */
    public static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen as the sign-in opens it, past the control question offer, with its data loaded. */
    private static MainScreenActivity mainScreen(BankServer server) throws Exception {
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class)).setup();
        MainScreenActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        assertTrue(SignedIn.await(() -> find(root, "Skip") != null));
        find(root, "Skip").performClick();
        assertTrue("the accounts are loaded", SignedIn.await(() -> server.received.stream()
                .anyMatch(r -> r.is("dictionary", "account", "user"))));
        SignedIn.await(() -> false);
        return main;
    }

    /** The main screen's add tab, offering the payment types. */
    static MainScreenActivity addTab(BankServer server) throws Exception {
        MainScreenActivity main = mainScreen(server);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_add);
        SignedIn.await(() -> false);
        String shown = AppUnderTest.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Payment to a counterparty") && shown.contains("Payment to the budget"));
        return main;
    }

    /** The add tab offers the payment types; the one of this title opens its form, drawn. */
    static PaymentFormActivity openPaymentForm(BankServer server, String type) throws Exception {
        return shownForm(server, type).get();
    }

    /** The same, as shown on the screen. */
    static ActivityController<PaymentFormActivity> shownForm(BankServer server, String type) throws Exception {
        MainScreenActivity main = addTab(server);
        find(main.getWindow().getDecorView(), type).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertNotNull("the payment form is started", form);
        return shown(form);
    }

    /** The payment form of this intent, once it draws its fields. */
    public static PaymentFormActivity drawn(Intent form) throws Exception {
        return shown(form).get();
    }

    private static ActivityController<PaymentFormActivity> shown(Intent form) throws Exception {
        ActivityController<PaymentFormActivity> shown = Robolectric.buildActivity(PaymentFormActivity.class, form).setup();
        assertTrue("the form draws its fields", SignedIn.await(() -> ((PaymentEditFormController) shown.get().getFormController())
                .getFieldsListener() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shown;
    }

    private PaymentFormActivity openPaymentForm(String type) throws Exception {
        return openPaymentForm(server, type);
    }

    /** Types a receiver in the shown form, as a user does. */
    public static void typeReceiver(View form) {
        type(form, "Receiver", "Beta LLC");
        type(form, "Receiver INN", "7702000002");
        type(form, "Receiver account", "40702810000000000002");
        type(form, "Receiver bank BIC", "044525225");
        type(form, "Purpose of payment", "For goods under contract 5");
    }

    /** Turns on the shown switch of this label in the form, as a user does. */
    static void switchOn(View form, String label) throws Exception {
        View shown = find(form, label);
        assertNotNull(label, shown);
        ((View) shown.getParent()).findViewById(R.id.fieldSwitch).performClick();
        SignedIn.await(() -> false);
    }

    /** The shown field of the form named so. */
    private static View field(Activity activity, String name) {
        View field = find(activity.getWindow().getDecorView(), v -> v instanceof BaseFieldView
                && name.equals(((BaseFieldView) v).getFormField().getName()));
        assertNotNull(name, field);
        return field;
    }

    /** Presses the pick button of the form's field named so, as a user does. */
    private static void pressPick(Activity activity, String name) throws Exception {
        View button = find(field(activity, name), v -> v.getId() == R.id.selectButton);
        assertNotNull(name + " offers its pick button", button);
        button.performClick();
        SignedIn.await(() -> false);
    }

    /** Picks the row of this text in the sheet the field's pick button opens (own accounts). */
    static void pickInSheet(PaymentFormActivity activity, String name, String row) throws Exception {
        pressPick(activity, name);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
        ContractorFormTest.tap(sheet.getDialog().getWindow().getDecorView(), row);
        SignedIn.await(() -> false);
    }

    /**
     * Picks the row of this text on the dictionary screen that the pick button of the form's field
     * opens (a dictionary the form keeps), its search for the field's value cleared.
     */
    static void pickOnScreen(ActivityController<? extends Activity> form, String name, String row) throws Exception {
        pressPick(form.get(), name);
        Intent started = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(name, DictionaryActivity.class.getName(), started.getComponent().getClassName());
        form.pause().stop();
        ActivityController<DictionaryActivity> screen = Robolectric.buildActivity(DictionaryActivity.class, started).setup();
        Activity picker = screen.get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        if (picker.findViewById(R.id.btn_clear).isShown()) {
            picker.findViewById(R.id.btn_clear).performClick();
        }
        assertTrue(row, SignedIn.await(() -> AppUnderTest.texts(list).contains(row)));
        BankPickTest.pick(list, row);
        assertTrue(SignedIn.await(picker::isFinishing));
        screen.pause().stop().destroy();
        shadowOf(form.get()).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.restart().resume();
        SignedIn.await(() -> false);
    }

    /**
     * Picks the row of this text from the bank's list that the pick button of the form's field
     * opens (a bank picked from the BIC field's is looked up and comes back to the form).
     */
    private static void pickFromList(PaymentFormActivity activity, String name, String row) throws Exception {
        pressPick(activity, name);
        assertTrue("the list shows " + row, SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(row)));
        BankPickTest.pick(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), row);
        SignedIn.await(() -> false);
    }

    /** Presses the shown button of this text on the screen's dialogs, as a user does; the texts of its dialog. */
    static String press(androidx.fragment.app.FragmentActivity activity, String text) throws Exception {
        List<View> roots = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            roots.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        View root = roots.stream().filter(r -> find(r, text) != null).findFirst().orElse(null);
        assertNotNull(text, root);
        String shown = AppUnderTest.texts(root);
        find(root, text).performClick();
        SignedIn.await(() -> false);
        return shown;
    }

    /**
     * Chooses the action in the form's Actions list and declines to keep the receiver as a
     * counterparty.
     */
    public static void choose(PaymentFormActivity activity, String action) throws Exception {
        act(activity, action);
        press(activity, "Cancel");
    }

    /** Chooses the action in the form's Actions list (the button ignores a second press within a second). */
    static void act(PaymentFormActivity activity, String action) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        press(activity, action);
    }

    private DocumentsArea.Doc kept(PaymentFormActivity activity) throws Exception {
        return kept(server, activity);
    }

    /** The order the bank keeps once the save the form started runs through the action screen. */
    static DocumentsArea.Doc kept(BankServer server, PaymentFormActivity activity) throws Exception {
        Intent action = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the save runs through the action screen", action);
        Robolectric.buildActivity(ActionFormActivity.class, action).setup();
        DocumentsArea documents = server.area(DocumentsArea.class);
        assertTrue("the bank keeps the order", SignedIn.await(() -> !documents.documents.isEmpty()));
        return documents.documents.values().iterator().next();
    }

    /** The values the bank keeps in these fields of the order. */
    static List<String> values(DocumentsArea.Doc order, String... fields) {
        List<String> values = new ArrayList<>();
        for (String field : fields) {
            values.add(order.fields.get(field));
        }
        return values;
    }

    /** The texts of the form's alert, closed; the bank got no order. */
    private String refused(PaymentFormActivity activity) throws Exception {
        String alert = press(activity, "OK");
        assertTrue(server.received.stream().noneMatch(r -> r.is("document", "PaymentOrder", "put")));
        return alert;
    }

    /**
     * The new payment's form takes the order's next number from the bank and draws
     * its fields; filled in (the receiver's bank picked from the banks dictionary) and saved (the
     * new receiver saved to the counterparties on the way), the bank keeps the order with what the
     * user entered and the bank's details.
     */
    @Test
    public void aPaymentToACounterpartyIsFilledInAndSaved() throws Exception {
        PaymentFormActivity activity = openPaymentForm("Payment to a counterparty");
        View form = activity.getWindow().getDecorView();
        String shown = AppUnderTest.texts(form);
        assertTrue(shown, shown.contains("1 [Number]") && shown.contains("Alpha LLC") && shown.contains("[Receiver account]"));
        type(form, "Receiver", "Beta LLC");
        type(form, "Receiver INN", "7702000002");
        type(form, "Receiver account", "40702810000000000002");
        pickFromList(activity, "ReceiverBIC", "North-West Savings Bank");
        type(form, "Purpose of payment", "For goods under contract 5");
        // Saved without the amount (and without keeping the receiver), the form asks for it and
        // the bank gets nothing.
        choose(activity, "Save");
        String alert = refused(activity);
        assertTrue(alert, alert.contains("Enter the amount"));
        type(form, "Amount", "1500");
        String purpose = "For goods under contract 5\nВ том числе НДС 20.00 % - 250.00 р.";
        assertTrue("the purpose shows the VAT in the amount", SignedIn.await(() ->
                AppUnderTest.texts(form).contains(purpose + " [Purpose of payment]")));
        act(activity, "Save");
        press(activity, "OK");
        press(activity, "OK");
        DocumentsArea.Doc order = kept(activity);
        assertEquals("PaymentOrder", order.type);
        assertEquals(DocumentsArea.SAVED, order.status);
        assertEquals(List.of("1", "Beta LLC", "40702810000000000002", "1500.0", purpose),
                values(order, "DocumentNumber", "Receiver", "ReceiverAccount", "Amount", "Ground"));
        assertEquals("the picked bank", List.of("044030653", "North-West Savings Bank", "30101810500000000653"),
                values(order, "ReceiverBIC", "ReceiverBankName", "ReceiverCorrAccount"));
        assertEquals("the default way to send it", "1", order.fields.get("SendTypeCode"));
        assertEquals("the receiver is kept as a counterparty", "7702000002",
                server.area(DictionaryArea.class).corresps.values().iterator().next().inn);
    }

    /**
     * The picks of a payment to a counterparty: the receiver picked from the saved
     * counterparties fills its requisites, and the bank's red check of it opens its full report;
     * its bank has two correspondent accounts, and the other one is picked; the payer's second KPP
     * is picked; sent urgently. The bank keeps what was chosen.
     */
    @Test
    public void aCounterpartyPaymentIsFilledFromItsPicks() throws Exception {
        DictionaryArea dictionary = server.area(DictionaryArea.class);
        DictionaryArea.Corresp beta = new DictionaryArea.Corresp();
        beta.id = "900"; beta.customer = "C1"; beta.name = "Beta LLC"; beta.inn = "7702000002"; beta.kpp = "770201001";
        beta.account = "40702810000000000002"; beta.bic = "044525225"; beta.bankName = "Central Savings Bank";
        beta.corrAccount = "30101810400000000225";
        dictionary.corresps.put(beta.id, beta);
        dictionary.banks.get("044525225").otherCorrAccounts.add("30101810700000000999");
        dictionary.trafficLights.put("7702000002", new String[]{"1", "Liquidation started"});
        server.area(PaymentOrderArea.class).kpps.add(new String[]{"C1", "770102002"});
        ActivityController<PaymentFormActivity> shown = shownForm(server, "Payment to a counterparty");
        PaymentFormActivity activity = shown.get();
        View form = activity.getWindow().getDecorView();

        pickOnScreen(shown, "ReceiverINN", "Beta LLC");
        assertTrue(AppUnderTest.texts(form), SignedIn.await(() -> AppUnderTest.texts(form).contains("Liquidation started")));
        View report = find(field(activity, "TrafficLightReport"), v -> v.getId() == R.id.full_report_link);
        assertNotNull("the check offers its full report", report);
        report.performClick();
        Intent[] opened = new Intent[1];
        assertTrue(SignedIn.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(List.of(Intent.ACTION_VIEW, "http://127.0.0.1/report?inn=7702000002"),
                List.of(opened[0].getAction(), opened[0].getDataString()));

        pickOnScreen(shown, "ReceiverCorrAccount", "30101 810 7 00000000999");
        pickOnScreen(shown, "PayerKPP", "770102002");
        find(field(activity, "IsUrgent"), v -> v instanceof CompoundButton).performClick();
        type(form, "Amount", "1500");
        type(form, "Purpose of payment", "For goods under contract 5");
        choose(activity, "Save");
        assertEquals(List.of("Beta LLC", "7702000002", "770201001", "40702810000000000002", "044525225",
                        "30101810700000000999", "770102002", "4"), values(kept(activity), "Receiver", "ReceiverINN",
                "ReceiverKPP", "ReceiverAccount", "ReceiverBIC", "ReceiverCorrAccount", "PayerKPP", "SendTypeCode"));
    }

    /** The add tab's Receivers list shows the counterparties the bank keeps. */
    @Test
    public void theAddTabListsTheReceivers() throws Exception {
        ContractorsTest.addSecondRequisite(server);
        MainScreenActivity main = addTab(server);
        assertTrue(AppUnderTest.texts(main.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(main.findViewById(R.id.cardsList)).contains("Horns and Hooves LLC")));
    }

    /**
     * A new payment signed and sent from its form: the action saves it, the bank sends
     * the code by SMS, and with that code the bank keeps it signed and sent.
     */
    @Test
    public void aNewPaymentIsSignedAndSentWithTheSmsCode() throws Exception {
        PaymentFormActivity activity = openPaymentForm("Payment to a counterparty");
        View form = activity.getWindow().getDecorView();
        typeReceiver(form);
        type(form, "Amount", "1500");
        choose(activity, "Sign and send");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the action screen opens", next);
        ActionFormActivity action = Robolectric.buildActivity(ActionFormActivity.class, next).setup().get();
        DocumentsArea bank = server.area(DocumentsArea.class);
        assertTrue("the code screen opens once the bank sent the code", SignedIn.await(() ->
                !bank.outbox.isEmpty() && action.findViewById(R.id.code) != null));

        ((TextView) action.findViewById(R.id.code)).setText(bank.outbox.get(0));

        assertTrue("the bank has it sent, signed", SignedIn.await(() -> bank.documents.values().stream()
                .anyMatch(d -> d.status == DocumentsArea.SENT && d.signature != null && "1500.0".equals(d.fields.get("Amount")))));
        String[] told = new String[1];
        assertTrue(told[0], SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && (told[0] = AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("Sent")));
    }

    /**
     * To the budget: the budget classification code (104) and the payment basis (106) are
     * picked from the bank's lists; saved without the payer status (101) the form asks for it;
     * with the status picked, the tax period (107) picked as monthly with its month and year, and
     * the basis document date (109) entered, the bank keeps the budget payment with these details,
     * the period and the date in their three parts, and the payer's own INN.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    public void aBudgetPaymentIsMadeWithItsDetailsPicked() throws Exception {
        PaymentFormActivity activity = openPaymentForm("Payment to the budget");
        View form = activity.getWindow().getDecorView();
        typeReceiver(form);
        pickFromList(activity, "CBCcode", "Personal income tax");
        type(form, "OKTMO (105)", "45382000");
        pickFromList(activity, "PayGrndParam", "Payments of the current year");
        type(form, "Amount", "700");
        choose(activity, "Save");
        String alert = refused(activity);
        assertTrue(alert, alert.contains("Fill in the payer status (101)"));

        pickFromList(activity, "Stat1256", "Legal entity paying a tax");
        assertTrue("the tax type is chosen", ((RadioButton) find(field(activity, "TaxPayType"), "Tax")).isChecked());
        pickInSheet(activity, "TaxPeriodParamDict", "Month");
        String year = String.valueOf(Year.now().getValue());
        find(field(activity, "TaxPeriodMonth"), "September").performClick();
        find(field(activity, "TaxPeriodYear"), year).performClick();
        type(form, "Basis document date (109)", "14.10.2026");
        choose(activity, "Save");
        DocumentsArea.Doc order = kept(activity);
        assertEquals(List.of("3", "01", "18210102010011000110", "45382000", "ТП", "7701000001"), values(order,
                "PaymentType", "Stat1256", "CBCcode", "OKATOcode", "PayGrndParam", "PayerINN"));
        assertEquals(List.of("МС", "09", year, "14", "10", "2026"), values(order, "TaxPeriodParam1", "TaxPeriodParam2",
                "TaxPeriodParam3", "DocDateParam1", "DocDateParam2", "DocDateParam3"));
    }

    /**
     * A sole proprietor's budget payment: to a budget account, with the payer status (101)
     * picked, the payer's name takes the legal address; the bank lets this status name another
     * payer INN, which is typed. The bank keeps both.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void aSoleProprietorsBudgetPaymentTakesTheAddressAndAnotherInn() throws Exception {
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.customers.get(0).name = "Ivanov I.I. IE";
        accounts.accounts.set(0, new AccountsArea.Account("1001", "40802810900000000001", accounts.customers.get(0), "RUR", "810", 5000));
        server.area(StartArea.class).payerInnStatuses = "09";
        SignedIn.signIn(server);
        PaymentFormActivity activity = openPaymentForm("Payment to the budget");
        View form = activity.getWindow().getDecorView();
        typeReceiver(form);
        type(form, "Receiver account", "03100643000000017300");
        pickFromList(activity, "Stat1256", "Individual entrepreneur");
        View address = find(field(activity, "Payer"), v -> v.getId() == R.id.button);
        assertNotNull("the payer's name offers the address", address);
        address.performClick();
        View inn = find(field(activity, "PayerINN"), v -> v instanceof EditText);
        assertTrue("the payer INN may be changed", inn.isEnabled());
        type(form, "Payer INN", "500100732259");
        type(form, "Amount", "700");
        choose(activity, "Save");
        assertEquals(List.of("Ivanov I.I. IE//1 Tverskaya St., Moscow, 125009//", "500100732259", "09"),
                values(kept(activity), "Payer", "PayerINN", "Stat1256"));
    }

    /** A receiver INN the bank knows, typed in and left, brings the receiver's name and KPP into the form. */
    @Test
    public void aKnownReceiverInnFillsItsNameAndKpp() throws Exception {
        DictionaryArea.Corresp known = new DictionaryArea.Corresp();
        known.id = "900"; known.name = "Horns and Hooves LLC"; known.inn = "7705000005"; known.kpp = "770501001";
        server.area(DictionaryArea.class).corresps.put(known.id, known);
        View form = openPaymentForm("Payment to a counterparty").getWindow().getDecorView();
        type(form, "Receiver INN", "7705000005");
        type(form, "Receiver account", "40702810000000000005");
        assertTrue(AppUnderTest.texts(form), SignedIn.await(() -> AppUnderTest.texts(form).contains("Horns and Hooves LLC [Receiver]")
                && AppUnderTest.texts(form).contains("770501001 [Receiver KPP]")));
    }

    /**
     * Repeat: a payment out in the account's statement (opened from the account card's menu)
     * is repeated from its details; the form comes filled with its receiver, amount and purpose, and
     * saved, the bank keeps the new order.
     */
    @Test
    public void aPaymentIsRepeatedFromTheStatement() throws Exception {
        server.area(StatementArea.class).operations.add(new StatementArea.Operation("40702810900000000001",
                System.currentTimeMillis(), false, 1500, "Beta LLC", "40702810000000000002", "For goods under contract 5"));
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu("40702810900000000001", R.id.item_statement);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("For goods")));
        StatementJobsTest.tap(screen.findViewById(R.id.recyclerView), "For goods");
        press(screen, "Repeat payment");
        Intent repeat = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the payment form opens", repeat);
        PaymentFormActivity activity = Robolectric.buildActivity(PaymentFormActivity.class, repeat).setup().get();
        View form = activity.getWindow().getDecorView();
        assertTrue(AppUnderTest.texts(form), SignedIn.await(() -> AppUnderTest.texts(form).contains("For goods under contract 5")));
        type(form, "Receiver INN", "7702000002");
        type(form, "Receiver bank BIC", "044525225");

        choose(activity, "Save");
        assertEquals(List.of("Beta LLC", "40702810000000000002", "1500.0", "2"),
                values(kept(activity), "Receiver", "ReceiverAccount", "Amount", "PaymentType"));
    }

    /**
     * Repeat with two ruble accounts: the operation's sheet shows the receiver's INN and
     * bank; the form comes with the operation's account as payer and the receiver's INN, KPP and
     * bank (the bank's search for the original finds none), and the bank keeps them so.
     */
    @Test
    public void aPaymentIsRepeatedFromTheStatementOfOneOfTwoAccounts() throws Exception {
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", accounts.customers.get(0), "RUR", "810", 5000));
        StatementArea.Operation paid = new StatementArea.Operation("40702810900000000001", System.currentTimeMillis(), false,
                1500, "Beta LLC", "40702810000000000002", "For goods under contract 5");
        paid.inn = "7702000002"; paid.kpp = "770201001"; paid.bankBic = "044030653";
        paid.bankName = "North-West Savings Bank"; paid.bankCorrAccount = "30101810500000000653";
        server.area(StatementArea.class).operations.add(paid);
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu("40702810900000000001", R.id.item_statement);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("For goods")));
        StatementJobsTest.tap(screen.findViewById(R.id.recyclerView), "For goods");
        String sheet = press(screen, "Repeat payment");
        assertTrue(sheet, sheet.contains("7702000002") && sheet.contains("044030653") && sheet.contains("North-West Savings Bank"));
        PaymentFormActivity activity = drawn(shadowOf(screen).getNextStartedActivity());
        assertTrue(server.received.stream().anyMatch(r -> r.is("document", "PaymentOrder", "get")));

        choose(activity, "Save");
        assertEquals(List.of("40702810900000000001", "7702000002", "770201001", "044030653", "North-West Savings Bank"),
                values(kept(activity), "PayerAccount", "ReceiverINN", "ReceiverKPP", "ReceiverBIC", "ReceiverBankName"));
    }

    /**
     * To an own account: with more ruble accounts than two the form offers the payer
     * account and the receiver account; saved with the payer alone, the bank refuses it; both
     * picked, the bank keeps the transfer between them.
     */
    @Test
    public void aTransferBetweenOwnAccountsIsSaved() throws Exception {
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", accounts.customers.get(0), "RUR", "810", 5000));
        accounts.accounts.add(new AccountsArea.Account("1004", "40702810900000000004", accounts.customers.get(0), "RUR", "810", 700));
        PaymentFormActivity activity = openPaymentForm("Transfer between own accounts");
        View form = activity.getWindow().getDecorView();
        pickInSheet(activity, "PayerAccount", "40702...00001");
        type(form, "Amount", "300");
        act(activity, "Save");
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(ShadowDialog
                .getLatestDialog().getWindow().getDecorView()).contains("The receiver account is not filled in")));
        assertTrue(server.area(DocumentsArea.class).documents.isEmpty());
        pickInSheet(activity, "ReceiverAccount", "40702...00004");
        String shown = AppUnderTest.texts(form);
        assertTrue(shown, shown.contains("...900000000004 [Receiver account]"));
        act(activity, "Save");
        assertEquals(List.of("40702810900000000001", "40702810900000000004", "044525000", "300.0", "1"),
                values(kept(activity), "PayerAccount", "ReceiverAccount", "ReceiverBIC", "Amount", "PaymentType"));
    }

    /**
     * VAT: a payment to a counterparty of 1200.00 offers VAT 20% first (the bank's VAT
     * law) and its purpose shows that VAT; 10% and then VAT free, each leaves one VAT line in the
     * purpose; "Other VAT rate" with no rate is refused for its VAT amount, and with a rate typed and
     * left the VAT amount and the purpose's one VAT line follow it, and the bank keeps them.
     */
    @Test
    public void theVatChosenLeavesOneVatLineInThePurpose() throws Exception {
        PaymentFormActivity activity = openPaymentForm("Payment to a counterparty");
        View form = activity.getWindow().getDecorView();
        typeReceiver(form);
        type(form, "Amount", "1200");
        RadioGroup rates = (RadioGroup) find(field(activity, "NDSRule"), v -> v instanceof RadioGroup);
        assertEquals("VAT 20%", ((RadioButton) rates.getChildAt(0)).getText().toString());
        assertEquals(rates.getChildAt(0).getId(), rates.getCheckedRadioButtonId());
        String ground = "For goods under contract 5\n";
        for (String[] choice : new String[][]{{null, "В том числе НДС 20.00 % - 200.00 р."},
                {"VAT 10%", "В том числе НДС 10.00 % - 109.09 р."}, {"VAT free", "НДС не облагается"}}) {
            if (choice[0] != null) {
                find(form, choice[0]).performClick();
            }
            assertTrue(AppUnderTest.texts(form), SignedIn.await(() ->
                    AppUnderTest.texts(form).contains(ground + choice[1] + " [Purpose of payment]")));
        }
        find(form, "Other VAT rate").performClick();
        choose(activity, "Save");
        assertTrue(refused(activity).contains("Enter the VAT amount"));
        assertTrue(AppUnderTest.texts(field(activity, "NDS")).contains("Enter the VAT amount"));
        type(form, "VAT rate, %", "25");
        find(field(activity, "NDS"), v -> v instanceof EditText).requestFocus();
        String typed = ground + "В том числе НДС 25.00 % - 240.00 р.";
        assertTrue(AppUnderTest.texts(form), SignedIn.await(() -> AppUnderTest.texts(form).contains("240.00 [VAT amount]")
                && AppUnderTest.texts(form).contains(typed + " [Purpose of payment]")));
        choose(activity, "Save");
        assertEquals(List.of("0", "25.0", "240.0", typed),
                values(kept(activity), "NDSCalculationType", "NDSPercent", "NDS", "Ground"));
    }

    /**
     * Notice to the receiver (the bank's setting offers e-mail and phone): switched on with
     * neither given, the form refuses to save; with the receiver's e-mail the bank keeps the order
     * with it.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void aNoticeToTheReceiverGoesWithItsEmail() throws Exception {
        PaymentFormActivity activity = openPaymentForm("Payment to a counterparty");
        View form = activity.getWindow().getDecorView();
        typeReceiver(form);
        type(form, "Amount", "1500");
        switchOn(form, "Notify the receiver");
        act(activity, "Save");
        String alert = refused(activity);
        assertTrue(alert, alert.contains("Enter the counterparty's e-mail or phone"));
        type(form, "Receiver's e-mail", "info@beta.ru");
        // With the notice on, the receiver is kept as a counterparty without asking; its OK goes on.
        act(activity, "Save");
        press(activity, "OK");
        assertEquals(List.of("info@beta.ru", ""), values(kept(activity), "Email", "Phone"));
    }

    /**
     * A new receiver kept as a counterparty on the save is stored on the phone under the
     * id the bank gave it (it was sent by its temporary id).
     */
    @Test
    public void aReceiverKeptAsACounterpartyIsStoredUnderTheBanksId() throws Exception {
        PaymentFormActivity activity = openPaymentForm("Payment to a counterparty");
        View form = activity.getWindow().getDecorView();
        typeReceiver(form);
        type(form, "Amount", "1500");
        act(activity, "Save");
        press(activity, "OK");
        press(activity, "OK");
        kept(activity);
        String id = server.area(DictionaryArea.class).corresps.keySet().iterator().next();
        MainDataManager data = MBSClient.getInstance().getForegroundState();
        List<String> stored = new ArrayList<>();
        for (BaseDictionaryData c : data.queryDictionary(data.getClientProfile(), "RemoteCorresp", new ArrayList<>())) {
            stored.add(c.getBankRecordId());
        }
        assertEquals(List.of(id), stored);
    }
}
