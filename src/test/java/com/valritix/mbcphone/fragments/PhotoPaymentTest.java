package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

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
import bankserver.DocumentsArea;
import bankserver.PaymentOrderArea;

/** A payment from the receipt the user picked, read by the bank. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PhotoPaymentTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = PaymentOrderTest.signInPayer();
        server.area(AccountsArea.class).customers.get(0).photoPay = "1";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Pay by photo from the add tab, with two ruble accounts: the user picks the receipt file (the
     * gallery is a device app: the test hands its pick back as it would), the bank reads the
     * payment details from it, and asked again a second later, answers the order; the form of a
     * new payment opens filled in, and saved from the payer account the user picks, the bank keeps it.
     */
    @Test
    public void theReceiptIsReadIntoANewPayment() throws Exception {
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", accounts.customers.get(0), "RUR", "810", 5000));
        File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.pdf");
        Files.write(receipt.toPath(), ("%PDF-1.4\nST00012|Name=Gamma LLC|PersonalAcc=40702810000000000003|BankName=Test Bank"
                + "|BIC=044525000|CorrespAcc=30101810000000000000|PayeeINN=7703000003|Sum=250000|Purpose=Invoice 9\n")
                .getBytes(StandardCharsets.UTF_8));
        ResolveInfo files = new ResolveInfo();
        files.activityInfo = new ActivityInfo();
        files.activityInfo.applicationInfo = new ApplicationInfo();
        files.activityInfo.packageName = files.activityInfo.applicationInfo.packageName = "com.android.documentsui";
        files.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), files);
        MainScreenActivity main = PaymentOrderTest.addTab(server);
        PaymentOrderTest.find(main.getWindow().getDecorView(), "Pay by photo").performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
        PaymentFormActivity activity = Robolectric.buildActivity(PaymentFormActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PaymentOrderArea bank = server.area(PaymentOrderArea.class);
        assertTrue("the receipt goes to the bank", SignedIn.await(() -> !bank.receipts.isEmpty()));
        SignedIn.await(() -> false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedIn.await(() -> false);
        PaymentOrderTest.press(activity, "OK");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("NEW_FROM_PHOTO", next.getStringExtra("ActionID"));
        PaymentFormActivity form = PaymentOrderTest.drawn(next);
        String shown = AppUnderTest.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Gamma LLC [Receiver]") && shown.contains("7703000003 [Receiver INN]")
                && shown.contains("2500.00 [Amount]") && shown.contains("Invoice 9 [Purpose of payment]"));

        // Either ruble account may pay: saved with no payer picked, the bank refuses the order; the
        // form offers the payer account, and the user picks it.
        PaymentOrderTest.choose(form, "Save");
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(ShadowDialog
                .getLatestDialog().getWindow().getDecorView()).contains("The payer account is not filled in")));
        assertTrue(server.area(DocumentsArea.class).documents.isEmpty());
        PaymentOrderTest.pickInSheet(form, "PayerAccount", "40702...00003");
        PaymentOrderTest.choose(form, "Save");
        assertEquals(List.of("40702810900000000003", "Gamma LLC", "2500.0"),
                PaymentOrderTest.values(PaymentOrderTest.kept(server, form), "PayerAccount", "Receiver", "Amount"));
    }
}
