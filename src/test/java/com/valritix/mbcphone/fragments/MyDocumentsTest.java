package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Job 26: the screen counts the bank's documents by status category and lists them by date. */
    @Test
    public void myDocumentsListsTheBanksCancellationRequests() throws Exception {
        DocumentsArea.Doc doc = new DocumentsArea.Doc();
        doc.id = "77";
        doc.type = "CancellationRequest";
        doc.status = DocumentsArea.SENT;
        doc.fields.put("BankRecordID", "77");
        doc.fields.put("DocumentDate", "16.12.2026");
        doc.fields.put("DocumentNumber", "12");
        doc.fields.put("CancelDocType", "PaymentOrder");
        doc.fields.put("CancelDocNumber", "345");
        server.area(DocumentsArea.class).documents.put(doc.id, doc);
        int account = StatementJobsTest.openMainScreen("40702810900000000001");

        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.MY_DOCUMENTS, account);

        assertTrue(SignedIn.await(() -> AppUnderTest.texts(screen.getWindow().getDecorView()).contains("No. 12")));
        String shown = AppUnderTest.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains(screen.getString(com.valritix.mbcphone.siab.R.string.DocumentsCategoryName_IN_PROCESS) + " [null]\n1 [null]"));
        assertTrue(shown, shown.contains("16.12.2026") && shown.contains("No. 345") && shown.contains("Sent"));
    }
}
