/*
 * Shows a list of menu entries, each a single text label with a leading icon, where the entry's
 * string key chooses the title and the themed icon. MenuItem holds the key and an enabled flag.
 * The adapter keeps the list it was given and reads it on every count and bind, so changes to that
 * list, or to an item's flag, appear only after the caller notifies the adapter.
 */
package com.valritix.mbcphone.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;

import java.util.List;

import app.util.ThemeUtils;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * The same list object the caller passed to the constructor; it is not copied here.
     */
    private List<MenuItem> items;

    public MenuAdapter(List<MenuItem> items) {
        this.items = items;
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder, so binding does not search the view tree again.
         */
        private TextView label;

        MenuViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.label);
        }
    }

    /**
     * Maps the item's key to a title resource and to an icon that ThemeUtils loads from a theme
     * key with a fallback drawable; keys must match one of the cases exactly, including letter
     * case.
     */
    private void bindMenuItem(MenuViewHolder viewHolder, MenuItem item) {
        Drawable icon;
        int title;

        // A null key throws here, because a switch on a String calls hashCode on the value.
        switch (item.getKey()) {
            case "News":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuNewsIcon, R.drawable.ic_news_2);
                title = R.string.bank_offers_and_news;
                break;

            case "FreeDocs":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuFreeDocumentsIcon, R.drawable.ic_mail);
                title = R.string.free_documents_title;
                break;

            case "BankContact":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuCommunicationIcon, R.drawable.ic_phone);
                title = R.string.bank_contacts;
                break;

            case "ATM":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuDepAtmIcon, R.drawable.ic_bank);
                title = R.string.menu_item_offices_and_atms_title;
                break;

            case "CurrencyRates":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuCurrencyIcon, R.drawable.ic_exchange);
                title = R.string.menu_item_currency_rates_title;
                break;

            case "Tariffs":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuTariffIcon, R.drawable.ic_tariffs);
                title = R.string.tariffs;
                break;

            case "Counterparties":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuContractorIcon, R.drawable.ic_people);
                title = R.string.contractors;
                break;

            case "MyDocuments":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuMyDocumentsIcon, R.drawable.ic_folder);
                title = R.string.my_documents;
                break;

            case "Settings":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuSettingsIcon, R.drawable.ic_settings);
                title = R.string.settings;
                break;

            case "Templates":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuTemplateIcon, R.drawable.ic_template);
                title = R.string.templates;
                break;

            case "ElbeTor":
                icon = ThemeUtils.loadDrawable(viewHolder.itemView.getContext(), R.string.key_menuElbeTorIcon, R.drawable.ic_elbetor);
                title = R.string.elbetor;
                break;

            // An unknown key returns before the label is touched, so the row keeps whatever text,
            // icon and enabled state its view already had.
            default:
                return;
        }

        viewHolder.label.setText(title);
        // The icon goes on the start side of the label at its intrinsic size, and the other three
        // sides are cleared.
        viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Disabled entries still show their title and icon; only the label's enabled state
        // changes.
        viewHolder.label.setEnabled(item.isEnabled());
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder viewHolder, int position) {
        bindMenuItem(viewHolder, items.get(position));
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_layout, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Items start out enabled; the key is fixed, but the flag can change later.
     */
    public static class MenuItem {

        private final  String key;
        private boolean enabled;

        public MenuItem(String key) {
            this.key = key;
            this.enabled = true;
        }

        public String getKey() {
            return key;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
