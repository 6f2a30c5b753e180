/*
 * Tests the documents screen against a BankServer started by SignedIn before each test and stopped
 * after it. openMyDocuments puts one CancellationRequest into the server's documents and opens the
 * screen for an account. It returns only once the screen shows that request's number. pick and the
 * two tap methods are static helpers that drive list rows and field pickers the way a user does;
 * tap returns the preview sheet once it has drawn the document.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DocumentsArea;

/** My documents, signed in against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** My documents opened from the menu once the main screen loaded, listing a request of the bank in that status. */
    static BaseUnrecoverableActivity openMyDocuments(BankServer server, int status) throws Exception {
        DocumentsArea.Doc doc = new DocumentsArea.Doc();
        doc.id = "77";
        doc.type = "CancellationRequest";
        doc.status = status;
        // A saved request carries no signature; any other status gets a fixed signature string.
        doc.signature = status == DocumentsArea.SAVED ? null : "c2lnbmVk";
        doc.fields.put("BankRecordID", "77");
        doc.fields.put("DocumentDate", "1797379200000");
        doc.fields.put("DocumentNumber", "12");
        doc.fields.put("CancelDocType", "PaymentOrder");
        doc.fields.put("CancelDocNumber", "345");
        server.area(DocumentsArea.class).documents.put(doc.id, doc);
        // The int that openMainScreen returns is passed to CorpCardJobsTest.open to pick the
        // account whose documents are shown.
        int account = StatementJobsTest.openMainScreen("40702810900000000001");
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.MY_DOCUMENTS, account);
        // "No. 12" comes from DocumentNumber, so the list has loaded the request before the screen
        // is returned.
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("No. 12")));
        return screen;
    }

    /** Taps the shown field of that name (a form's or a filter panel's) and picks the row of this text once its list shows it. */
    static void pick(FragmentActivity screen, String field, String text) throws Exception {
        View[] view = new View[1];
        // Only shown fields count, so a hidden field with the same name is never the one picked.
        // The match is stored in the array because the lambda cannot assign a local.
        assertTrue(field, SignedIn.await(() -> (view[0] = PaymentOrderTest.find(screen.getWindow().getDecorView(), v -> v.isShown()
                && v instanceof BaseFieldView && field.equals(((BaseFieldView) v).getFormField().getName()))) != null));
        view[0].findViewById(R.id.selectButton).performClick();
        assertTrue(text, SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
        // Taps the row text in the newest dialog, then lets the app finish handling the choice.
        SettingsTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        AppUnderTest.settle();
    }

    /** Taps the list row showing this text; returns the document's view sheet once it is drawn. */
    static Dialog tap(BaseUnrecoverableActivity screen, String text) throws Exception {
        // documentTypeNumber is the view a sheet must hold before it counts as drawn here.
        return tap(screen, text, R.id.documentTypeNumber);
    }

    /** The same, for a sheet that draws the document with this view. */
    static Dialog tap(BaseUnrecoverableActivity screen, String text, int drawn) throws Exception {
        View row = PaymentOrderTest.find(screen.getWindow().getDecorView(), text);
        View list = row;
        // Climbs from the row's view to its list, so the text must sit inside a RecyclerView.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        // Touch coordinates are relative to the list: the row's window position minus the list's,
        // plus 5 px. For example, a row at (0, 300) in a list at (0, 200) is touched at (5, 105).
        int[] at = new int[2], origin = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, sent to the list so it handles a tap as
        // it would a finger's.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] - origin[0] + 5, at[1] - origin[1] + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] - origin[0] + 5, at[1] - origin[1] + 5, 0));
        Dialog[] sheet = new Dialog[1];
        // Waits until the preview fragment under this tag exists, has a dialog, and that dialog
        // holds the drawn view. The dialog is captured inside the condition so it can be returned.
        assertTrue(SignedIn.await(() -> screen.getSupportFragmentManager().findFragmentByTag(
                "com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment_TAG") instanceof DialogFragment
                && (sheet[0] = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(
                "com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment_TAG")).getDialog()) != null
                && sheet[0].findViewById(drawn) != null));
        return sheet[0];
    }

    /** The screen counts the bank's documents by status category and lists them by date. */
    @Test
    public void myDocumentsListsTheBanksCancellationRequests() throws Exception {
        BaseUnrecoverableActivity screen = openMyDocuments(server, DocumentsArea.SENT);

        String counted = screen.getString(R.string.DocumentsCategoryName_IN_PROCESS) + " [null]\n1 [null]";
        // The result is ignored; the assertion below repeats the check with the screen's text as
        // its message.
        SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains(counted));
        String shown = AppUnderTest.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains(counted));
        // The cancelled order shows by its type and number from CancelDocType and CancelDocNumber,
        // alongside the request's status.
        assertTrue(shown, shown.contains("16.12.2026") && shown.contains("Payment order No. 345") && shown.contains("Sent"));
    }
}
