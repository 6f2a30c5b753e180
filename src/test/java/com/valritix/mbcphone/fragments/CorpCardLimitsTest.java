/*
 * Signs in to a bank that allows CorpCardLimitChange on active cards, for a customer with a paid
 * licence. The test adds a limit to the first card and goes from the card to its limits list, into
 * one limit's form and back, then sends the change. The static signIn and findByHint are also used
 * by other tests. The limit form's result is handed to the list with receiveResult before the list
 * is read.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.activities.CorpCardLimitFormActivity;
import com.valritix.mbcphone.activities.CorpCardLimitsFormActivity;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.CorpCardArea;
import bankserver.StartArea;

/** A corporate card's limits and a request to change them, from the card's screen. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardLimitsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = signIn("CorpCardLimitChange");
    }

    /** Signs in to a bank that allows these card requests on active cards, for a customer whose licence is paid. */
    static BankServer signIn(String... requests) throws Exception {
        // Each request name maps to "ACTIVE". For example, signIn("CorpCardBlock",
        // "CorpCardReissue") gives {CorpCardBlock=ACTIVE, CorpCardReissue=ACTIVE}. A repeated name
        // makes one key, and no names give an empty map.
        Map<String, String> allowed = new HashMap<>();
        for (String request : requests) {
            allowed.put(request, "ACTIVE");
        }
        return SignedIn.start(bank -> {
            bank.area(StartArea.class).settings.put("corpcard", allowed);
            // Only the first customer in the accounts area gets licenceInfo and licencePaid set to
            // "1".
            AccountsArea.Customer customer = bank.area(AccountsArea.class).customers.get(0);
            customer.licenceInfo = "1";
            customer.licencePaid = "1";
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The edit box of a form field, by the field's caption. */
    static EditText findByHint(View view, String hint) {
        // The search is depth-first. The view itself is returned if it is an EditText whose hint
        // reads the same; String.valueOf turns a null hint into "null". Otherwise the children are
        // searched in order and the first match wins, with null returned when nothing matches.
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group skips the
        // loop and the cast is never reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findByHint(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The card's limits are shown; a limit left without an amount is refused, one changed is
     * sent to the bank with its new sum.
     */
    @Test
    public void theCardsLimitsAreShownAndAChangeIsSentToTheBank() throws Exception {
        // The limit's two amounts, 30000 and 12000, are expected on screen as "30 000.00" and "12
        // 000.00", with a space between thousands and two decimals.
        server.area(CorpCardArea.class).cards.get(0).limits.add(new CorpCardArea.Limit("L1", "LT1", 30000, 12000));
        CorpCardActivity card = CorpCardJobsTest.openFirstCard(CorpCardJobsTest.openCards(server));
        card.findViewById(R.id.action_item_limits).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorpCardLimitsFormActivity limits = Robolectric.buildActivity(CorpCardLimitsFormActivity.class, next).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(limits.findViewById(R.id.content)).contains("Daily purchases")));
        String shown = AppUnderTest.texts(limits.findViewById(R.id.content));
        assertTrue(shown, shown.contains("30 000.00") && shown.contains("12 000.00"));

        RecyclerView list = limits.findViewById(R.id.recyclerView);
        // The row's view holder can be fetched because setup has already laid the list out. Its
        // limit_item_layout is what opens the limit's form.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.limit_item_layout).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorpCardLimitFormActivity limit = Robolectric.buildActivity(CorpCardLimitFormActivity.class, next).setup().get();
        EditText amount = findByHint(limit.findViewById(R.id.recyclerView), "Limit amount");
        amount.requestFocus();
        amount.setText("");
        // With the amount cleared, save must show the limit_amount_not_specified alert and leave
        // the form open.
        limit.findViewById(R.id.saveButton).performClick();
        AppUnderTest.settle();
        // A limit without an amount is not taken: the user is told so and stays on the form.
        DialogFragment told = (DialogFragment) limit.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        assertTrue(AppUnderTest.texts(told.getDialog().getWindow().getDecorView()).contains(limit.getString(R.string.limit_amount_not_specified)));
        assertFalse(limit.isFinishing());
        told.dismiss();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        amount.requestFocus();
        amount.setText("45000.00");
        limit.findViewById(R.id.saveButton).performClick();
        // The list receives the limit form's result code and intent through its shadow. Only then
        // can the list show the new sum.
        shadowOf(limits).receiveResult(next, shadowOf(limit).getResultCode(), shadowOf(limit).getResultIntent());
        AppUnderTest.settle();
        assertTrue(AppUnderTest.texts(list).contains("45 000.00"));

        // The actions button starts an ActionFormActivity, which is built so it can run. The
        // request matches only if CardID is CC1 and LimitSum 45000.00 directly precedes
        // LimitTypeId LT1 in the body, because the two fields are checked as one string.
        limits.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue("the bank receives the request", SignedIn.await(() -> server.received.stream().anyMatch(r ->
                r.is("document", "CorpCardLimitChange", "put") && r.body.contains("<p n=\"CardID\" v=\"CC1\"/>")
                        && r.body.contains("<field n=\"LimitSum\" v=\"45000.00\"/><field n=\"LimitTypeId\" v=\"LT1\"/>"))));
    }
}
