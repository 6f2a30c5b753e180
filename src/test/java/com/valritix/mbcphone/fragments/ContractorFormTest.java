/*
 * Robolectric test of adding a new counterparty with one requisite from the counterparties screen,
 * plus two view helpers that other tests reuse. The test opens the main screen and builds the
 * counterparties screen from an intent, then starts the form from the action button and fills it
 * by label. It picks a bank from the dictionary dialog, saves, and reads back the entry the bank
 * stored. tap and firstBicField walk a view tree, so they work on any root, a dialog's decor view
 * included.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bankserver.BankServer;
import bankserver.DictionaryArea;

/** A new counterparty, added from More → Counterparties, is kept by the bank. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContractorFormTest {

    /**
     * Started by signIn before each test and stopped after it.
     */
    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewCounterpartyIsAddedWithItsRequisites() throws Exception {
        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTRACTORS);
        Activity contractors = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
        // A condition that is never true, with its result ignored, used only for the time it
        // spends before the action button is clicked.
        SignedIn.await(() -> false);
        contractors.findViewById(R.id.actionButton).performClick();
        Intent form = shadowOf(contractors).getNextStartedActivity();
        assertNotNull("the form is started", form);
        ContractorFormActivity activity = Robolectric.buildActivity(ContractorFormActivity.class, form).setup().get();
        SignedIn.await(() -> false);
        View root = activity.getWindow().getDecorView();
        PaymentOrderTest.type(root, "Contractor name", "Beta LLC");
        PaymentOrderTest.type(root, "INN", "7702000002");
        // Adds a requisite block to the form, whose Account and BIC fields are filled next.
        tap(root, "New requisites");
        SignedIn.await(() -> false);
        PaymentOrderTest.type(root, "Account", "40702810000000000002");
        // The BIC is picked from the bank list the bank serves, through its shown field.
        View bic = firstBicField(root);
        assertTrue("the BIC field shows", bic.isShown());
        // Clicking the field's value opens the bank list as a DialogFragment tagged
        // "DictionaryDialog", looked up below.
        bic.findViewById(R.id.fieldValue).performClick();
        SignedIn.await(() -> false);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DictionaryDialog");
        tap(sheet.getDialog().getWindow().getDecorView(), "Central Savings Bank");
        SignedIn.await(() -> false);
        activity.findViewById(R.id.save_button).performClick();
        DictionaryArea dictionaries = server.area(DictionaryArea.class);
        assertTrue("the bank keeps it", SignedIn.await(() -> !dictionaries.corresps.isEmpty()));
        // Takes the first stored entry; no counterparty is added in this class before the form, so
        // it is expected to be the one just saved.
        DictionaryArea.Corresp saved = dictionaries.corresps.values().iterator().next();
        assertEquals("Beta LLC", saved.name);
        assertEquals("40702810000000000002", saved.account);
        // The BIC is not typed; it comes from the bank picked in the list.
        assertEquals("044525225", saved.bic);
        assertEquals("Central Savings Bank", saved.bankName);
    }

    /** Taps the row that shows this text, as a finger does. */
    static void tap(View root, String text) {
        // The matched view may be a label inside a clickable row, so the walk climbs parents until
        // one has a click listener and clicks that one.
        View row = PaymentOrderTest.find(root, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The first bank field (BIC) of the form. */
    static View firstBicField(View view) {
        // A match is a DictionaryFieldView whose form field label is "BankRu", taken here as the
        // BIC field.
        if (view instanceof DictionaryFieldView && "BankRu".equals(((DictionaryFieldView) view).getFormField().getLabel())) {
            return view;
        }
        // Depth-first with children in index order, so the first match in layout order wins; null
        // means nothing below this view matched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstBicField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
