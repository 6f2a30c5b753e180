package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.valritix.mbcphone.screen.exchangerate.ExchangeRateFragment;

/**
 * Host of the exchange-rates screen, opened from the sign-in and PIN screens and from the menu.
 */
public class RatesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate() || savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ExchangeRateFragment.newInstance())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
