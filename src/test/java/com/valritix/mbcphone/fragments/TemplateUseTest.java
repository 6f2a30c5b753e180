/*
 * Checks that creating a payment from a template's sheet opens the payment form filled with that
 * template's details. Each test signs in through TemplatesTest.signedIn, which seeds the templates
 * "Rent" and "Water", and stops the server afterwards. Both tests take the same path: open the
 * templates screen from home, open the sheet of "Rent", and press its create action. They then
 * build the payment form from the intent that the press recorded.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** A payment created from a template opens the payment form filled from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TemplateUseTest {

    /**
     * The bank each test signs in to; its template store is edited directly before the screen
     * reads it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        // Seeds "Rent" (receiver Beta LLC) and "Water", both payment orders, with the templates
        // menu item switched on.
        server = TemplatesTest.signedIn();
    }

    @After
    public void stopServer() throws Exception {
        // Stopping the server after each test means the next test starts against freshly seeded
        // templates.
        server.stop();
    }

    @Test
    public void aPaymentFromATemplateCarriesItsDetails() throws Exception {
        BaseUnrecoverableActivity screen = TemplatesTest.openTemplates(HomeJobsTest.homeWithAccounts()).get();
        TemplatesTest.openSheet(screen, "Rent");
        TemplatesTest.sheet(screen).findViewById(R.id.item_action_create).performClick();
        // Robolectric only records the start, so the form is not running until it is built from
        // this intent below.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentFormActivity.class.getName(), opened.getComponent().getClassName());
        PaymentFormActivity payment = Robolectric.buildActivity(PaymentFormActivity.class, opened).setup().get();
        // "Beta LLC" appears only as the receiver that signedIn gave "Rent", so finding it proves
        // the form took the template's fields.
        assertTrue("the form shows the template's receiver",
                SignedIn.await(() -> AppUnderTest.texts(payment.getWindow().getDecorView()).contains("Beta LLC")));
    }

    /** The template's payer text after "//" follows the payer's name whole, even where it repeats the part before "//". */
    @Test
    public void aPaymentFromATemplateKeepsThePayersTextAfterTheSeparator() throws Exception {
        // Every template's payer is set to "Alpha//Alpha Tower", whose part before "//" repeats
        // the start of the payer's name.
        server.area(DocumentsArea.class).templates.values().forEach(t -> t.fields.put("Payer", "Alpha//Alpha Tower"));
        BaseUnrecoverableActivity screen = TemplatesTest.openTemplates(HomeJobsTest.homeWithAccounts()).get();
        TemplatesTest.openSheet(screen, "Rent");
        TemplatesTest.sheet(screen).findViewById(R.id.item_action_create).performClick();
        PaymentFormActivity payment = Robolectric.buildActivity(PaymentFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The wait's result is dropped; the assertion below repeats the check with the full shown
        // text as its message, so a failure reports what the form displayed.
        SignedIn.await(() -> AppUnderTest.texts(payment.getWindow().getDecorView()).contains("Alpha LLC//Alpha Tower"));
        String shown = AppUnderTest.texts(payment.getWindow().getDecorView());
        // The part before "//" becomes the payer's name "Alpha LLC", and "Alpha Tower" after it is
        // kept whole. The repeated "Alpha" therefore does not shorten or merge it.
        assertTrue(shown, shown.contains("Alpha LLC//Alpha Tower"));
    }
}
