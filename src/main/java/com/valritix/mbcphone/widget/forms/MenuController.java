/*
 * Builds the app's main menu in a RecyclerView and routes taps on its entries to screens. drawMenu
 * first rebuilds menuItems in two passes: a fixed key list filtered by the "Menu" functionality
 * settings, then per-key checks against the current customer, card and accounts. It then binds a
 * MenuAdapter over that list and adds a tap listener that looks items up in the same menuItems
 * field by adapter position. handleMenuItemClick turns the tapped key into an Intent, most of them
 * opening BaseUnrecoverableActivity with a TARGET_FRAGMENT extra.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.ui2.RecyclerTapListener;

import com.valritix.mbcphone.activities.AtmsOfficesActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.RatesActivity;
import com.valritix.mbcphone.adapters.MenuAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FunctionalitySettings;

import java.util.ArrayList;
import java.util.List;

public class MenuController {

    /**
     * Client profile reference taken once in the constructor from the foreground state;
     * setupMenuItems reads the customer, card and accounts from it on every rebuild.
     */
    private ClientProfile bankData;

    /**
     * Replaced on each setupMenuItems call; the tap listener indexes this field, so a position
     * maps to an entry only while this is the list the adapter was built over.
     */
    private List<MenuAdapter.MenuItem> menuItems;

    /**
     * The order of this list is the display order, because setupMenuItems walks it in sequence and
     * only ever drops keys, never reorders them.
     */
    private static final List<String> ALL_MENU_ITEMS = new ArrayList<>();

    static {
        ALL_MENU_ITEMS.add("FreeDocs");
        ALL_MENU_ITEMS.add("MyDocuments");
        ALL_MENU_ITEMS.add("Templates");
        ALL_MENU_ITEMS.add("Counterparties");
        ALL_MENU_ITEMS.add("ElbeTor");
        ALL_MENU_ITEMS.add("CurrencyRates");
        ALL_MENU_ITEMS.add("Tariffs");
        ALL_MENU_ITEMS.add("BankContact");
        ALL_MENU_ITEMS.add("News");
        ALL_MENU_ITEMS.add("ATM");
        ALL_MENU_ITEMS.add("Settings");
    }

    public MenuController() {
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * Disabled items do nothing, which matters for Templates, the one entry that can be shown but
     * disabled. A key with no case here falls to default and opens nothing.
     */
    private void handleMenuItemClick(Context context, MenuAdapter.MenuItem item) {
        if (!item.isEnabled()) return;
        Intent intent = null;
        switch (item.getKey()) {
            case "MyDocuments":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.MY_DOCUMENTS);
                context.startActivity(intent);
                break;
            case "CurrencyRates":
                intent = new Intent(context, RatesActivity.class);
                context.startActivity(intent);
                break;
            case "Templates":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.TEMPLATES);
                context.startActivity(intent);
                break;
            case "Counterparties":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTRACTORS);
                context.startActivity(intent);
                break;
            case "FreeDocs":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.FREE_DOCUMENTS);
                context.startActivity(intent);
                break;
            case "BankContact":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTACTS);
                context.startActivity(intent);
                break;
            case "News":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("ObligatoryOnly", false);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.NEWS);
                context.startActivity(intent);
                break;
            case "ATM":
                intent = new Intent(context, AtmsOfficesActivity.class);
                context.startActivity(intent);
                break;
            case "Settings":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SETTINGS);
                context.startActivity(intent);
                break;
            case "ElbeTor":
                intent = new Intent(context, BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.ELBETOR);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Pass one keeps a key only when its "Menu" setting exists and is not "0", so a missing value
     * or "0" hides it and any other value keeps it. Pass two applies the per-key checks below.
     */
    private void setupMenuItems() {
        List<String> items = new ArrayList<>();

        FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        for (String key : ALL_MENU_ITEMS) {
            String value = settings.getSetting("Menu", key);
            if (value != null && !"0".equals(value))
                items.add(key);
        }

        // These four values are computed once, before the loop, and shared by all per-key checks.
        Customer customer = bankData.getCustomer(AccountUtils.getCurrentCustomerId());
        boolean isRubCustomer = AccountUtils.isCurrentAccountRub(bankData);
        boolean licensePaid = bankData.getCard().isAllowed();
        // hasRurAccounts is true when the profile has accounts of type code 0 or 4; it only
        // affects whether Templates is enabled.
        boolean hasRurAccounts = AccountUtils.hasAccountsFor(bankData, new int[]{0, 4});

        menuItems = new ArrayList<>(items.size());
        for (String item : items) {
            MenuAdapter.MenuItem menuItem = new MenuAdapter.MenuItem(item);
            // ok starts true, so keys with no case or no extra check (Counterparties,
            // CurrencyRates, BankContact, News, ATM, Settings) are added whenever they passed the
            // settings filter.
            boolean ok = true;
            switch (item) {
                case "ElbeTor":
                    ok = MBSClient.getInstance().getElbeTor().isActive();
                    break;
                case "Tariffs":
                    // continue skips the add at the end of the loop, so Tariffs never appears,
                    // even when its setting enables it.
                    continue;
                case "Counterparties":
                    break;
                case "FreeDocs":
                    // FreeDocs is shown if either direction of free documents is allowed;
                    // licensePaid is passed as the second argument of both checks.
                    ok = customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.FREE_DOC_FROM_BANK, licensePaid)
                            || customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.FREE_DOC_TO_BANK, licensePaid);
                    break;
                case "MyDocuments":
                    boolean cancellRub = customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.CANCELLATION_REQUEST, licensePaid);
                    boolean cancellCur = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.CUR_TRANSFER);
                    // The current account's currency decides which setting applies: a non-RUB
                    // account uses the CUR_TRANSFER setting, a RUB account uses the
                    // cancellation-request check.
                    if (!isRubCustomer)
                        ok = cancellCur;
                    else
                        ok = cancellRub;
                    break;
                case "Templates":
                    // always shown, only disabled when unavailable
                    menuItem.setEnabled(customer.isLicensePaid() && hasRurAccounts);
                    break;
            }
            if (ok) menuItems.add(menuItem);
        }
    }

    /**
     * The order matters: menuItems must be rebuilt before the adapter is created over it and
     * before any tap can index into it.
     */
    public void drawMenu(RecyclerView recyclerView) {
        setupMenuItems();
        MenuAdapter adapter = new MenuAdapter(menuItems);
        recyclerView.setAdapter(adapter);
        RecyclerTapListener listener = new RecyclerTapListener(recyclerView.getContext(), (view, position) -> {
            // A tap that lands outside any item reports NO_POSITION, which would not be a valid
            // list index.
            if (position == RecyclerView.NO_POSITION)
                return;
            MenuAdapter.MenuItem item = menuItems.get(position);
            handleMenuItemClick(view.getContext(), item);
        });
        recyclerView.addOnItemTouchListener(listener);
    }

    /**
     * Logout only asks the drawer controller to show its exit confirmation for the given activity.
     */
    public void onLogoutClick(AppCompatActivity activity) {
        MBSClient.getInstance().getDrawerController().confirmExit(activity);
    }

}
