package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.preview.CorpCardViewHolder;

import app.util.ThemeUtils;

/**
 * The details of one corporate card (CorpCardViewHolder), the card coming under "CorpCard".
 */
public class CorpCardFormActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.dictionary_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.corp_card_info);

        ViewGroup content = findViewById(R.id.content);
        CorpCardViewHolder holder = new CorpCardViewHolder(content);
        holder.bind(getIntent().getParcelableExtra("CorpCard"), MBSClient.getInstance().getForegroundState().getClientProfile());
        content.addView(holder.rootView);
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
