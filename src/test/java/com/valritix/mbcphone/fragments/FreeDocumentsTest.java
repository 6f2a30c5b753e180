package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.siab.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
