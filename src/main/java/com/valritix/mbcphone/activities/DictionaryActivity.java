package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.DictionaryFragment;
import com.valritix.mbcphone.screen.maps.OfficesFragment;
import com.valritix.mbcphone.siab.R;

/**
 * Hosts the dictionary picker, or for BranchesMapViewMode the offices map. The intent extras
 * (DictionaryName, Search, Title ...) become the fragment's arguments; the chosen item comes back
 * as RESULT_OK extras.
 */
public class DictionaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        if ("BranchesMapViewMode".equals(getIntent().getStringExtra("DictionaryName"))) {
            // The bank's offices on the map (a card reissue's place of delivery): OfficesFragment in
            // department mode, with its own toolbar, hands the office picked back as the result.
            setContentView(R.layout.atms_offices_activity);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, OfficesFragment.newInstance()).commit();
            return;
        }
        setContentView(R.layout.dictionary_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            DictionaryFragment fragment = new DictionaryFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
