package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.valritix.mbcphone.fragments.CorpCardOperationsFragment;
import com.valritix.mbcphone.siab.R;

/**
 * The operations of one corporate card (CorpCardOperationsFragment, with its own toolbar and
 * filter). The extras, with the card under "CorpCard", become the fragment's arguments.
 */
public class CorpCardOperationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.base_unrecoverable_activity);
        if (savedInstanceState == null) {
            CorpCardOperationsFragment fragment = new CorpCardOperationsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
