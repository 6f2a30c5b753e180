package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import androidx.fragment.app.DialogFragment;

import app.account.AccountUtils;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.Request;

/** The payment templates the bank keeps, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Job 28: the templates screen lists the bank's templates; one deleted from its sheet is gone
     * from the bank and the list, and the row below it, tapped, opens its own sheet.
     */
    @Test
    public void aTemplateIsListedAndDeleted() throws Exception {
        BaseUnrecoverableActivity screen = openTemplateSheet(server, "Water");
        delete(screen);
        assertTrue(SignedIn.await(() -> !AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Rent")));
        assertEquals(List.of("TPL1"), List.copyOf(server.area(DocumentsArea.class).templates.keySet()));
        Request deleted = server.received.stream().filter(r -> r.is("document", "PaymentOrder", "deletetemplate")).findFirst().get();
        assertEquals("TPL0", deleted.element("p").getAttribute("a"));

        ((View) PaymentOrderTest.find(screen.getWindow().getDecorView(), "Water").getParent()).performClick();
        AppUnderTest.settle();
        delete(screen);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.templates_empty_message))));
        assertTrue(server.area(DocumentsArea.class).templates.isEmpty());
    }

    /** Deletes the template of the open sheet, confirmed. */
    private static void delete(BaseUnrecoverableActivity screen) throws Exception {
        PaymentOrderTest.find(sheet(screen).getWindow().getDecorView(), "Delete").performClick();
        AppUnderTest.settle();
        PaymentOrderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
    }

    /**
     * Puts payment order templates "Rent" and these (listed below it) at the bank, opens the
     * templates screen and Rent's sheet.
     */
    static BaseUnrecoverableActivity openTemplateSheet(BankServer server, String... others) throws Exception {
        List<String> names = new java.util.ArrayList<>(List.of("Rent"));
        names.addAll(List.of(others));
        for (String name : names) {
            DocumentsArea.Template template = new DocumentsArea.Template();
            template.id = "TPL" + names.indexOf(name);
            template.type = "PaymentOrder";
            template.name = name;
            template.fields.put("Receiver", "Rent".equals(name) ? "Beta LLC" : "Delta LLC");
            template.fields.put("PaymentType", "2");
            server.area(DocumentsArea.class).templates.put(template.id, template);
        }
        int account = StatementJobsTest.openMainScreen("40702810900000000001");
        assertTrue("the main screen chose the current account", SignedIn.await(() -> AccountUtils.getCurrentAccountId() != -1));
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.TEMPLATES, account);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("Rent [null]\nBeta LLC")));

        ((View) PaymentOrderTest.find(screen.getWindow().getDecorView(), "Rent").getParent()).performClick();
        AppUnderTest.settle();
        return screen;
    }

    static Dialog sheet(BaseUnrecoverableActivity screen) {
        return ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("com.valritix.mbcphone.dialogs.bottomsheet.TemplateBottomFragment_TAG")).getDialog();
    }
}
