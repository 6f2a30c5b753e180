package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.Request;
import bankserver.StatementArea;

/** The account menu's statement screens, from a signed-in app against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class StatementJobsTest {

    private static final String ACCOUNT = "40702810900000000001";

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Opens the main screen the sign-in starts, which loads the customers and their accounts, and
     * returns the id the app gave the account with that number.
     */
    static int openMainScreen(String accountNumber) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, intent).setup().get();
        // The user has no control question yet: the main screen offers one, and the user skips it.
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        Account[] account = new Account[1];
        assertTrue("the accounts are loaded", SignedIn.await(() -> {
            for (Account a : MBSClient.getInstance().getForegroundState().getClientProfile().getAccounts()) {
                if (accountNumber.equals(a.getAccountNumber())) {
                    account[0] = a;
                }
            }
            return account[0] != null;
        }));
        return account[0].getId();
    }

    @Test
    public void theStatementShowsTheAccountsOperations() throws Exception {
        server.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT,
                System.currentTimeMillis(), true, 1500, "Beta LLC", "40702810900000000077", "For goods"));
        int account = openMainScreen(ACCOUNT);

        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.STATEMENT, account);

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("For goods")));
        Request asked = null;
        for (Request request : server.received) {
            asked = request.is("dictionary", "statementdocsbyday", "all") ? request : asked;
        }
        assertEquals(ACCOUNT, asked.element("a").getAttribute("a"));
    }

    @Test
    public void theMailingScreenListsTheAccountsSubscriptions() throws Exception {
        java.util.Map<String, String> saved = new java.util.LinkedHashMap<>();
        saved.put("BankRecordID", "SD7");
        saved.put("CustomerBankRecordID", "C1");
        saved.put("Account", ACCOUNT);
        saved.put("ExportEmail", "books@alpha.example");
        saved.put("ExportPeriodCode", "1");
        saved.put("ExportFormatCode", "1");
        server.area(bankserver.DistributionArea.class).distributions.add(saved);
        int account = openMainScreen(ACCOUNT);

        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.STATEMENT_DISTRIBUTION, account);

        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("books@alpha.example")));
    }
}
