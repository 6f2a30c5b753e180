package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.activities.CorpCardPetitionFormActivity;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

/** A request about a corporate card (here: block it), from the card's screen. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardPetitionTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = CorpCardLimitsTest.signIn("CorpCardBlock");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Job 37: the block request's form opens from the card, a reason is picked, the block made temporary, and "Sign and send" sends it to the bank. */
    @Test
    public void aBlockRequestIsSentToTheBank() throws Exception {
        CorpCardActivity card = CorpCardJobsTest.openFirstCard(CorpCardJobsTest.openCards(server));
        card.findViewById(R.id.action_item_block_unblock).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorpCardPetitionFormActivity form = Robolectric.buildActivity(CorpCardPetitionFormActivity.class, next).setup().get();
        String shown = AppUnderTest.texts(form.findViewById(R.id.content));
        assertTrue(shown, shown.contains("Reason") && shown.contains("Temporary blocking"));

        form.findViewById(R.id.recyclerView).findViewById(R.id.selectButton).performClick();
        DialogFragment[] list = new DialogFragment[1];
        assertTrue("the bank's reasons for blocking are listed", AppUnderTest.until(() -> (list[0] = (DialogFragment) form
                .getSupportFragmentManager().findFragmentByTag("DictionaryDialog")) != null && list[0].getDialog() != null
                && AppUnderTest.texts(list[0].getDialog().getWindow().getDecorView()).contains("Card stolen")));
        SettingsTest.tap(list[0].getDialog().getWindow().getDecorView(), "Card stolen");
        AppUnderTest.settle();

        // Back by mistake: the user is asked before the request is dropped, and may stay on it.
        form.onBackPressed();
        AppUnderTest.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppUnderTest.texts(ask.getWindow().getDecorView()).contains(form.getString(R.string.exit_edit_docs_confirm_message)));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppUnderTest.settle();
        assertFalse(form.isFinishing());

        // A temporary block: the switch makes the block's kind TEMPORARY.
        ((CompoundButton) form.findViewById(R.id.recyclerView).findViewById(R.id.fieldSwitch)).setChecked(true);
        AppUnderTest.settle();
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue("the bank receives the request", SignedIn.await(() -> server.received.stream().anyMatch(r ->
                r.is("document", "CorpCardBlock", "put") && r.body.contains("<p n=\"CardID\" v=\"CC1\"/>")
                        && r.body.contains("<p n=\"ReasonId\" v=\"RB2\"/>")
                        && r.body.contains("<p n=\"BlockTypeSystemName\" v=\"TEMPORARY\"/>"))));
    }
}
