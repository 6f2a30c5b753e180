/*
 * Holds helpers that the other corporate-card tests call, plus two tests of the cards list: the
 * action button's tooltip with a card's details, and filtering by status. openCards needs the bank
 * to list account 40702810900000000001 with holder IVANOV IVAN. openFirstCard takes the next
 * intent started on the application, so it must run right after the list is shown and before
 * anything else starts an activity.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.activities.CorpCardFormActivity;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.CorpCardArea;

/** Corporate cards from the account menu, signed in on the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardJobsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The screen the account menu opens for this account, with the intent AccountMenuPresenter builds. */
    static BaseUnrecoverableActivity open(BaseUnrecoverableActivity.TargetFragment target, int accountId) {
        // AccountID and TARGET_FRAGMENT are put on the intent as extras. setup takes the activity
        // through create, start and resume, so the returned screen is already showing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("AccountID", accountId);
        intent.putExtra("TARGET_FRAGMENT", target);
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    /** Opens the account's corporate cards from its menu, once the bank's card is listed. */
    static BaseUnrecoverableActivity openCards(BankServer server) throws Exception {
        // The screen is reached through the account's menu item, as a user would, rather than by
        // building the intent directly.
        BaseUnrecoverableActivity screen = HomeJobsTest.fromMenu("40702810900000000001", R.id.item_corp_cards);
        // The screen is returned only after a "corpcard" request has reached the server and the
        // holder's name is shown. If the wait fails, the message carries the screen's texts.
        assertTrue("the cards are asked for", AppUnderTest.await(server, "corpcard"));
        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("IVANOV IVAN")));
        return screen;
    }

    /** Taps the first card of the list and returns the card's screen. */
    static CorpCardActivity openFirstCard(BaseUnrecoverableActivity screen) {
        // Row 0 of the recycler inside corp_cards_list is tapped. The intent it starts is read
        // from the application's shadow, not the activity's.
        CurTransfersTest.tap(screen.findViewById(R.id.corp_cards_list).findViewById(R.id.recyclerView), 0);
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The target class is checked before building, so a tap that opens some other screen fails
        // here with both class names shown.
        assertEquals(CorpCardActivity.class.getName(), card.getComponent().getClassName());
        return Robolectric.buildActivity(CorpCardActivity.class, card).setup().get();
    }

    @Test
    public void theCardsAreListedAndACardShowsItsDetails() throws Exception {
        BaseUnrecoverableActivity cards = openCards(server);
        // The actions button is expected to show an alert whose text is message_order_card. The
        // alert is dismissed before a card is opened.
        cards.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        DialogFragment tooltip = (DialogFragment) cards.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        assertTrue(AppUnderTest.texts(tooltip.getDialog().getWindow().getDecorView())
                .contains(cards.getString(R.string.message_order_card)));
        tooltip.dismiss();

        CorpCardActivity card = openFirstCard(cards);
        // The info action opens the details form. That form must show the masked card number and
        // the account number.
        card.findViewById(R.id.action_item_info).performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorpCardFormActivity details = Robolectric.buildActivity(CorpCardFormActivity.class, info).setup().get();

        String shown = AppUnderTest.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("5469 **** **** 1234"));
        assertTrue(shown, shown.contains("40702810900000000001"));
    }

    /** The filter panel's status picks from the statuses the bank lists, and the cards of that status stay. */
    @Test
    public void theFilterKeepsTheCardsOfTheStatusPicked() throws Exception {
        // A second card, CC2, on the same account with holder PETROV PETR and status BLOCKED. The
        // filter must keep it and drop IVANOV IVAN.
        CorpCardArea.Card blocked = new CorpCardArea.Card("CC2", "C1", "40702810900000000001", "5469 **** **** 5678");
        blocked.holder = "PETROV PETR";
        blocked.status = "BLOCKED";
        blocked.statusName = "Blocked";
        server.area(CorpCardArea.class).cards.add(blocked);
        BaseUnrecoverableActivity cards = openCards(server);

        // main_action is clicked once before picking "Blocked" for the Status field and once
        // after. The list is then polled until only the blocked card's holder remains.
        shadowOf(cards).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick(cards, "Status", "Blocked");
        shadowOf(cards).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(cards.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(cards.getWindow().getDecorView()).contains("PETROV PETR")
                && !AppUnderTest.texts(cards.getWindow().getDecorView()).contains("IVANOV IVAN")));
    }
}
