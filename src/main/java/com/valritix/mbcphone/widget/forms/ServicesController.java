/*
 * Builds the tiles for the services grid and opens the chosen service. drawServices reads the
 * client profile and current customer to decide which features to list, then sets up a two-column
 * grid with spacing, an adapter over that list and a tap listener. A tap maps the tapped position
 * back to the same list, so the adapter and the click handler always see the same items. At
 * present only the SBP feature yields a tile, and only when the customer has a RUB account with
 * SBP; a tap on it launches BaseUnrecoverableActivity targeting its SBP fragment.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;
import app.ui2.RecyclerTapListener;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.adapters.ServicesAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.GridItemSpacesDecoration;

import java.util.ArrayList;
import java.util.List;

public class ServicesController {

    /**
     * Sets the column count for both the grid layout manager and the spacing decoration, so the
     * two stay in step.
     */
    private static int SPANS_COUNT = 2;
    /**
     * Each call to buildServicesList appends to this list, and the same list is handed to the
     * adapter and used for tap lookup.
     */
    private List<ServicesAdapter.ServiceItem> services = new ArrayList<>();
    private BaseFragment fragment;

    public ServicesController(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Build services list from available features
     *
     */
    private void buildServicesList(Context context) {
        ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();
        String customerId = AccountUtils.getCurrentCustomerId();
        // Every feature value is checked, but only SBP has a case, so any other value adds no
        // tile.
        for (ClientProfile.SbpFeature feature : ClientProfile.SbpFeature.values()) {
            switch (feature) {
                case SBP:
                    if (PaymentFormatUtils.hasRubAccountWithSbp(clientProfile, customerId)) {
                        addServiceItem(context, feature);
                    }
                    break;
            }
        }
    }

    private void addServiceItem(Context context, ClientProfile.SbpFeature feature) {
        services.add(new ServicesAdapter.ServiceItem(feature, getTitle(context, feature)));
    }

    private String getTitle(Context context, ClientProfile.SbpFeature feature) {
        // A feature with no case below gets an empty title.
        String title = "";
        switch (feature) {
            case SBP:
                title = context.getString(R.string.fastPaymentsSystem);
                break;
        }
        return title;
    }

    private void onServiceItemClick(ServicesAdapter.ServiceItem item) {
        switch (item.getType()) {
            case SBP:
                Intent intent = new Intent(fragment.getContext(), BaseUnrecoverableActivity.class);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SBP);
                fragment.startActivity(intent);
                break;
        }
    }

    public void drawServices(RecyclerView recyclerView) {

        buildServicesList(recyclerView.getContext());

        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), SPANS_COUNT));
        recyclerView.setHasFixedSize(true);
        // The side margin of the page is reused as the gap between tiles.
        int marginSize = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.page_side_margin);
        recyclerView.addItemDecoration(new GridItemSpacesDecoration(marginSize, SPANS_COUNT));
        recyclerView.setAdapter(new ServicesAdapter(services));

        recyclerView.addOnItemTouchListener(new RecyclerTapListener(recyclerView.getContext(), (view, position) -> {
            // The tapped position indexes the list the adapter was built from, so it maps straight
            // to the tile that was tapped.
            onServiceItemClick(services.get(position));
        }));
    }
}
