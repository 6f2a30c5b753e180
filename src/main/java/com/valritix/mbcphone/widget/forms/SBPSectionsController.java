/*
 * Builds the list of sections for the SBP screen and routes taps on them. buildSections reads the
 * current customer's feature settings to decide whether the QR section appears and to compose the
 * documents subtitle. drawSections installs the list in a RecyclerView with a tap listener that
 * maps a tapped position back to its section id. Most sections open BaseUnrecoverableActivity with
 * a target fragment, while organization data opens a bottom sheet instead.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.adapters.SBPSectionsAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.SBPOrgInfoBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;

import java.util.ArrayList;
import java.util.List;

import app.ui2.RecyclerTapListener;

public class SBPSectionsController {

    /**
     * Section ids are fixed, but list positions shift when QR is absent, so taps are resolved by
     * id rather than by position.
     */
    private static final int SECTION_OPERATIONS = 0;
    private static final int SECTION_DOCS = 1;
    private static final int SECTION_TSP = 2;
    private static final int SECTION_QR = 3;
    private static final int SECTION_ANALYTICS = 4;
    private static final int SECTION_ORG_DATA = 5;

    private final BaseFragment fragment;

    public SBPSectionsController(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Up to six sections in a fixed order; QR is included only when SBP_NEW_QR is enabled, e.g.
     * without it position 3 holds analytics, id 4.
     */
    private List<SBPSectionsAdapter.SectionItem> buildSections() {
        final Customer customer =
                MBSClient.getInstance().getForegroundState().getClientProfile().getCustomer(AccountUtils.getCurrentCustomerId());
        final boolean newQr = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_NEW_QR);
        List<SBPSectionsAdapter.SectionItem> items = new ArrayList<>(6);
        items.add(new SBPSectionsAdapter.SectionItem(SECTION_OPERATIONS, R.string.operationsFeed,
                R.string.key_sbpSectionOperationsIcon,
                R.drawable.ic_sbp_section_operations, R.string.allSbpOperations));
        // The documents item also gets a subtitle built from the enabled features.
        items.add(new SBPSectionsAdapter.SectionItem(SECTION_DOCS, R.string.sbpDocuments,
                R.string.key_sbpSectionDocsIcon,
                R.drawable.ic_doc, R.string.empty_string, getDocsDesc(customer)));
        items.add(new SBPSectionsAdapter.SectionItem(SECTION_TSP, R.string.tsp,
                R.string.key_sbpSectionTSPIcon,
                R.drawable.ic_sbp_section_tsp, R.string.informationAboutRegisteredTsp));
        if (newQr) {
            items.add(new SBPSectionsAdapter.SectionItem(SECTION_QR, R.string.qr,
                    R.string.key_sbpSectionQRIcon,
                    R.drawable.ic_sbp_section_qr, R.string.createdQrInfo));
        }
        items.add(new SBPSectionsAdapter.SectionItem(SECTION_ANALYTICS, R.string.sbpAnalytics,
                R.string.key_sbpSectionAnalyticsIcon,
                R.drawable.ic_sbp_section_analytics, R.string.operationsAnalyticsInSbp));
        items.add(new SBPSectionsAdapter.SectionItem(SECTION_ORG_DATA, R.string.organizationData,
                R.string.key_sbpSectionRequisitesIcon,
                R.drawable.ic_sbp_section_requisites, R.string.registrationDataOfOrganizationInSbp));

        return items;
    }

    /**
     * Joins the labels of the enabled features with ", " and capitalizes the first character, e.g.
     * new QR and refunds give "<createQr>, <refunds lowercased>" with the first letter uppercased.
     */
    private String getDocsDesc(Customer customer) {
        final boolean newQr = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_NEW_QR);
        final boolean b2c = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_B2C);
        final boolean backPayment = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_BACK_PAYMENT);

        final StringBuilder sb = new StringBuilder();
        if (newQr) {
            sb.append(fragment.getString(R.string.createQr));
            sb.append(", ");
        }
        if (b2c) {
            // The transfers and refunds labels are lowercased so they read as the middle of a
            // sentence; the first label is then capitalized below.
            sb.append(fragment.getString(R.string.transfers).toLowerCase());
            sb.append(", ");
        }
        if (backPayment) {
            sb.append(fragment.getString(R.string.refunds).toLowerCase());
            sb.append(", ");
        }

        // Drop the trailing separator
        final int len = sb.length();
        // With no features enabled the builder is empty, lastIndexOf gives -1 against -2, and
        // nothing is deleted.
        if (sb.lastIndexOf(", ") == len - 2) {
            sb.delete(len - 2, len);
        }

        // The length check keeps charAt(0) from running on an empty string, so the result is then
        // "".
        if (sb.length() > 0) {
            sb.replace(0, 1, String.valueOf(Character.toUpperCase(sb.charAt(0))));
        }

        return sb.toString();
    }

    /**
     * Maps a section id to a target screen; ORG_DATA shows a bottom sheet, and unknown ids do
     * nothing.
     */
    private void onSectionClick(int sectionId) {
        // Nothing happens while fragment.getContext() is null.
        if (null == fragment.getContext()) {
            return;
        }
        BaseUnrecoverableActivity.TargetFragment targetFragment;
        switch (sectionId) {
            case SECTION_OPERATIONS:
                targetFragment = BaseUnrecoverableActivity.TargetFragment.SBP_OPERATIONS_LIST;
                break;
            case SECTION_DOCS:
                targetFragment = BaseUnrecoverableActivity.TargetFragment.SBP_DOCUMENTS;
                break;
            case SECTION_TSP:
                targetFragment = BaseUnrecoverableActivity.TargetFragment.SBP_SALE_POINTS;
                break;
            case SECTION_QR:
                targetFragment = BaseUnrecoverableActivity.TargetFragment.SBP_QR_CODES;
                break;
            case SECTION_ANALYTICS:
                targetFragment = BaseUnrecoverableActivity.TargetFragment.SBP_ANALYTICS;
                break;
            case SECTION_ORG_DATA:
                showOrganizationData();
                return;
            default:
                return;
        }

        openScreen(targetFragment);
    }

    private void openScreen(BaseUnrecoverableActivity.TargetFragment targetFragment) {
        // TARGET_FRAGMENT carries the enum value that tells BaseUnrecoverableActivity which screen
        // to show.
        final Intent intent = new Intent(fragment.getContext(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", targetFragment);
        fragment.requireContext().startActivity(intent);
    }

    private void showOrganizationData() {
        // Passes the current customer id under CustomerBankRecordId and shows the sheet through
        // the parent fragment manager.
        final Bundle bundle = new Bundle(1);
        bundle.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        final SBPOrgInfoBottomFragment bottomFragment = new SBPOrgInfoBottomFragment();
        bottomFragment.setArguments(bundle);
        bottomFragment.show(fragment.getParentFragmentManager(), SBPOrgInfoBottomFragment.TAG);
    }

    /**
     * Each call adds another tap listener to the RecyclerView, so it should run once per view; the
     * listener keeps this call's item list for id lookup.
     */
    public void drawSections(RecyclerView rv) {
        final List<SBPSectionsAdapter.SectionItem> items = buildSections();
        rv.setHasFixedSize(true);
        rv.setAdapter(new SBPSectionsAdapter(items));
        rv.addOnItemTouchListener(new RecyclerTapListener(rv.getContext(), (view, position) ->
                onSectionClick(items.get(position).getId())));
    }
}
