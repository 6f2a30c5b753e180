/*
 * Checks statement export when the bank's start settings turn statement download on. The setup
 * lambda sets that flag and adds one operation for ACCOUNT before sign-in. The test then opens the
 * statement for that account and checks that the actions button reads as download. It picks XLS in
 * the export screen and reads the shared file from the app's print_forms directory to find the
 * counterparty's name.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ExportActivity;
import com.valritix.mbcphone.siab.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;
import bankserver.StartArea;
import bankserver.StatementArea;

/** Where the bank hands statements out as files, the statement's export downloads one to share. */
@RunWith(RobolectricTestRunner.class)
public class StatementDownloadTest {

    private static final String ACCOUNT = "40702810900000000001";

    private BankServer server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theStatementIsDownloadedAsAFileToShare() throws Exception {
        // SignedIn.start calls this setup before it signs the app in, so the download setting is
        // already in the start settings the app receives.
        server = SignedIn.start(bank -> {
            Map<String, String> statement = new HashMap<>();
            statement.put("download", "1");
            bank.area(StartArea.class).settings.put("statement", statement);
            bank.area(StatementArea.class).operations.add(new StatementArea.Operation(ACCOUNT,
                    System.currentTimeMillis(), true, 1500, "Beta LLC", "40702810900000000077", "For goods"));
        });
        // openMainScreen waits for the accounts to load and returns the app's id for ACCOUNT.
        // CorpCardJobsTest.open takes that id to open the statement screen.
        BaseUnrecoverableActivity screen = CorpCardJobsTest.open(BaseUnrecoverableActivity.TargetFragment.STATEMENT,
                StatementJobsTest.openMainScreen(ACCOUNT));
        TextView download = screen.findViewById(R.id.actionsButton);
        assertTrue(SignedIn.await(() -> download.isEnabled()));
        assertEquals(screen.getString(R.string.statement_download), download.getText().toString());

        download.performClick();
        // The tap only records the started intent, so the export screen is built from it by hand.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), started.getComponent().getClassName());
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, started).setup().get();
        assertEquals("no e-mail for a file", View.GONE, export.findViewById(R.id.exportEmail).getVisibility());
        ((CompoundButton) export.findViewById(R.id.exportXLS)).setChecked(true);
        export.findViewById(R.id.export_button).performClick();

        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] share = new Intent[1];
        assertTrue("the file is offered to share", SignedIn.await(() -> (share[0] = shadowOf(export).getNextStartedActivity()) != null));
        // The started intent wraps the share intent in EXTRA_INTENT. The share intent's
        // EXTRA_STREAM URI ends with the file's name under the app's print_forms directory.
        Uri file = ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        String text = new String(Files.readAllBytes(new File(new File(export.getFilesDir(), "print_forms"),
                file.getLastPathSegment()).toPath()), "UTF-8");
        assertTrue(text, text.contains("Beta LLC"));
    }
}
