package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.LettersArea;
import bankserver.StartArea;

/**
 * Letters from the bank: More → Letters lists the letters the bank sent, with their subject and
 * date; the letter tapped opens with its text, and the bank learns it was read. Letters to the
 * bank are written there, saved, sent with their files.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeDocumentsTest {

    private BankServer server;
    /** The letters screen the last new letter was written from. */
    private ActivityController<BaseUnrecoverableActivity> list;

    @Before
    public void signIn() throws Exception {
        server = signIn(bank -> { });
    }

    /** Signed in at a bank whose menu offers the letters, set up as the test needs. */
    static BankServer signIn(Consumer<BankServer> setUp) throws Exception {
        return SignedIn.start(bank -> {
            bank.area(StartArea.class).settings.put("menu", Map.of("FreeDocs", "1"));
            setUp.accept(bank);
        });
    }

    /** The letters screen, as More → Letters opens it from the home screen. */
    static ActivityController<BaseUnrecoverableActivity> letters() throws Exception {
        MainScreenActivity main = HomeJobsTest.homeWithAccounts();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bottom_menu_item_more);
        AppUnderTest.settle();
        StatementJobsTest.tap(main.findViewById(R.id.recyclerView), main.getString(R.string.free_documents_title));
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Noon (UTC) of today, and the date a letter of that time shows. */
    static final long TODAY = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    static final String TODAY_SHOWN = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theBanksLetterIsListedAndOpens() throws Exception {
        DocumentsArea.Doc letter = new DocumentsArea.Doc();
        letter.id = "501";
        letter.type = "FreeDocFromBank";
        letter.status = DocumentsArea.SENT;
        letter.fields.put("DocumentNumber", "17");
        letter.fields.put("DocumentDate", String.valueOf(TODAY));
        letter.fields.put("Title", "New tariffs from June");
        letter.fields.put("Message", "The tariffs change on the first of June.");
        server.area(DocumentsArea.class).documents.put(letter.id, letter);

        Activity activity = letters().get();
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("New tariffs from June")));
        String row = AppUnderTest.texts(activity.findViewById(R.id.recyclerView));
        assertTrue("the row shows the letter's date: " + row, row.contains(TODAY_SHOWN) && !row.contains(activity.getString(R.string.NoData)));

        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        ContractorsTest.tapFirstRow(rows);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(FreeDocumentFormActivity.class, opened).setup().get();
        assertTrue(AppUnderTest.texts(form.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(form.getWindow().getDecorView()).contains("The tariffs change on the first of June.")));
        assertTrue("the letter shows its date", AppUnderTest.texts(form.getWindow().getDecorView()).contains(TODAY_SHOWN));
        assertEquals("1", letter.fields.get("WasRead"));
    }

    /** A new letter's form, opened from the letters screen's button (the customer's licence paid). */
    private FreeDocumentFormActivity newLetter() throws Exception {
        bankserver.AccountsArea.Customer customer = server.area(bankserver.AccountsArea.class).customers.get(0);
        customer.licenceInfo = "1";
        customer.licencePaid = "1";
        list = letters();
        assertTrue(SignedIn.await(() -> list.get().findViewById(R.id.actionsButton).isShown()));
        list.get().findViewById(R.id.actionsButton).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        FreeDocumentFormActivity form = Robolectric.buildActivity(FreeDocumentFormActivity.class, started).setup().get();
        assertTrue("the form shows the letter's number from the bank", SignedIn.await(() -> AppUnderTest.texts(
                form.findViewById(R.id.recyclerView)).contains("1 [Number]")));
        return form;
    }

    /** The form's field of that name, among the shown ones. */
    static BaseFieldView field(View view, String name) {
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

    /** Picks the Complaint type from the bank's message types, and writes the letter's subject and text. */
    private static void write(RecyclerView fields, String subject, String text) throws Exception {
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
        type(fields, "Title", subject);
        type(fields, "Message", text);
    }

    /** Saves the letter from its Actions button, through the action screen. */
    static void save(FreeDocumentFormActivity form) throws Exception {
        form.findViewById(R.id.actionsButton).performClick();
        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null
                && AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Save")));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        SignedIn.await(() -> false);
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(form).getNextStartedActivity()).setup();
    }

    /** A letter to the bank: its type picked from the bank's message types, its subject and text (of two lines) written, saved. */
    @Test
    public void aLetterToTheBankIsSaved() throws Exception {
        FreeDocumentFormActivity form = newLetter();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        write(fields, "Statement for May", "Please send the statement for May.\nThank you.");
        save(form);
        DocumentsArea documents = server.area(DocumentsArea.class);
        assertTrue("the bank keeps the letter", SignedIn.await(() -> documents.documents.values().stream().anyMatch(d ->
                d.type.equals("FreeDocToBank") && "Statement for May".equals(d.fields.get("Title")) && "Complaint".equals(d.fields.get("MessageType"))
                && "Please send the statement for May.\nThank you.".equals(d.fields.get("Message")))));
    }

    /**
     * A letter of a type that needs no signature (the bank's Complaint): its actions offer
     * sending it without signing, not signing; so sent, the bank has it sent.
     */
    @Test
    public void aLetterOfATypeWithoutSignatureIsSentUnsigned() throws Exception {
        FreeDocumentFormActivity form = newLetter();
        write(form.findViewById(R.id.recyclerView), "Late delivery", "The goods came a week late.");
        form.findViewById(R.id.actionsButton).performClick();
        SignedIn.await(() -> false);
        String offered = PaymentOrderTest.press(form, form.getString(R.string.DocAction_SEND_NO_SIGN));
        assertFalse(offered, offered.contains(form.getString(R.string.DocAction_SIGN_AND_SEND)));
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        DocumentsArea documents = server.area(DocumentsArea.class);
        assertTrue("the bank has the letter sent", SignedIn.await(() -> documents.documents.values().stream().anyMatch(d ->
                d.type.equals("FreeDocToBank") && "Late delivery".equals(d.fields.get("Title")) && d.status == DocumentsArea.SENT)));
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

    /** Picks a file of these bytes on the device for the letter's attachments, as a user does. */
    private static void attach(FreeDocumentFormActivity form, String name, byte[] bytes) throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(picked.toPath(), bytes);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.files";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), picker);
        field(form.findViewById(R.id.recyclerView), "Attachments").findViewById(R.id.add_attachment_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("a file is asked for", Intent.ACTION_GET_CONTENT,
                ((Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        SignedIn.await(() -> false);
    }

    /**
     * A letter with a file: a file picked on the device is attached to a new letter and goes to the
     * bank with it; the letter opened again from the drafts fetches the file back byte for byte.
     */
    @Test
    public void aLettersAttachmentGoesToTheBankAndComesBack() throws Exception {
        byte[] bytes = {'%', 'P', 'D', 'F', 0, 1, 2, (byte) 0xFF, '\n'};
        FreeDocumentFormActivity form = newLetter();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        write(fields, "Contract", "The signed contract is attached.");
        attach(form, "contract.pdf", bytes);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(fields).contains("contract.pdf")));
        save(form);
        LettersArea letters = server.area(LettersArea.class);
        assertTrue("the bank keeps the file with the letter", SignedIn.await(() -> letters.attachments.values().stream()
                .anyMatch(files -> files.values().stream().anyMatch(f -> "contract.pdf".equals(f.name) && Arrays.equals(bytes, f.bytes)))));

        // Back on the letters screen, the drafts hold the letter.
        BaseUnrecoverableActivity drafts = list.start().resume().get();
        PaymentOrderTest.find(drafts.getWindow().getDecorView(), drafts.getString(R.string.drafts)).performClick();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(drafts.getWindow().getDecorView()).contains("Contract")));
        ContractorsTest.tapFirstRow(drafts.findViewById(R.id.recyclerView));
        Activity opened = Robolectric.buildActivity(FreeDocumentFormActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(opened.getWindow().getDecorView()).contains("contract.pdf")));
        assertTrue("the files are headed", AppUnderTest.texts(opened.getWindow().getDecorView())
                .contains(opened.getString(R.string.free_document_attachments)));
        PaymentOrderTest.find(opened.getWindow().getDecorView(), v -> v.getId() == R.id.attachment_layout).performClick();
        File fetched = new File(new File(opened.getFilesDir(), "print_forms"), "contract.pdf");
        assertTrue("the file is fetched from the bank", SignedIn.await(fetched::exists));
        assertArrayEquals(bytes, Files.readAllBytes(fetched.toPath()));
    }

    /**
     * The bank allows 1 KB of attachments a letter: a second file that would pass it is refused
     * with the limit named, and the letter keeps only the first.
     */
    @Test
    public void aFilePastTheBanksSizeLimitIsNotAttached() throws Exception {
        server.stop();
        server = signIn(bank -> bank.area(StartArea.class).settings.put("freeDocToBank",
                new HashMap<>(Map.of("maxTotalAttachSizeInKb", "1"))));
        FreeDocumentFormActivity form = newLetter();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        fields.scrollToPosition(fields.getAdapter().getItemCount() - 1);
        SignedIn.await(() -> false);
        attach(form, "note.txt", new byte[600]);
        attach(form, "scan.png", new byte[600]);
        String alert = PaymentOrderTest.press(form, "OK");
        assertTrue(alert, alert.contains("exceed 1 KB"));
        String shown = AppUnderTest.texts(fields);
        assertTrue(shown, shown.contains("note.txt") && !shown.contains("scan.png"));
    }
}
