package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.fragments.RequisitesFragment;
import com.valritix.mbcphone.fragments.SeizuresFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.InvoiceViewFormController;

import java.util.EnumMap;
import java.util.Map;

import app.callbacks.DictionaryHost;

/**
 * Hosts one screen, chosen by the TARGET_FRAGMENT extra (a TargetFragment); the intent's extras
 * become the fragment's arguments. On a restore the fragment manager brings the fragment back.
 */
public class BaseUnrecoverableActivity extends BaseActivity implements DictionaryHost {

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
        FRAGMENTS.put(TargetFragment.ABOUT_APP, com.valritix.mbcphone.screen.settings.aboutapp.AboutAppFragment.class);
        FRAGMENTS.put(TargetFragment.SETTINGS, com.valritix.mbcphone.screen.settings.SettingsFragment.class);
        FRAGMENTS.put(TargetFragment.REQUISITES, RequisitesFragment.class);
        FRAGMENTS.put(TargetFragment.SEIZURES, SeizuresFragment.class);
        FRAGMENTS.put(TargetFragment.ANALYTICS, com.valritix.mbcphone.fragments.AnalyticsFragment.class);
        FRAGMENTS.put(TargetFragment.CORP_CARDS, com.valritix.mbcphone.fragments.CorpCardsFragment.class);
        FRAGMENTS.put(TargetFragment.CUR_TRANSFERS, com.valritix.mbcphone.fragments.CurTransfersFragment.class);
        FRAGMENTS.put(TargetFragment.SEARCH, com.valritix.mbcphone.fragments.SearchFragment.class);
        FRAGMENTS.put(TargetFragment.SEARCH_DETAILS, com.valritix.mbcphone.fragments.SearchDetailsFragment.class);
        FRAGMENTS.put(TargetFragment.STATEMENT, com.valritix.mbcphone.fragments.StatementFragment.class);
        FRAGMENTS.put(TargetFragment.STATEMENT_DISTRIBUTION, com.valritix.mbcphone.fragments.StatementDistributionsFragment.class);
        FRAGMENTS.put(TargetFragment.CONTRACTORS, com.valritix.mbcphone.fragments.ContractorsFragment.class);
        FRAGMENTS.put(TargetFragment.FREE_DOCUMENTS, com.valritix.mbcphone.fragments.FreeDocumentsFragment.class);
        FRAGMENTS.put(TargetFragment.INVOICES, com.valritix.mbcphone.fragments.InvoicesFragment.class);
        FRAGMENTS.put(TargetFragment.NEWS, com.valritix.mbcphone.screen.news.NewsFragment.class);
        FRAGMENTS.put(TargetFragment.PUSH_HISTORY, com.valritix.mbcphone.fragments.PushHistoryFragment.class);
        FRAGMENTS.put(TargetFragment.ELBETOR, com.valritix.mbcphone.fragments.ElbeTorFragment.class);
        FRAGMENTS.put(TargetFragment.SBP, com.valritix.mbcphone.fragments.SbpSectionsFragment.class);
        FRAGMENTS.put(TargetFragment.SBP_ANALYTICS, com.valritix.mbcphone.fragments.SbpAnalyticsFragment.class);
        FRAGMENTS.put(TargetFragment.SBP_DOCUMENTS, com.valritix.mbcphone.fragments.SbpDocsFragment.class);
        FRAGMENTS.put(TargetFragment.SBP_OPERATIONS_LIST, com.valritix.mbcphone.fragments.SbpOperationsFragment.class);
        FRAGMENTS.put(TargetFragment.SBP_QR_CODES, com.valritix.mbcphone.fragments.SbpQrCodesFragment.class);
        FRAGMENTS.put(TargetFragment.SBP_SALE_POINTS, com.valritix.mbcphone.fragments.SbpSalePointsFragment.class);
        FRAGMENTS.put(TargetFragment.MY_DOCUMENTS, com.valritix.mbcphone.fragments.MyDocsFragment.class);
        FRAGMENTS.put(TargetFragment.PAYMENTS, com.valritix.mbcphone.fragments.PaymentsFragment.class);
        FRAGMENTS.put(TargetFragment.TEMPLATES, com.valritix.mbcphone.fragments.TemplatesFragment.class);
        FRAGMENTS.put(TargetFragment.CONTACTS, com.valritix.mbcphone.fragments.ContactsFragment.class);
        FRAGMENTS.put(TargetFragment.CONTROL_QUESTIONS, com.valritix.mbcphone.fragments.RecoveryAccessInfoFragment.class);
        FRAGMENTS.put(TargetFragment.REMIND_LOGIN_OR_PASSWORD, com.valritix.mbcphone.fragments.RemindLoginFragment.class);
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

    /** The dictionary saves of these screens come from an invoice's sheet: its payer kept as a counterparty. */
    @Override
    public IDictionaryModifier getDictionaryModifier() {
        PreviewBottomFragment sheet = (PreviewBottomFragment) getSupportFragmentManager().findFragmentByTag(PreviewBottomFragment.TAG);
        return ((InvoiceViewFormController) sheet.getPreview()).getActionsHandler();
    }
}
