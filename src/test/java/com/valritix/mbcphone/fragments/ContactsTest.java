/*
 * Robolectric tests of the bank contacts screen and of the chat it and the main screen open, run
 * against a BankServer that signIn configures before any screen is built. Each test first calls
 * signIn, which sets the bank's chat settings and the first customer's chat flag. It then builds
 * the contacts screen through openContacts, or the main screen directly, and clicks real views.
 * Started activities are read back from Robolectric shadows instead of being launched. stopServer
 * releases the server after every test.
 */
package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ChatActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.StartArea;

/** The bank contacts show the bank's phone and e-mail; Call dials the phone, a long press
 * copies it, and the chat row opens the chat with the bank when the bank offers it and the customer
 * has it, as the main screen's messages tab does. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Set by signIn at the start of each test and read by the assertions and by stopServer, so
     * every test must call signIn before touching it.
     */
    private BankServer server;

    /** Signs in on a bank that offers the WebIM chat, to a customer that has it ("1") or not. */
    private void signIn(String customerChat) throws Exception {
        // The chat map under the key "chat" is the same in every test, so the tests differ only in
        // the first customer's chat flag, customerChat.
        server = SignedIn.start(bank -> {
            Map<String, String> chat = new HashMap<>();
            chat.put("type", "WebIM");
            chat.put("account", "bank-chat");
            bank.area(StartArea.class).settings.put("chat", chat);
            bank.area(AccountsArea.class).customers.get(0).chat = customerChat;
        });
    }

    /** The contacts screen, opened from the main screen as More → Bank contacts opens it. */
    private static BaseUnrecoverableActivity openContacts() throws Exception {
        // The main screen is opened first with this account. The contacts screen is then built on
        // its own from an intent whose TARGET_FRAGMENT extra selects CONTACTS.
        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class)
                .putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTACTS);
        BaseUnrecoverableActivity contacts = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
        AppUnderTest.settle();
        return contacts;
    }

    @After
    public void stopServer() throws Exception {
        SignedIn.stop(server);
    }

    @Test
    public void callDialsTheBanksPhoneAndALongPressCopiesIt() throws Exception {
        signIn("1");
        BaseUnrecoverableActivity contacts = openContacts();
        String phone = server.area(StartArea.class).phone;
        // Collects the text of the whole content view, so the check passes wherever the phone and
        // e-mail appear; the collected text also serves as the failure message.
        String shown = AppUnderTest.texts(contacts.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(phone) && shown.contains(server.area(StartArea.class).email));

        contacts.findViewById(R.id.item_call).performClick();
        // The dial intent is taken from the application's shadow, while the chat intent below is
        // taken from the activity's shadow.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a phone value P the expected data is "tel:" followed by P exactly, so any formatting
        // added to the number fails this check.
        assertEquals("tel:" + phone, dial.getDataString());

        contacts.findViewById(R.id.first_contact_phone).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) contacts.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is compared, and it must equal the bank's phone
        // exactly.
        assertEquals(phone, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        contacts.findViewById(R.id.item_chat).performClick();
        // Only the started class is checked; the chat screen itself is not built in this test.
        assertEquals(ChatActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
    }

    /** The chat from the messages tab, which the main screen shows when the bank and the customer have the chat. */
    @Test
    public void theMessagesTabOpensTheChatWithTheBank() throws Exception {
        signIn("1");
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // The optional action button is waited for before it is clicked, and the tabs are looked
        // at only after that click.
        assertTrue(SignedIn.await(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        // Waited for rather than asserted at once: the test expects the messages item to turn
        // visible at some point after the click above.
        assertTrue("the messages tab shows", SignedIn.await(() -> tabs.getMenu().findItem(R.id.bottom_menu_item_messages).isVisible()));

        // The tab's view is found inside the navigation view by the menu item's id, and the intent
        // it starts is built into a real ChatActivity so that the chat can be used.
        tabs.findViewById(R.id.bottom_menu_item_messages).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        // The message input and the send button are found by tag within the chat's content view,
        // not by id.
        View content = chat.findViewById(android.R.id.content);
        ((EditText) content.findViewWithTag("message")).setText("A statement, please");
        content.findViewWithTag("send").performClick();
        // settle runs before the transcript is read, so both the sent line and the operator line
        // repeating it after "Received: " must be there by then.
        AppUnderTest.settle();
        String shown = AppUnderTest.texts(content);
        assertTrue(shown, shown.contains("You: A statement, please") && shown.contains("Operator: Received: A statement, please"));
    }

    @Test
    public void aCustomerWithoutTheChatIsOfferedNoChatInTheContacts() throws Exception {
        signIn("0");
        BaseUnrecoverableActivity contacts = openContacts();
        String shown = AppUnderTest.texts(contacts.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(server.area(StartArea.class).phone));
        // With customerChat "0" the chat row is GONE, not just disabled, while the bank's phone is
        // still shown.
        assertEquals(View.GONE, contacts.findViewById(R.id.item_chat).getVisibility());
    }
}
