/*
 * Checks that a counterparty payment's purpose can take utility-payment details from a separate
 * form. The test signs in as a payer with utilities allowed and types an amount. It opens the
 * utility form from the payment and switches on the payment document identifier. It types a valid
 * identifier and builds the purpose. Going back hands the built purpose to the payment as the
 * "GROUND" extra, which the test feeds to the payment form.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.activities.ZHKUPaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bankserver.AccountsArea;
import bankserver.BankServer;

/** The utility (ZhKU) details of a payment, put into its purpose. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ZhkuPaymentTest {

    /**
     * The bank, started per test and stopped after it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = PaymentOrderTest.signInPayer();
        // Setting this customer's utilities flag to "1" is what makes the payment form offer the
        // "Utility payment" button.
        server.area(AccountsArea.class).customers.get(0).utilities = "1";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The counterparty payment's purpose offers the utility details when the bank allows them; the
     * button opens their form with the payment document switch, the period and the consumer's
     * details; a valid document identifier added goes into the purpose (before the VAT line the
     * amount typed put there) handed back to the payment, which shows it.
     */
    @Test
    public void thePurposeOpensTheUtilityDetails() throws Exception {
        PaymentFormActivity payment = PaymentOrderTest.openPaymentForm(server, "Payment to a counterparty");
        // The amount is typed first because it puts the VAT line into the purpose, which the
        // result below must keep.
        PaymentOrderTest.type(payment.getWindow().getDecorView(), "Amount", "1500");
        PaymentOrderTest.find(payment.getWindow().getDecorView(), "Utility payment").performClick();
        Intent opened = shadowOf(payment).getNextStartedActivity();
        assertEquals(ZHKUPaymentFormActivity.class.getName(), opened.getComponent().getClassName());
        ZHKUPaymentFormActivity details = Robolectric.buildActivity(ZHKUPaymentFormActivity.class, opened).setup().get();
        // The condition never holds and the result is dropped, so this call only lets time pass
        // for the form to draw; the same holds below.
        SignedIn.await(() -> false);
        String shown = AppUnderTest.texts(details.getWindow().getDecorView());
        // The identifier field is hidden at first; only its switch label shows, beside the period
        // and full name fields.
        assertTrue(shown, shown.contains("Payment document identifier") && shown.contains("[Period paid for]")
                && shown.contains("[Full name]") && !shown.contains("[Document identifier]"));
        // The switch has no text of its own, so it is reached through the parent of its label.
        View label = PaymentOrderTest.find(details.getWindow().getDecorView(), "Payment document identifier");
        ((View) label.getParent()).findViewById(R.id.fieldSwitch).performClick();
        SignedIn.await(() -> false);
        assertTrue("the switch shows the document identifier",
                AppUnderTest.texts(details.getWindow().getDecorView()).contains("[Document identifier]"));
        // The field is found by its hint, the only text that sets it apart from the other empty
        // inputs.
        EditText id = (EditText) PaymentOrderTest.find(details.getWindow().getDecorView(),
                v -> v instanceof EditText && "Document identifier".contentEquals(String.valueOf(((EditText) v).getHint())));
        id.requestFocus();
        id.setText("12АБ123456-01-1011");
        // Runs the main looper two seconds on, so delayed work triggered by the typing runs before
        // the build button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        details.findViewById(R.id.buildGroundBtn).performClick();
        SignedIn.await(() -> false);
        assertTrue("the purpose shows the document identifier",
                AppUnderTest.texts(details.getWindow().getDecorView()).contains("12АБ123456-01-1011///"));
        details.onBackPressed();
        // Going back sets the activity's result, and the purpose travels in its "GROUND" extra.
        String ground = shadowOf(details).getResultIntent().getStringExtra("GROUND");
        // The identifier line comes before the VAT line from the 1500 typed: 20% included in 1500
        // is 1500 × 20 / 120 = 250.00.
        assertEquals("12АБ123456-01-1011///\nВ том числе НДС 20.00 % - 250.00 р.", ground);
        // Robolectric does not pass results between activities, so the payment receives the
        // details form's result code and intent by hand, matched to the intent that opened it.
        shadowOf(payment).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The purpose field shows the text followed by its label in brackets.
        assertTrue("the payment's purpose shows it", SignedIn.await(() -> AppUnderTest.texts(payment.getWindow().getDecorView())
                .contains(ground + " [Purpose of payment]")));
    }
}
