package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/**
 * Letters from the bank: More → FreeDocs lists the letters the bank sent, with their subject; the
 * letter tapped opens with its text, and the bank learns it was read.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeDocumentsTest {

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
    public void theBanksLetterIsListedAndOpens() throws Exception {
        DocumentsArea.Doc letter = new DocumentsArea.Doc();
        letter.id = "501";
        letter.type = "FreeDocFromBank";
        letter.status = 20;
        letter.fields.put("DocumentNumber", "17");
        letter.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        letter.fields.put("Title", "New tariffs from June");
        letter.fields.put("Message", "The tariffs change on the first of June.");
        server.area(DocumentsArea.class).documents.put(letter.id, letter);

        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.FREE_DOCUMENTS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("New tariffs from June")));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View item = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(FreeDocumentFormActivity.class, opened).setup().get();
        assertTrue(AppUnderTest.texts(form.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(form.getWindow().getDecorView()).contains("The tariffs change on the first of June.")));
        assertEquals("1", letter.fields.get("WasRead"));
    }

    /** A new letter's form, opened from the letters screen's button (the customer's licence paid). */
    private FreeDocumentFormActivity newLetter() throws Exception {
        bankserver.AccountsArea.Customer customer = server.area(bankserver.AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.FREE_DOCUMENTS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
        assertTrue(SignedIn.await(() -> activity.findViewById(R.id.actionsButton).isShown()));
        activity.findViewById(R.id.actionsButton).performClick();
        FreeDocumentFormActivity form = Robolectric.buildActivity(FreeDocumentFormActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue("the form shows the letter's number from the bank", SignedIn.await(() -> AppUnderTest.texts(
                form.findViewById(R.id.recyclerView)).contains("1 [Number]")));
        return form;
    }

    /** The form's field of that name, among the shown ones. */
    private static BaseFieldView field(View view, String name) {
        if (view instanceof BaseFieldView && name.equals(((BaseFieldView) view).getFormField().getName())) {
            return (BaseFieldView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BaseFieldView found = field(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(View form, String name, String text) {
        View value = field(form, name).findViewById(R.id.fieldValue);
        value.requestFocus();
        ((android.widget.TextView) value).setText(text);
    }

    /** A letter to the bank: its type picked from the bank's message types, its subject and text written, saved. */
    @Test
    public void aLetterToTheBankIsSaved() throws Exception {
        FreeDocumentFormActivity form = newLetter();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        field(fields, "MessageType").findViewById(R.id.selectButton).performClick();
        assertTrue("the bank's message types are offered", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Complaint")));
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (AppUnderTest.texts(types.getChildAt(i)).contains("Complaint")) {
                types.getChildAt(i).findViewById(R.id.dict_item_layout).performClick();
            }
        }
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(fields).contains("Complaint [Message type]")));
        fields.scrollToPosition(fields.getAdapter().getItemCount() - 1);
        SignedIn.await(() -> false);
        type(fields, "Title", "Statement for May");
        type(fields, "Message", "Please send the statement for May.");
        form.findViewById(R.id.actionsButton).performClick();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Save")));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        SignedIn.await(() -> false);
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        DocumentsArea documents = server.area(DocumentsArea.class);
        assertTrue("the bank keeps the letter", SignedIn.await(() -> documents.documents.values().stream().anyMatch(d ->
                d.type.equals("FreeDocToBank") && "Statement for May".equals(d.fields.get("Title")) && "Complaint".equals(d.fields.get("MessageType"))
                && "Please send the statement for May.".equals(d.fields.get("Message")))));
    }

    /** Saving a letter whose message type is not chosen: the user is asked for it, nothing is sent. */
    @Test
    public void aLetterWithoutAMessageTypeIsNotSaved() throws Exception {
        FreeDocumentFormActivity form = newLetter();
        form.findViewById(R.id.actionsButton).performClick();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Save")));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        String ask = form.getString(R.string.SpecifyMessageType);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ask)));
        assertFalse(server.received.stream().anyMatch(r -> r.is("document", "FreeDocToBank", "put")));
    }
}
