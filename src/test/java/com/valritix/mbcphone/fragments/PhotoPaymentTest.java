package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.widget.forms.PaymentEditFormController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.PaymentOrderArea;

/** Job 22: a payment from the receipt the user picked, read by the bank. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PhotoPaymentTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
        AccountsArea.Customer customer = server.area(AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        customer.photoPay = "1";
        server.area(AccountsArea.class).accounts.get(0).type = 1;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The receipt file the user picked (the gallery pick is the device's part: PaymentTypeChooser
     * hands its Uri on as here) goes to the bank, which reads the payment details from it; asked
     * again a second later, it answers the order, and the form of a new payment opens filled in.
     */
    @Test
    public void theReceiptIsReadIntoANewPayment() throws Exception {
        StatementJobsTest.openMainScreen("40702810900000000001");
        File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.pdf");
        Files.write(receipt.toPath(), ("%PDF-1.4\nST00012|Name=Gamma LLC|PersonalAcc=40702810000000000003|BankName=Test Bank"
                + "|BIC=044525000|CorrespAcc=30101810000000000000|PayeeINN=7703000003|Sum=250000|Purpose=Invoice 9\n")
                .getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentFormActivity.class)
                .putExtra("ActionID", "VIEW").putExtra("PaymentType", 4).putExtra("NeedPreview", false)
                .putExtra("SavePath", Uri.fromFile(receipt));
        PaymentFormActivity activity = Robolectric.buildActivity(PaymentFormActivity.class, intent).setup().get();
        PaymentOrderArea bank = server.area(PaymentOrderArea.class);
        assertTrue("the receipt goes to the bank", SignedIn.await(() -> !bank.receipts.isEmpty()));
        SignedIn.await(() -> false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedIn.await(() -> false);
        PaymentOrderTest.press(activity, "OK");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("NEW_FROM_PHOTO", next.getStringExtra("ActionID"));
        PaymentFormActivity form = Robolectric.buildActivity(PaymentFormActivity.class, next).setup().get();
        assertTrue(SignedIn.await(() -> ((PaymentEditFormController) form.getFormController()).getFieldsListener() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String shown = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Gamma LLC [Receiver]") && shown.contains("7703000003 [Receiver INN]")
                && shown.contains("2500.00 [Amount]") && shown.contains("Invoice 9 [Purpose of payment]"));
    }
}
