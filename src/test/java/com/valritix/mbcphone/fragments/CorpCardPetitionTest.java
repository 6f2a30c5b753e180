package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.activities.CorpCardPetitionFormActivity;
import com.valritix.mbcphone.activities.DictionaryActivity;
import com.valritix.mbcphone.activities.InvoiceGoodsFormActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.StartArea;

/** The requests about a corporate card (block it, use it abroad, reissue it), from the card's screen. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardPetitionTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = CorpCardLimitsTest.signIn("CorpCardBlock", "CorpCardReissue", "CorpCardAbroadOperReq");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The form of the request that this action of the card's screen opens. */
    private CorpCardPetitionFormActivity petition(int action) throws Exception {
        return petition(CorpCardJobsTest.openCards(server), action).get();
    }

    /** The same, the card picked from these cards. */
    private static ActivityController<CorpCardPetitionFormActivity> petition(BaseUnrecoverableActivity cards, int action) {
        CorpCardActivity card = CorpCardJobsTest.openFirstCard(cards);
        card.findViewById(action).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CorpCardPetitionFormActivity.class, next).setup();
    }

    /** "Sign and send" on the form; true once the bank receives the request of that type with these values. */
    private boolean sent(CorpCardPetitionFormActivity form, String type, String... values) throws Exception {
        form.findViewById(R.id.actionsButton).performClick();
        AppUnderTest.settle();
        Robolectric.buildActivity(ActionFormActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return SignedIn.await(() -> server.received.stream().anyMatch(r -> r.is("document", type, "put")
                && Arrays.stream(values).allMatch(r.body::contains)));
    }

    /** The block request's form opens from the card, a reason is picked, the block made temporary, and "Sign and send" sends it to the bank. */
    @Test
    public void aBlockRequestIsSentToTheBank() throws Exception {
        CorpCardPetitionFormActivity form = petition(R.id.action_item_block_unblock);
        String shown = AppUnderTest.texts(form.findViewById(R.id.content));
        assertTrue(shown, shown.contains("Reason") && shown.contains("Temporary blocking"));

        MyDocumentsTest.pick(form, "ReasonName", "Card stolen");

        // Back by mistake: the user is asked before the request is dropped, and may stay on it.
        form.onBackPressed();
        AppUnderTest.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppUnderTest.texts(ask.getWindow().getDecorView()).contains(form.getString(R.string.exit_edit_docs_confirm_message)));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppUnderTest.settle();
        assertFalse(form.isFinishing());

        // A temporary block: the switch makes the block's kind TEMPORARY.
        ((CompoundButton) form.findViewById(R.id.recyclerView).findViewById(R.id.fieldSwitch)).setChecked(true);
        AppUnderTest.settle();
        assertTrue("the bank receives the request", sent(form, "CorpCardBlock", "<p n=\"CardID\" v=\"CC1\"/>",
                "<p n=\"ReasonId\" v=\"RB2\"/>", "<p n=\"BlockTypeSystemName\" v=\"TEMPORARY\"/>"));
    }

    /** The use-abroad request's kind picks from the kinds the bank lists, and the bank receives it. */
    @Test
    public void aUseAbroadRequestTakesTheKindPicked() throws Exception {
        CorpCardPetitionFormActivity form = petition(R.id.action_item_using_abroad);
        MyDocumentsTest.pick(form, "UsingAbroadType", "In all countries");

        assertTrue("the bank receives the kind", sent(form, "CorpCardAbroadOperReq", "<p n=\"CardID\" v=\"CC1\"/>",
                "<p n=\"UsingAbroadType\" v=\"In all countries\"/>"));
    }

    /**
     * The reissue request's reason and delivery pick from the bank's lists, the place of
     * delivery from the customer's branches; the bank receives the delivery and the branch.
     */
    @Test
    public void aReissueRequestTakesTheDeliveryPicked() throws Exception {
        CorpCardPetitionFormActivity form = petition(R.id.action_item_reissue);
        MyDocumentsTest.pick(form, "ReasonName", "Card expires");
        MyDocumentsTest.pick(form, "DeliveryTypeName", "At the branch");

        // The place is picked by tapping it; the customer's branches are kept by the app: they open in the dictionary screen.
        PaymentOrderTest.find(form.findViewById(R.id.recyclerView), v -> v instanceof BaseFieldView
                && "DeliveryPlace".equals(((BaseFieldView) v).getFormField().getName())).findViewById(R.id.fieldValue).performClick();
        Intent started = SbpTest.next(form);
        DictionaryActivity picker = Robolectric.buildActivity(DictionaryActivity.class, started).setup().get();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(picker.findViewById(R.id.recyclerView)).contains("Head office")));
        BankPickTest.pick(picker.findViewById(R.id.recyclerView), "Head office");
        assertTrue(SignedIn.await(picker::isFinishing));
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppUnderTest.settle();

        assertTrue("the bank receives the delivery", sent(form, "CorpCardReissue", "<p n=\"ReasonId\" v=\"RR1\"/>",
                "<p n=\"DeliveryId\" v=\"DT1\"/>", "<p n=\"DeliveryBranchId\" v=\"B1\"/>"));
    }

    /**
     * With the bank's CorpCardDep on: the reissue's place of delivery opens the bank's offices
     * on the map, in department mode; the office tapped in the list and selected in its sheet comes
     * back as the place, and the bank keeps its id as the branch.
     */
    @Test
    public void aReissueRequestTakesThePlacePickedOnTheBranchesMap() throws Exception {
        server.area(StartArea.class).settings.get("corpcard").put("CorpCardDep", "1");
        SignedIn.signIn(server);
        ActivityController<CorpCardPetitionFormActivity> screen = petition(CorpCardJobsTest.openCards(server), R.id.action_item_reissue);
        CorpCardPetitionFormActivity form = screen.get();
        MyDocumentsTest.pick(form, "ReasonName", "Card expires");
        MyDocumentsTest.pick(form, "DeliveryTypeName", "At the branch");

        View place = PaymentOrderTest.find(form.findViewById(R.id.recyclerView), v -> v instanceof BaseFieldView
                && "DeliveryPlace".equals(((BaseFieldView) v).getFormField().getName())).findViewById(R.id.fieldValue);
        assertTrue(place.isShown());
        place.performClick();
        Intent started = SbpTest.next(form);
        screen.pause().stop();
        ActivityController<DictionaryActivity> map = Robolectric.buildActivity(DictionaryActivity.class, started).setup();
        DictionaryActivity picker = map.get();
        assertTrue("the offices to choose are asked", AppUnderTest.await(server, "department"));
        assertEquals(picker.getString(R.string.Departments), ((TextView) picker.findViewById(R.id.title)).getText().toString());
        ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppUnderTest.settle();
        assertTrue(AppUnderTest.texts(picker.findViewById(R.id.list)).contains("Head office"));
        SbpTest.tap(picker.findViewById(R.id.list), 1);
        AppUnderTest.settle();
        View select = ShadowDialog.getLatestDialog().findViewById(R.id.label_choose_department);
        assertTrue(select.isShown() && AppUnderTest.texts(select).contains(picker.getString(R.string.select)));
        select.performClick();
        assertTrue(SignedIn.await(picker::isFinishing));
        map.pause().stop().destroy();
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.restart().resume();
        AppUnderTest.settle();
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(form.findViewById(R.id.recyclerView)).contains("Head office")));

        assertTrue("the bank receives the branch", sent(form, "CorpCardReissue", "<p n=\"DeliveryBranchId\" v=\"1\"/>"));
        DocumentsArea bank = server.area(DocumentsArea.class);
        assertTrue("the bank keeps it", SignedIn.await(() -> bank.documents.values().stream()
                .anyMatch(d -> "CorpCardReissue".equals(d.type) && "1".equals(d.fields.get("DeliveryBranchId")))));
    }

    /**
     * The bank's lists that forms' fields open through the dictionary catalog, from one home
     * screen: a card's countries for use abroad, an SBP transfer's income type and a
     * goods line's units (from the Create tab); each pick lands in its field.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void countriesIncomeTypesAndUnitsArePickedFromTheBanksLists() throws Exception {
        server.area(AccountsArea.class).customers.get(0).invoices = "1";
        MainScreenActivity main = HomeJobsTest.homeWithAccounts();
        HomeJobsTest.openMenu(main, HomeJobsTest.accountId("40702810900000000001")).findViewById(R.id.item_corp_cards).performClick();
        BaseUnrecoverableActivity cards = HomeJobsTest.next(main);
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(cards.getWindow().getDecorView()).contains("IVANOV IVAN")));
        CorpCardPetitionFormActivity card = petition(cards, R.id.action_item_using_abroad).get();
        MyDocumentsTest.pick(card, "UsingAbroadType", "In the countries chosen");
        MyDocumentsTest.pick(card, "CountryName", "Kazakhstan");
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(card.findViewById(R.id.content)).contains("398 Kazakhstan [Country]")));

        SbpPaymentFormActivity transfer = Robolectric.buildActivity(SbpPaymentFormActivity.class,
                InvoiceFormTest.chosen(main, R.id.btn_new_sbp_payment)).setup().get();
        MyDocumentsTest.pick(transfer, "IncomeCode", "Income no recovery is made from");
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(transfer.getWindow().getDecorView()).contains("2 [Income type]")));

        InvoiceGoodsFormActivity goods = InvoiceFormTest.openGoods(InvoiceFormTest.newDocument(main, R.id.btn_new_bill),
                new ShadowActivity.IntentForResult[1]).get();
        MyDocumentsTest.pick(goods, "Units", "kg");
        assertTrue(SignedIn.await(() -> AppUnderTest.texts(goods.getWindow().getDecorView()).contains("kg [Units]")));
    }
}
