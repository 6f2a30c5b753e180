package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.account.AccountUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.UIDrawerService;
import com.valritix.mbcphone.siab.R;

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
import bankserver.DocumentsArea;
import bankserver.Request;
import bankserver.StartArea;

/** The payment templates the bank keeps, from More → Templates, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = signedIn();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Signed in at a bank whose menu offers the templates (licence paid), keeping payment order
     * templates "Rent" (to Beta LLC) and "Water" below it.
     */
    static BankServer signedIn() throws Exception {
        return SignedIn.start(bank -> {
            AccountsArea.Customer customer = bank.area(AccountsArea.class).customers.get(0);
            customer.licenceInfo = "1";
            customer.licencePaid = "1";
            bank.area(StartArea.class).settings.put("menu", Map.of("Templates", "1"));
            for (String name : List.of("Rent", "Water")) {
                DocumentsArea.Template template = new DocumentsArea.Template();
                template.id = "TPL" + bank.area(DocumentsArea.class).templates.size();
                template.type = "PaymentOrder";
                template.name = name;
                template.fields.put("Receiver", "Rent".equals(name) ? "Beta LLC" : "Delta LLC");
                template.fields.put("PaymentType", "2");
                bank.area(DocumentsArea.class).templates.put(template.id, template);
            }
        });
    }

    /**
     * The templates screen lists the bank's templates; one renamed from its sheet is kept
     * and shown under the new name, and deleted from its sheet it is gone from the bank and the
     * list; the row below it, tapped, opens its own sheet.
     */
    @Test
    public void aTemplateIsRenamedAndDeleted() throws Exception {
        BaseUnrecoverableActivity screen = openTemplates(HomeJobsTest.homeWithAccounts()).get();
        assertTrue(shows(screen, "Rent [null]\nBeta LLC"));
        openSheet(screen, "Rent");
        PaymentOrderTest.find(sheet(screen).getWindow().getDecorView(), "Rename").performClick();
        AppUnderTest.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.inputText)).setText("Rent for June");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows(screen, "Rent for June [null]\nBeta LLC"));
        assertEquals("Rent for June", server.area(DocumentsArea.class).templates.get("TPL0").name);

        openSheet(screen, "Rent for June");
        delete(screen);
        assertTrue(SignedIn.await(() -> !AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Rent")));
        assertEquals(List.of("TPL1"), List.copyOf(server.area(DocumentsArea.class).templates.keySet()));
        Request deleted = server.received.stream().filter(r -> r.is("document", "PaymentOrder", "deletetemplate")).findFirst().get();
        assertEquals("TPL0", deleted.element("p").getAttribute("a"));

        openSheet(screen, "Water");
        delete(screen);
        assertTrue(shows(screen, screen.getString(R.string.templates_empty_message)));
        assertTrue(server.area(DocumentsArea.class).templates.isEmpty());
    }

    /**
     * The screen opened a second time: it lists each template once, so the one deleted
     * leaves no row (the first screen's receivers, put back on the bus as it was destroyed, ran the
     * list's answer twice).
     */
    @Test
    public void theScreenOpenedAgainLosesTheRowOfTheTemplateDeleted() throws Exception {
        MainScreenActivity main = HomeJobsTest.homeWithAccounts();
        ActivityController<BaseUnrecoverableActivity> first = openTemplates(main);
        assertTrue(shows(first.get(), "Water"));
        first.get().onBackPressed();
        first.pause().stop().destroy();

        BaseUnrecoverableActivity screen = openTemplates(main).get();
        assertTrue(shows(screen, "Water"));
        openSheet(screen, "Rent");
        delete(screen);
        assertTrue(SignedIn.await(() -> !server.area(DocumentsArea.class).templates.containsKey("TPL0")));
        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), comesTo(screen, shown -> !shown.contains("Rent")));
    }

    /**
     * A payment to a counterparty with "Save as a template" on takes the receiver
     * as the template's name; the name erased, the form refuses to save; named, the bank keeps
     * the order and a template of that name, which More → Templates lists.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void aPaymentSavedAsATemplateIsListed() throws Exception {
        MainScreenActivity main = PaymentOrderTest.addTab(server);
        PaymentOrderTest.find(main.getWindow().getDecorView(), "Payment to a counterparty").performClick();
        PaymentFormActivity activity = PaymentOrderTest.drawn(shadowOf(main).getNextStartedActivity());
        View form = activity.getWindow().getDecorView();
        PaymentOrderTest.typeReceiver(form);
        PaymentOrderTest.type(form, "Amount", "1500");
        PaymentOrderTest.switchOn(form, "Save as a template");
        assertTrue(AppUnderTest.texts(form), AppUnderTest.texts(form).contains("Beta LLC [Template name]"));
        PaymentOrderTest.type(form, "Template name", "");
        PaymentOrderTest.choose(activity, "Save");
        String alert = PaymentOrderTest.press(activity, "OK");
        assertTrue(alert, alert.contains("Enter the template name"));
        assertTrue(server.received.stream().noneMatch(r -> r.is("document", "PaymentOrder", "put")));

        PaymentOrderTest.type(form, "Template name", "Beta supplies");
        PaymentOrderTest.choose(activity, "Save");
        assertEquals("1500.0", PaymentOrderTest.kept(server, activity).fields.get("Amount"));
        BaseUnrecoverableActivity screen = openTemplates(main).get();
        assertTrue(shows(screen, "Beta supplies [null]\nBeta LLC"));
    }

    /**
     * Whether the screen comes to show this text (the clock let run, for the list to draw its rows).
     * The drawer service's starts waiting are taken together, before the tasks they post run, as
     * the main thread takes starts queued together: a task two of them dispatch runs twice.
     */
    private static boolean shows(BaseUnrecoverableActivity screen, String text) throws InterruptedException {
        return comesTo(screen, shown -> shown.contains(text));
    }

    private static boolean comesTo(BaseUnrecoverableActivity screen, Predicate<String> shown) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Robolectric.buildService(UIDrawerService.class, service).create().startCommand(0, i);
            }
            if (shown.test(AppUnderTest.texts(screen.getWindow().getDecorView()))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Deletes the template of the open sheet, confirmed. */
    private static void delete(BaseUnrecoverableActivity screen) throws Exception {
        PaymentOrderTest.find(sheet(screen).getWindow().getDecorView(), "Delete").performClick();
        AppUnderTest.settle();
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
    }

    /** The templates screen, as More → Templates opens it from the home screen. */
    static ActivityController<BaseUnrecoverableActivity> openTemplates(MainScreenActivity main) throws Exception {
        assertTrue("the home screen chose the current account", SignedIn.await(() -> AccountUtils.getCurrentAccountId() != -1));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();
        StatementJobsTest.tap(main.findViewById(R.id.recyclerView), main.getString(R.string.templates));
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps the row of this template, opening its sheet. */
    static void openSheet(BaseUnrecoverableActivity screen, String name) throws Exception {
        assertTrue(shows(screen, name));
        ((View) PaymentOrderTest.find(screen.getWindow().getDecorView(), name).getParent()).performClick();
        AppUnderTest.settle();
    }

    static Dialog sheet(BaseUnrecoverableActivity screen) {
        return ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("com.valritix.mbcphone.dialogs.bottomsheet.TemplateBottomFragment_TAG")).getDialog();
    }
}
