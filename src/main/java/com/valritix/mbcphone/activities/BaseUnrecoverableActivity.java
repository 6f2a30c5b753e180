package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.siab.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hosts one screen, chosen by the TARGET_FRAGMENT extra (a TargetFragment); the intent's extras
 * become the fragment's arguments. On a restore the fragment manager brings the fragment back.
 */
public class BaseUnrecoverableActivity extends BaseActivity {

    public enum TargetFragment {
        ABOUT_APP,
        ANALYTICS,
        CONTACTS,
        CONTRACTORS,
        CONTROL_QUESTIONS,
        CORP_CARDS,
        CUR_TRANSFERS,
        ELBETOR,
        FREE_DOCUMENTS,
        INVOICES,
        MY_DOCUMENTS,
        NEWS,
        PAYMENTS,
        PUSH_HISTORY,
        REMIND_LOGIN_OR_PASSWORD,
        REQUISITES,
        SBP,
        SBP_ANALYTICS,
        SBP_DOCUMENTS,
        SBP_OPERATIONS_LIST,
        SBP_QR_CODES,
        SBP_SALE_POINTS,
        SEARCH,
        SEARCH_DETAILS,
        SEIZURES,
        SETTINGS,
        STATEMENT,
        STATEMENT_DISTRIBUTION,
        TEMPLATES
    }

    /** Each target's fragment, one a line. */
    private static final Map<TargetFragment, Class<? extends Fragment>> FRAGMENTS = new EnumMap<>(TargetFragment.class);

    static {
        FRAGMENTS.put(TargetFragment.MY_DOCUMENTS, com.valritix.mbcphone.fragments.MyDocsFragment.class);
        FRAGMENTS.put(TargetFragment.PAYMENTS, com.valritix.mbcphone.fragments.PaymentsFragment.class);
        FRAGMENTS.put(TargetFragment.TEMPLATES, com.valritix.mbcphone.fragments.TemplatesFragment.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.base_unrecoverable_activity);
        if (savedInstanceState != null) {
            return;
        }
        Class<? extends Fragment> fragmentClass = FRAGMENTS.get(getIntent().getSerializableExtra("TARGET_FRAGMENT"));
        if (fragmentClass == null) {
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClass.getName());
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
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
