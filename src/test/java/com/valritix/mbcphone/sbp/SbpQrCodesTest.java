package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CreateQRCodePetitionFormActivity;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SbpArea;
import bankserver.StartArea;

/** SBP → QR codes: the codes the bank registered for the petitions sent to it, and a new petition. */
@RunWith(RobolectricTestRunner.class)
public class SbpQrCodesTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSentPetitionIsListedAsItsRegisteredCode() throws Exception {
        codes();
    }

    /** The QR codes screen of a bank that was sent the petition 9 for the dynamic code "Counter one", listing its code. */
    private BaseUnrecoverableActivity codes() throws Exception {
        server = SbpTest.sbpBank();
        petition(server, "9", "02");

        BaseUnrecoverableActivity codes = SbpTest.openSection(server, 3);

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(codes.getWindow().getDecorView()).contains("Counter one")));
        return codes;
    }

    /**
     * The QR codes' filter panel: the dynamic codes of the status picked (overdue), then on
     * the static codes' tab those with an amount.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theFilterNarrowsTheCodesByStatusAndAmount() throws Exception {
        server = SbpTest.sbpBank();
        petition(server, "9", "02");
        DocumentsArea.Doc paid = petition(server, "10", "02");
        paid.fields.put("QrcName", "Paid code");
        paid.status = 58;
        DocumentsArea.Doc expired = petition(server, "11", "02");
        expired.fields.put("QrcName", "Expired code");
        expired.fields.put("State", "01");
        expired.status = 40;
        DocumentsArea.Doc priced = petition(server, "12", "01");
        priced.fields.put("QrcName", "Priced code");
        priced.fields.put("Amount", "500.00");
        petition(server, "13", "01").fields.put("QrcName", "Free code");
        BaseUnrecoverableActivity codes = SbpTest.openSection(server, 3);
        View root = codes.getWindow().getDecorView();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(root).contains("Paid code") && !AppUnderTest.texts(root).contains("Free code")));

        filter(codes, "Status", "Overdue");
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(root).contains("Expired code")
                && !AppUnderTest.texts(root).contains("Paid code") && !AppUnderTest.texts(root).contains("Counter one")));

        ((RadioGroup) codes.findViewById(R.id.btn_container)).check(R.id.btn_two);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(root).contains("Free code") && !AppUnderTest.texts(root).contains("Expired code")));
        filter(codes, "TypeOfAmount", "With amount");
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(root).contains("Priced code") && !AppUnderTest.texts(root).contains("Free code")));
    }

    /** Opens the screen's filter panel, picks that choice for the field from its dictionary and applies it. */
    static void filter(BaseUnrecoverableActivity screen, String field, String choice) throws InterruptedException {
        shadowOf(screen).clickMenuItem(R.id.main_action);
        AppUnderTest.settle();
        SbpPaymentTest.find(screen.getWindow().getDecorView(), field).findViewById(R.id.selectButton).performClick();
        AppUnderTest.settle();
        SbpTest.choose(ShadowDialog.getLatestDialog(), choice);
        shadowOf(screen).clickMenuItem(R.id.main_action);
    }

    /**
     * The petition of that id for the code "Counter one" of that type (01 static, 02 dynamic) of the
     * sale point "Kiosk on Lenina", sent to the bank.
     */
    private static DocumentsArea.Doc petition(BankServer server, String id, String type) {
        DocumentsArea.Doc petition = new DocumentsArea.Doc();
        petition.id = id;
        petition.type = "SystemFastPayQR";
        petition.status = DocumentsArea.SENT;
        petition.fields.put("QrcName", "Counter one");
        petition.fields.put("MerchantName", "Kiosk on Lenina");
        petition.fields.put("QrcType", type);
        petition.fields.put("CurrCode", "RUB");
        server.area(DocumentsArea.class).documents.put(petition.id, petition);
        return petition;
    }

    /**
     * SBP → Documents → QR code → Create: a petition for a QR code is filled in (the account
     * picked from the customer's two ruble accounts; the dollar account is not offered), signed and sent to the bank.
     */
    @Test
    public void aPetitionIsSignedAndSentAndTheBankIssuesItsCode() throws Exception {
        server = SbpPaymentTest.transferBank();
        server.area(StartArea.class).settings.put("systemFastPay", java.util.Map.of("requiredSign", "1"));
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", accounts.customers.get(0), "RUR", "810", 5000));
        server.area(SbpArea.class).salePoints.add(new SbpArea.SalePoint(server.area(AccountsArea.class).customers.get(0).id)
                .with("idtsp", "7").with("csdc", "MA0000012345").with("nametsp", "Kiosk 1")
                .with("usermerch", "Kiosk on Lenina").with("add", "Lenina st, 1"));
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        docs.findViewById(R.id.actionButton).performClick();
        Intent open = SbpTest.next(docs);
        assertEquals(CreateQRCodePetitionFormActivity.class.getName(), open.getComponent().getClassName());
        CreateQRCodePetitionFormActivity form = Robolectric.buildActivity(CreateQRCodePetitionFormActivity.class, open).setup().get();
        View screen = form.getWindow().getDecorView();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(screen).contains("QR code name")));
        SbpPaymentTest.type(screen, "QrcName", "Counter two");
        SbpPaymentTest.pick(screen, "MerchantName", "Kiosk on Lenina");
        SbpPaymentTest.pick(screen, "Account", "40702...00003");
        RecyclerView offeredAccounts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals("the two ruble accounts, not the dollar one", 2, offeredAccounts.getAdapter().getItemCount());
        // The new petition's actions offer signing and sending once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        String offered = AppUnderTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(offered, offered.indexOf("Sign and send"), offered.lastIndexOf("Sign and send"));
        ShadowDialog.getLatestDialog().dismiss();

        SbpPaymentTest.signAndSend(server, form);
        DocumentsArea bank = server.area(DocumentsArea.class);

        DocumentsArea.Doc[] petition = new DocumentsArea.Doc[1];
        assertTrue(SbpTest.await(() -> (petition[0] = bank.documents.values().stream()
                .filter(d -> d.type.equals("SystemFastPayQR")).findFirst().orElse(null)) != null
                && petition[0].status == DocumentsArea.SENT));
        assertEquals("Counter two", petition[0].fields.get("QrcName"));
        assertEquals("MA0000012345", petition[0].fields.get("MerchantId"));
        assertEquals("Kiosk on Lenina", petition[0].fields.get("MerchantName"));
        assertEquals("40702810900000000003", petition[0].fields.get("Account"));
    }

    /** A saved petition opened to edit keeps its account, one of the customer's two ruble accounts. */
    @Test
    public void aSavedPetitionOpenedToEditKeepsItsAccount() throws Exception {
        server = SbpTest.sbpBank();
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.accounts.add(new AccountsArea.Account("1003", "40702810900000000003", accounts.customers.get(0), "RUR", "810", 5000));
        DocumentsArea.Doc saved = petition(server, "9", "01");
        saved.status = DocumentsArea.SAVED;
        saved.fields.put("Account", "40702810900000000003");
        saved.fields.put("BranchBankRecordID", accounts.branchId);
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.findViewById(R.id.recyclerView)).contains("Qr static")));

        act(docs, 2, "Edit");
        CreateQRCodePetitionFormActivity form = Robolectric.buildActivity(CreateQRCodePetitionFormActivity.class, SbpTest.next(docs)).setup().get();
        View screen = form.getWindow().getDecorView();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(screen).contains("QR code name")));
        assertTrue(AppUnderTest.texts(screen), AppUnderTest.texts(screen).contains("...900000000003 [Account]"));
    }

    /** A petition being filled in keeps the name typed when the screen turns. */
    @Test
    public void aPetitionKeepsItsNameWhenTheScreenTurns() throws Exception {
        server = SbpPaymentTest.transferBank();
        server.area(SbpArea.class).salePoints.add(new SbpArea.SalePoint(server.area(AccountsArea.class).customers.get(0).id)
                .with("idtsp", "7").with("nametsp", "Kiosk 1").with("usermerch", "Kiosk on Lenina"));
        BaseUnrecoverableActivity docs = SbpTest.openSection(server, 1);
        docs.findViewById(R.id.actionButton).performClick();
        ActivityController<CreateQRCodePetitionFormActivity> shown =
                Robolectric.buildActivity(CreateQRCodePetitionFormActivity.class, SbpTest.next(docs)).setup();
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(shown.get().getWindow().getDecorView()).contains("QR code name")));
        SbpPaymentTest.type(shown.get().getWindow().getDecorView(), "QrcName", "Counter two");

        shown.recreate();
        assertTrue(AppUnderTest.texts(shown.get().getWindow().getDecorView()),
                SbpTest.await(() -> AppUnderTest.texts(shown.get().getWindow().getDecorView()).contains("Counter two")));
    }

    /**
     * A registered code's sheet, showing the code active, shares its image: the bank draws
     * the code of its payload, handed to the share chooser.
     */
    @Test
    public void aCodesImageIsShared() throws Exception {
        BaseUnrecoverableActivity codes = codes();
        String onSheet = act(codes, 1, "QR code image");
        assertTrue(onSheet, onSheet.contains("Active"));
        ActionFormActivity action = Robolectric.buildActivity(ActionFormActivity.class,
                shadowOf(codes).getNextStartedActivity()).setup().get();
        File image = SbpTest.shared(action);
        assertTrue(image.getName(), image.getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(image.toPath());
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        assertEquals("9", SbpTest.received(server, "document", "qr", "attachment").element("p").getAttribute("a"));
    }

    /**
     * SBP → Documents → QR code: the static codes picked in the filter panel; the code the
     * bank registered is renamed from its petition's sheet, the bank keeps the new name and the
     * code's sheet reopens with it.
     */
    @Test
    public void aCodeIsRenamedFromItsPetitionsSheet() throws Exception {
        server = SbpTest.sbpBank();
        petition(server, "10", "02");
        DocumentsArea.Doc petition = petition(server, "9", "01");
        ActivityController<BaseUnrecoverableActivity> list = SbpTest.section(server, 1);
        BaseUnrecoverableActivity docs = list.get();
        // The QR tab's rows name the petition, not its code: the day, then the petition.
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Qr dynamic")));
        // The filter panel: the type Static picked; the dynamic code leaves the list.
        filter(docs, "QrType", "Qr static");
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Application for a QR code")
                && !AppUnderTest.texts(docs.getWindow().getDecorView()).contains("Qr dynamic")));
        assertTrue(SbpTest.received(server, "document", "SystemFastPayQR", "sbpheadersbyday").body.contains("qrType=\"01\""));
        // The registered code is active: its row and its petition's sheet say so.
        String row = AppUnderTest.texts(docs.findViewById(R.id.recyclerView));
        assertTrue(row, row.contains("Active"));

        String onSheet = act(docs, 1, "Rename");
        assertTrue(onSheet, onSheet.contains("Active"));
        Intent rename = SbpTest.next(docs);
        list.pause().stop();
        ActivityController<ActionFormActivity> flow = Robolectric.buildActivity(ActionFormActivity.class, rename).setup();
        AlertDialog[] ask = new AlertDialog[1];
        assertTrue("the new name is asked", SbpTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (ask[0] = (AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.inputText) != null));
        assertEquals("Counter one", ((TextView) ask[0].findViewById(R.id.inputText)).getText().toString());
        ((TextView) ask[0].findViewById(R.id.inputText)).setText("Till by the door");
        ask[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(SbpTest.await(() -> "Till by the door".equals(petition.fields.get("QrcName"))));
        assertEquals("9", SbpTest.received(server, "dictionary", "rename", "qr").element("p").getAttribute("i"));
        // Back on the list, the code's sheet reopens: the code under its new name, with its id and its image.
        assertTrue(SbpTest.await(flow.get()::isFinishing));
        flow.pause().stop().destroy();
        shadowOf(docs).receiveResult(rename, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());
        list.restart().resume();
        Dialog[] code = new Dialog[1];
        assertTrue("the code's sheet reopens", SbpTest.await(() -> (code[0] = sheet(docs)) != null
                && AppUnderTest.texts(code[0].getWindow().getDecorView()).contains("Till by the door")));
        String shown = AppUnderTest.texts(code[0].getWindow().getDecorView());
        assertTrue(shown, shown.contains("AD9"));
        assertNotNull(((ImageView) code[0].findViewById(R.id.qr_code)).getDrawable());
    }

    /**
     * A code's sheet forwards the code: Forward offers its payment link, shared as text, and
     * its image, a PDF; Forward with amount asks the amount (Send only for one typed) and shares the
     * code's PDF, which reads the amount with the ruble sign and whose QR code carries the amount.
     */
    @Test
    @Config(shadows = PdfPage.class)
    public void aCodeIsForwardedAsItsLinkItsImageAndWithAnAmount() throws Exception {
        BaseUnrecoverableActivity codes = codes();
        act(codes, 1, "Forward");
        tap(ShadowDialog.getLatestDialog(), "Payment link");
        assertEquals("sbp://qr/AD9", SbpTest.next(codes).getStringExtra(Intent.EXTRA_TEXT));
        tap(sheet(codes), "Forward");
        tap(ShadowDialog.getLatestDialog(), "QR code image");
        String image = new String(Files.readAllBytes(SbpTest.shared(codes).toPath()), StandardCharsets.UTF_8);
        assertTrue(image, image.startsWith("%PDF\nsbp://qr/AD9\n"));

        tap(sheet(codes), "Forward with amount");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText amount = ask.findViewById(R.id.fieldValue);
        amount.setText("1500.50");
        assertTrue(ask.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Erased: cleared, the field shows 0.00; one more delete empties it.
        amount.setText("");
        amount.getText().delete(amount.length() - 1, amount.length());
        assertEquals("", amount.getText().toString());
        assertFalse(ask.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        amount.setText("1500.50");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String pdf = new String(Files.readAllBytes(SbpTest.shared(codes).toPath()), StandardCharsets.UTF_8);
        assertTrue(pdf, pdf.startsWith("%PDF\nsbp://qr/AD9?sum=150050&cur=RUB\n"));
        assertTrue(pdf, pdf.replaceAll("\\s", "").contains("1500.50\u20bd"));
    }

    /** Taps the shown view of that text in the dialog, a second after the last tap (the sheet ignores quicker ones). */
    private static void tap(Dialog dialog, String text) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        View view = SbpTest.withText(dialog.getWindow().getDecorView(), text);
        assertTrue(text, view != null && view.isShown());
        view.performClick();
    }

    /**
     * Robolectric's PdfDocument has no native side: here its page keeps what the app draws on it, and
     * the document written is that page read out, its texts and its QR code's payload, a line each.
     */
    @Implements(PdfDocument.class)
    public static class PdfPage {
        private final StringBuilder read = new StringBuilder("%PDF\n");

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    read.append(text).append('\n');
                }

                @Override
                public void drawBitmap(Bitmap image, float left, float top, Paint paint) {
                    int[] pixels = new int[image.getWidth() * image.getHeight()];
                    image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                    try {
                        read.append(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText()).append('\n');
                    } catch (Exception notACode) {
                        throw new AssertionError(notACode);
                    }
                }
            };
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            out.write(read.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The document sheet the screen shows, or null. */
    private static Dialog sheet(BaseUnrecoverableActivity screen) {
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(
                "com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment_TAG");
        return sheet == null ? null : sheet.getDialog();
    }

    /** Taps the list's row at that position and, on the sheet it opens, the action of that title; the sheet's texts. */
    private static String act(BaseUnrecoverableActivity screen, int row, String action) throws InterruptedException {
        SbpTest.tap(screen.findViewById(R.id.recyclerView), row);
        Dialog[] sheet = new Dialog[1];
        assertTrue(SbpTest.await(() -> (sheet[0] = sheet(screen)) != null
                && SbpTest.withText(sheet[0].getWindow().getDecorView(), action) != null));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        String shown = AppUnderTest.texts(sheet[0].getWindow().getDecorView());
        SbpTest.withText(sheet[0].getWindow().getDecorView(), action).performClick();
        return shown;
    }
}
