/*
 * Handles bottom navigation taps by replacing the activity's content with the fragment for each
 * menu id, or by starting ChatActivity for the messages item. It tracks the selected id and a
 * stack of visited ids; the stack is cleared on home and does not take the same id twice in a row.
 * getHistory and setHistory hand over the stack object itself, so callers can save and restore it.
 * refreshMenu sets item visibility and enablement from the current customer's profile, and the
 * messages item stays hidden from construction until refreshMenu shows it.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import app.account.AccountUtils;
import app.account.ChatSettings;
import app.account.PaymentFormatUtils;

import app.util.DialogUtils;

import com.valritix.mbcphone.activities.ChatActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.ChoosePaymentTypeFragment;
import com.valritix.mbcphone.fragments.MainPageFragment;
import com.valritix.mbcphone.fragments.MenuFragment;
import com.valritix.mbcphone.fragments.ServicesFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Stack;

public class BottomNavigationController implements BottomNavigationView.OnNavigationItemSelectedListener {

    private int selectedItemId;
    private Stack<Integer> history;
    private BottomNavigationView navigationView;
    private AppCompatActivity activity;

    public BottomNavigationController(AppCompatActivity activity, BottomNavigationView navigationView) {
        this.activity = activity;
        this.navigationView = navigationView;
        navigationView.setOnNavigationItemSelectedListener(this);
        this.history = new Stack<>();
        hideMessagesItem();
    }

    private void hideMessagesItem() {
        navigationView.getMenu().findItem(R.id.bottom_menu_item_messages).setVisible(false);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        showFragment(itemId, null);

        // Returning false keeps the messages item from being marked selected, since it opens a
        // separate activity and not a tab.
        if (itemId == R.id.bottom_menu_item_messages) {
            return false;
        }

        return true;
    }

    public int getHomeItemId() {
        return R.id.bottom_menu_item_home;
    }

    public Stack<Integer> getHistory() {
        return history;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public void showFragment(int itemId, Bundle args) {
        Fragment destination = null;
        // The fragment gets its own Bundle with the caller's entries copied in; a null args still
        // yields an empty Bundle.
        Bundle arguments = new Bundle();
        if (args != null) {
            arguments.putAll(args);
        }

        // An id with no case leaves destination null, so nothing changes.
        switch (itemId) {
            case R.id.bottom_menu_item_home:
                destination = new MainPageFragment();
                break;

            case R.id.bottom_menu_item_services:
                destination = new ServicesFragment();
                break;

            // No destination is set here, so the checked item, selectedItemId and history all stay
            // unchanged.
            case R.id.bottom_menu_item_messages: {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtras(arguments);
                activity.startActivity(intent);
                break;
            }

            case R.id.bottom_menu_item_more:
                destination = new MenuFragment();
                break;

            case R.id.bottom_menu_item_add:
                destination = new ChoosePaymentTypeFragment();
                break;
        }

        if (destination != null) {
            destination.setArguments(arguments);
            // Any open confirmation dialog is dismissed before the content is swapped.
            DialogUtils.dismissConfirmationDialog(activity);
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(androidx.biometric.R.id.content, destination)
                    .commit();

            navigationView.getMenu().findItem(itemId).setChecked(true);
            selectedItemId = itemId;

            // на главной странице очищаем историю
            if (itemId == R.id.bottom_menu_item_home) {
                history.clear();
            }

            // peek returns an Integer that unboxes for a value comparison. Example: home gives
            // [home], services gives [home, services], services again leaves it as is, and home
            // clears it back to [home].
            if (history.size() == 0 || history.peek() != selectedItemId) {
                // добавляем id в историю посещений
                history.push(selectedItemId);
            }
        }
    }

    public void setHistory(Stack<Integer> history) {
        this.history = history;
    }

    /**
     * Only updates the checked state and selectedItemId; no fragment is shown and history is not
     * touched.
     */
    public void selectItem(int itemId) {
        MenuItem item = navigationView.getMenu().findItem(itemId);
        if (item != null) {
            selectedItemId = itemId;
            item.setChecked(true);
        }
    }

    public void refreshMenu() {
        // Reads the foreground client profile and the customer for the current customer id; every
        // later check depends on that customer.
        ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();
        String currentCustomerId = AccountUtils.getCurrentCustomerId();
        Customer customer = clientProfile.getCustomer(currentCustomerId);
        TransitionSet set = (new TransitionSet())
                .addTransition(new androidx.transition.ChangeBounds())
                .addTransition(new androidx.transition.Fade());
        // Animates the visibility and enablement changes below with bounds and fade transitions.
        TransitionManager.beginDelayedTransition(this.navigationView, set);

        // Services is visible only when PaymentFormatUtils.hasRubAccountWithSbp is true for this
        // customer's bank record id.
        boolean servicesEnabled = PaymentFormatUtils.hasRubAccountWithSbp(clientProfile, customer.getBankRecordId());
        MenuItem servicesItem = this.navigationView.getMenu().findItem(R.id.bottom_menu_item_services);
        servicesItem.setVisible(servicesEnabled);

        MenuItem pauymentsItem = this.navigationView.getMenu().findItem(R.id.bottom_menu_item_add);
        // The payment item stays visible but is enabled only when the customer's license is paid
        // and AccountUtils.hasAccountsFor holds for the codes {0, 4}.
        boolean canInitPayment = customer.isLicensePaid() && AccountUtils.hasAccountsFor(clientProfile, new int[] { 0, 4 });
        pauymentsItem.setEnabled(canInitPayment);

        MenuItem chatItem = this.navigationView.getMenu().findItem(R.id.bottom_menu_item_messages);
        FeatureSettings serviceSettings = customer.getServiceSettings();
        boolean chatEnabled = serviceSettings.isEnabled(FeatureSettings.Feature.CHAT);
        // Chat is shown only when both the web IM chat setting and the customer's CHAT feature are
        // on.
        chatItem.setVisible(ChatSettings.isWebImChat() && chatEnabled);
    }
}
