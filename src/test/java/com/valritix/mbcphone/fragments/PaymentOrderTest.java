package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.PaymentEditFormController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bankserver.BankServer;

/**
 * Payment orders as a user makes them: signed in (licence paid, a ruble account to pay from), the
 * main screen's add tab offers the payment types, and the form of a payment to a counterparty
 * opens from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentOrderTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
        // The customer's licence is paid, as the bank says for a customer who paid it.
        bankserver.AccountsArea.Customer customer = server.area(bankserver.AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        // A ruble account of a type payments are made from (types 0 and 4 are left out of them).
        server.area(bankserver.AccountsArea.class).accounts.get(0).type = 1;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The shown view with this text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen as the sign-in opens it, past the control question offer, with its data loaded. */
    private MainScreenActivity mainScreen() throws Exception {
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

    /** Jobs 19 and 20: the add tab offers the payment types; a payment to a counterparty opens its form. */
    private PaymentFormActivity openPaymentForm() throws Exception {
        MainScreenActivity main = mainScreen();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_add);
        SignedIn.await(() -> false);
        String shown = AppUnderTest.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Payment to a counterparty") && shown.contains("Payment to the budget"));
        find(main.getWindow().getDecorView(), "Payment to a counterparty").performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertNotNull("the payment form is started", form);
        return Robolectric.buildActivity(PaymentFormActivity.class, form).setup().get();
    }

    /** Jobs 19 and 20: the new payment's form asks the bank for the order's next number and draws its fields. */
    @Test
    public void aPaymentToACounterpartyOpensItsFormWithTheNextNumber() throws Exception {
        PaymentFormActivity activity = openPaymentForm();
        assertTrue("the form asks the bank for the next number", SignedIn.await(() -> server.received.stream()
                .anyMatch(r -> r.is("document", "PaymentOrder", "documentnumber"))));
        assertTrue(activity.findViewById(R.id.actionsButton).isShown());
        assertTrue("the form draws its fields", SignedIn.await(() -> ((PaymentEditFormController) activity.getFormController())
                .getFieldsListener() != null));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        String shown = AppUnderTest.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Payer account]") && shown.contains("Alpha LLC"));
    }
}
