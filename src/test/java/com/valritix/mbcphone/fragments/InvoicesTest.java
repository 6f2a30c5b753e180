package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;



import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.InvoicesArea;

/**
 * Invoices and acts from an account's menu: the account's invoices, each with its payer and the
 * sum of its goods; the invoice tapped opens with what the bank keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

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
    public void theAccountsInvoicesAreListedAndOpen() throws Exception {
        DocumentsArea.Doc bill = new DocumentsArea.Doc();
        bill.id = "701";
        bill.type = "OutgoingInvoice";
        bill.status = 3;
        bill.fields.put("DocumentNumber", "12");
        bill.fields.put("DocumentDate", String.valueOf(System.currentTimeMillis()));
        bill.fields.put("PayerName", "Beta Trading LLC");
        server.area(DocumentsArea.class).documents.put(bill.id, bill);
        server.area(InvoicesArea.class).goods.put(bill.id, List.of(new InvoicesArea.Line("Paper A4", 250, 4, "pack", "20")));

        int account = StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.INVOICES);
        intent.putExtra("AccountID", account);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() -> {
            String texts = AppUnderTest.texts(activity.getWindow().getDecorView());
            return texts.contains("Beta Trading LLC") && texts.contains("1 000");
        }));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ContractorsTest.tapFirstRow(list);
        assertTrue("the invoice tapped opens with its number from the bank", SignedIn.await(() -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && AppUnderTest.texts(
                        ((DialogFragment) f).getDialog().getWindow().getDecorView()).contains("No. 12")) {
                    return true;
                }
            }
            return false;
        }));
        assertTrue(server.received.stream().anyMatch(r -> r.is("document", "OutgoingInvoice", "get")));
    }
}
