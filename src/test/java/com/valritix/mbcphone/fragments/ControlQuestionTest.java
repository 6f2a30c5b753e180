/*
 * Drives the control-question screen under Robolectric against a bank server that setUp seeds with
 * two questions. The test opens the screen, opens the question list in a dialog, taps one
 * question, types an answer and presses save, then reads what the bank's user record holds. The
 * server is started through SignedIn before each test and stopped through it after, so each test
 * gets its own signed-in server.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.AuthArea;
import bankserver.BankServer;

/** The signed-in user chooses a control question, types the answer and saves them at the bank. */
@RunWith(RobolectricTestRunner.class)
public class ControlQuestionTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
        // The dialog must list these questions. The test picks "First pet?" by its exact text, so
        // renaming it here also means changing the tap and both assertions that name it.
        server.area(AuthArea.class).questions.add("Mother's maiden name?");
        server.area(AuthArea.class).questions.add("First pet?");
    }

    @After
    public void stopServer() throws Exception {
        SignedIn.stop(server);
    }

    /** The texts of a view laid out on a phone's screen. */
    private static String shown(View root) {
        // EXACTLY specs force the decor view to 1080 by 1920 pixels, and layout places it at the
        // origin. The whole view tree therefore has real sizes and positions before
        // AppUnderTest.texts walks it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return AppUnderTest.texts(root);
    }

    @Test
    public void theChosenQuestionAndAnswerAreKeptByTheBank() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class)
                .putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTROL_QUESTIONS);
        BaseUnrecoverableActivity screen = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
        // The screen is used only after the server has seen a "forgotpassword" request, which is
        // the call the assertion message ties to asking the current question.
        assertTrue("the current question is asked", AppUnderTest.await(server, "forgotpassword"));
        View question = screen.findViewById(R.id.content).findViewById(R.id.selectButton);
        question.performClick();
        // The one-slot array lets the lambda keep the dialog it finds, because a lambda may only
        // capture effectively final locals. The && chain stops early, so getDialog is never called
        // on a null fragment and the texts are read only once the dialog exists.
        DialogFragment[] list = new DialogFragment[1];
        assertTrue("the bank's questions are listed", AppUnderTest.until(() -> (list[0] = (DialogFragment) screen
                .getSupportFragmentManager().findFragmentByTag("DictionaryDialog")) != null && list[0].getDialog() != null
                && shown(list[0].getDialog().getWindow().getDecorView()).contains("First pet?")));
        // The question is tapped by its text inside the dialog's own window. settle then lets the
        // pick reach the form before the fields are read.
        SettingsTest.tap(list[0].getDialog().getWindow().getDecorView(), "First pet?");
        AppUnderTest.settle();
        // The form: its title bar, the fields (question, answer) and the save button.
        ViewGroup fields = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.actionsButton).getParent()).getChildAt(1);
        ((TextView) fields.getChildAt(1).findViewById(R.id.fieldValue)).setText("Rex");
        // Saving happens only after the answer is typed into the second field, so the bank must
        // receive both values in this one save.
        screen.findViewById(R.id.actionsButton).performClick();

        // The user record is fetched once, outside the lambda. The wait polls its answer field
        // until the save has arrived, and the question is then checked once, since the same save
        // carries both values.
        AuthArea.User user = server.area(AuthArea.class).users.get("ivanov");
        assertTrue("the bank keeps them", AppUnderTest.until(() -> "Rex".equals(user.answer)));
        assertEquals("First pet?", user.question);
        // The screen finishing after a successful save is part of the expected behaviour, so it is
        // awaited as the last check.
        assertTrue(AppUnderTest.until(screen::isFinishing));
    }
}
