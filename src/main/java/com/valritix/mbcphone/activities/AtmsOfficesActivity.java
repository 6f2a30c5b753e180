/*
 * Shows the offices and ATMs screen by placing a new OfficesFragment in the content container on
 * each creation, and treats the toolbar home button as back.
 */
package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.valritix.mbcphone.screen.maps.OfficesFragment;
import com.valritix.mbcphone.siab.R;

public class AtmsOfficesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldAbortCreate()) {
            return;
        }

        setContentView(R.layout.atms_offices_activity);

        OfficesFragment officesFragment = OfficesFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace() swaps out any fragment already in the container, including one restored after
        // recreation.
        fragmentTransaction.replace(androidx.biometric.R.id.content, officesFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem actionItem) {
        if (android.R.id.home == actionItem.getItemId()) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(actionItem);
    }
}
