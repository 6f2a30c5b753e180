/*
 * Robolectric tests of editing, adding and deleting a counterparty's requisites, each run against
 * a bank that signIn starts with the counterparties menu on and stopServer stops. The screens are
 * reached through helpers of ContractorsTest and ContractorPayTest, which put counterparty "7"
 * (and, when asked, "8") into the bank's DictionaryArea before the screens load. Each flow taps
 * real views, takes the next started intent from a Robolectric shadow and builds that activity by
 * hand. It then checks the bank's stored entries and the text on screen.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.activities.ContractorRequisitesActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DictionaryArea;

import java.util.List;

/** A counterparty's name and INN, edited from its sheet, are changed at the bank. */
@RunWith(RobolectricTestRunner.class)
public class ContractorEditTest {

    /**
     * Replaced by signIn before each test and stopped after it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = ContractorsTest.signInWithMenu();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCounterpartysCommonFieldsAreEdited() throws Exception {
        Activity contractors = ContractorsTest.openWithOne(server);
        // The entry is fetched before the edit and read after it, so the checks pass only if the
        // bank changes this same object rather than storing a new one under "7".
        DictionaryArea.Corresp c = server.area(DictionaryArea.class).corresps.get("7");
        DictionaryArea dictionaries = server.area(DictionaryArea.class);
        RecyclerView list = contractors.findViewById(R.id.recyclerView);
        assertTrue(SignedIn.await(() -> list.getChildCount() > 0));
        ContractorsTest.tapFirstRow(list);
        // Waiting for the edit action, not just for any dialog, keeps an earlier dialog from
        // satisfying the wait.
        assertTrue("the counterparty's sheet opens", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_action_edit) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_action_edit).performClick();
        Intent form = shadowOf(contractors).getNextStartedActivity();
        assertNotNull("the form is started", form);
        ContractorFormActivity activity = Robolectric.buildActivity(ContractorFormActivity.class, form).setup().get();
        // A condition that is never true, with its result ignored: the call is used only for the
        // time it spends, letting the form load before fields are typed.
        SignedIn.await(() -> false);
        View root = activity.getWindow().getDecorView();
        // Fields are found by their shown labels, so these label texts must match the form's.
        PaymentOrderTest.type(root, "Contractor name", "Horns and Hooves JSC");
        PaymentOrderTest.type(root, "INN", "7701234568");
        activity.findViewById(R.id.save_button).performClick();
        assertTrue("the bank changes it", SignedIn.await(() -> "Horns and Hooves JSC".equals(c.name)));
        assertEquals("7701234568", c.inn);
        // This form edits the name and INN only, so the account keepOne set must survive
        // unchanged.
        assertEquals("the requisites stay", "40702810000000000001", c.account);
        // Still one entry: the save changed the fields of "7" and added nothing.
        assertEquals(1, dictionaries.corresps.size());
    }

    /** Requisites: an account changed from the counterparty's requisites, at the bank and on the screen. */
    @Test
    public void aRequisiteIsEdited() throws Exception {
        ContractorRequisitesActivity requisites = ContractorPayTest.openRequisites(server);
        requisites.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        // The actions menu's edit entry is pressed by its shown text, read from the same string
        // resource the app uses.
        PaymentOrderTest.press(requisites, requisites.getString(R.string.action_edit));
        Intent started = shadowOf(requisites).getNextStartedActivity();
        ContractorFormActivity form = Robolectric.buildActivity(ContractorFormActivity.class, started).setup().get();
        SignedIn.await(() -> false);
        PaymentOrderTest.type(form.getWindow().getDecorView(), "Account", "40702810000000000005");
        form.findViewById(R.id.save_button).performClick();
        // Fetched after the save; the wait below reads its account again on each try until the
        // bank's change is seen.
        DictionaryArea.Corresp c = server.area(DictionaryArea.class).corresps.get("7");
        assertTrue("the bank changes it", SignedIn.await(() -> "40702810000000000005".equals(c.account)));
        assertEquals("Horns and Hooves LLC", c.name);
        SignedIn.await(() -> false);
        // Dismisses the dialog the form shows after saving, after which the form must be
        // finishing.
        PaymentOrderTest.press(form, "OK");
        assertTrue(SignedIn.await(form::isFinishing));
        // The two activities were built separately, so the form's result code and intent are
        // handed to the requisites screen by hand, as the system would on return.
        shadowOf(requisites).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        View root = requisites.getWindow().getDecorView();
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("40702810000000000005")));
    }

    /** Requisites: an account being edited stays typed when the screen turns. */
    @Test
    public void anEditedAccountStaysWhenTheScreenTurns() throws Exception {
        ContractorRequisitesActivity requisites = ContractorPayTest.openRequisites(server);
        requisites.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        PaymentOrderTest.press(requisites, requisites.getString(R.string.action_edit));
        // The controller is kept, not just its activity, so that the form can be recreated below
        // as a screen turn does.
        ActivityController<ContractorFormActivity> form = Robolectric.buildActivity(ContractorFormActivity.class,
                shadowOf(requisites).getNextStartedActivity()).setup();
        SignedIn.await(() -> false);
        PaymentOrderTest.type(form.get().getWindow().getDecorView(), "Account", "40702810000000000005");
        // After recreate, form.get() returns the new activity instance, which is why the root view
        // is read again below.
        form.recreate();
        View root = form.get().getWindow().getDecorView();
        // The typed account is expected in the grouped form the field displays, 40702 810 0
        // 00000000005, not as the plain digits typed.
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("40702 810 0 00000000005")));
    }

    /**
     * Requisites: More → Counterparties → the counterparty → Payment requisites → "+": a
     * second account at another bank, its BIC picked through the shown field, is kept beside the first.
     */
    @Test
    public void aSecondAccountAtAnotherBankIsAdded() throws Exception {
        // keepOne runs before any screen opens, and its returned object is kept so the new entry
        // can later be told apart from it by identity.
        DictionaryArea.Corresp first = ContractorsTest.keepOne(server);
        // Here the counterparties screen is reached through the More tab of a home screen with
        // accounts.
        Activity contractors = ContractorsTest.fromMore(HomeJobsTest.homeWithAccounts()).get();
        ContractorsTest.openSheet(contractors).findViewById(R.id.item_action_payment_requisites).performClick();
        ContractorRequisitesActivity requisites = Robolectric.buildActivity(ContractorRequisitesActivity.class,
                shadowOf(contractors).getNextStartedActivity()).setup().get();
        SignedIn.await(() -> false);
        // The requisites screen's main_action menu item starts the form for a new requisite; its
        // intent is taken from that screen's shadow.
        shadowOf(requisites).clickMenuItem(R.id.main_action);
        ContractorFormActivity form = Robolectric.buildActivity(ContractorFormActivity.class,
                shadowOf(requisites).getNextStartedActivity()).setup().get();
        SignedIn.await(() -> false);
        View root = form.getWindow().getDecorView();
        PaymentOrderTest.type(root, "Account", "40702810000000000009");
        View bic = ContractorFormTest.firstBicField(root);
        assertTrue("the BIC field shows", bic.isShown());
        // Clicking the field's value opens the bank list as a DialogFragment tagged
        // "DictionaryDialog", which is looked up below.
        bic.findViewById(R.id.fieldValue).performClick();
        SignedIn.await(() -> false);
        DialogFragment banks = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
        ContractorFormTest.tap(banks.getDialog().getWindow().getDecorView(), "North-West Savings Bank");
        SignedIn.await(() -> false);
        form.findViewById(R.id.save_button).performClick();
        DictionaryArea dictionaries = server.area(DictionaryArea.class);
        assertTrue("the bank keeps both", SignedIn.await(() -> dictionaries.corresps.size() == 2));
        // The added entry is whichever stored value is not the very object keepOne stored, which
        // holds only while the bank keeps that object in its map.
        DictionaryArea.Corresp added = dictionaries.corresps.values().stream().filter(c -> c != first).findFirst().get();
        // Name and INN come from the counterparty, the account from typing, and the BIC and bank
        // name from the picked bank.
        assertEquals(List.of("Horns and Hooves LLC", "7701234567", "40702810000000000009", "044030653", "North-West Savings Bank"),
                List.of(added.name, added.inn, added.account, added.bic, added.bankName));
        // The first requisite's account and BIC stay as keepOne set them.
        assertEquals(List.of("40702810000000000001", "044525225"), List.of(first.account, first.bic));
    }

    /** Requisites: one of a counterparty's two requisites deleted; the other stays on the screen. */
    @Test
    public void oneOfTwoRequisitesIsDeleted() throws Exception {
        // Called before openRequisites, whose keepOne adds "7", so the bank holds both "7" and "8"
        // when the screen loads.
        ContractorsTest.addSecondRequisite(server);
        ContractorRequisitesActivity requisites = ContractorPayTest.openRequisites(server);
        requisites.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        // The delete entry is pressed by its string resource text; a confirmation AlertDialog
        // follows, and its positive button confirms.
        PaymentOrderTest.press(requisites, requisites.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DictionaryArea dictionaries = server.area(DictionaryArea.class);
        assertTrue("the bank deletes it", SignedIn.await(() -> dictionaries.corresps.size() == 1));
        // "8" is kept, so the one deleted is "7", the requisite openRequisites checked by its BIC
        // 044525225.
        assertTrue(dictionaries.corresps.containsKey("8"));
        String deleted = requisites.getString(R.string.payment_requisites_successfully_deleted);
        assertTrue("the user is told", SignedIn.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(deleted)));
        PaymentOrderTest.press(requisites, "OK");
        View root = requisites.getWindow().getDecorView();
        // After OK the screen stays open and shows the remaining requisite's BIC.
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("044030653")));
        assertFalse(requisites.isFinishing());
    }
}
