/*
 * Shows one contractor group in a bottom sheet: its short name, INN, traffic-light rating, KPP and
 * legal address. Taps on its actions go to a ContractorActionListener. The group comes from saved
 * state or the arguments under KEY_CONTRACTORS_GROUP and is written back on save; without it,
 * createContentView builds no content. populateViews runs right after binding and hides every row
 * whose data or access is missing, and onClick ignores all taps while no listener is set.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import app.util.BitmapUtils;
import app.util.TrafficLightHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ContractorsGroup;

public class ContractorBottomFragment extends BaseBottomSheetFragment implements View.OnClickListener {

    public static final String TAG = ContractorBottomFragment.class.getCanonicalName() + "_TAG";

    private static final String KEY_CONTRACTORS_GROUP = "CONTRACTORS_GROUP";

    private ContractorsGroup contractorsGroup;

    private ContractorActionListener listener;

    @BindView(R.id.customer)
    TextView   customer;
    @BindView(R.id.ico_traffic_light)
    ImageView  icoTrafficLight;
    @BindView(R.id.inn)
    TextView   inn;
    @BindView(R.id.short_report_text)
    TextView   shortReportText;
    @BindView(R.id.full_report_link)
    View       fullReportLinkButton;
    @BindView(R.id.divider)
    View       kppLegalAddressDivider;
    @BindView(R.id.label_kpp)
    TextView   labelKpp;
    @BindView(R.id.kpp)
    TextView   kpp;
    @BindView(R.id.label_legal_address)
    TextView   labelLegalAddress;
    @BindView(R.id.legal_address)
    TextView   legalAddress;
    @BindView(R.id.item_action_payment_requisites)
    View       actionPaymentRequisites;
    @BindView(R.id.item_action_settlements)
    View       actionSettlements;
    @BindView(R.id.item_action_edit)
    View       actionEdit;
    @BindView(R.id.item_action_delete)
    View       actionDelete;

    /**
     * Saved state is read before the arguments so that a recreated sheet keeps its group; with
     * neither, the group stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
            if (args == null) {
                return;
            }
        }
        contractorsGroup = args.getParcelable(KEY_CONTRACTORS_GROUP);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CONTRACTORS_GROUP, contractorsGroup);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contractorsGroup == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.bottom_fragment_contractor, container, false);
        ButterKnife.bind(this, view);
        populateViews();
        return view;
    }

    public void setListener(ContractorActionListener listener) {
        this.listener = listener;
    }

    private void populateViews() {

        // With no INN the "absent" string is shown; otherwise the INN is filled into the template
        // string.
        String innStr = TextUtils.isEmpty(contractorsGroup.getInn()) ?
                getString(R.string.inn_absent) :
                getString(R.string.inn_template, contractorsGroup.getInn());

        customer.setText(contractorsGroup.getNameShort());

        inn.setText(innStr);


        // The traffic-light icon, the short report and the full-report link all depend on this
        // access check.
        boolean trafficLightEnabled = TrafficLightHelper.hasTrafficLightAccess();
        // TRAFFIC LIGHT
        boolean showTicoTrafficLight = false;
        if (trafficLightEnabled) {
            // A null colour means the code maps to no colour, so the icon stays hidden; the tint
            // is applied to the icon's own drawable.
            Integer lightColor = TrafficLightHelper.getTrafficLightColor(contractorsGroup.getTrafficLightColorCode());
            if (lightColor != null) {
                BitmapUtils.tintDrawable(icoTrafficLight.getDrawable(), lightColor);
                showTicoTrafficLight = true;
            }
        }
        icoTrafficLight.setVisibility(showTicoTrafficLight ? View.VISIBLE : View.GONE);

        final boolean showShortReport = trafficLightEnabled && !TextUtils.isEmpty(contractorsGroup.getTrafficLightShortReportText());
        // This view is only ever hidden here, never made visible, so the layout's default
        // visibility decides the shown case.
        if (showShortReport) shortReportText.setText(contractorsGroup.getTrafficLightShortReportText());
        else shortReportText.setVisibility(View.GONE);

        final boolean showFullReportLink = trafficLightEnabled && TrafficLightHelper.isActiveLightState(contractorsGroup.getTrafficLightColorCode());
        // The link gets a click listener only for active light states; in every other state it is
        // hidden.
        if (showFullReportLink) fullReportLinkButton.setOnClickListener(this);
        else fullReportLinkButton.setVisibility(View.GONE);

        // END TRAFFIC LIGHT

        if (!TextUtils.isEmpty(contractorsGroup.getFiscalReasonCode()))
            kpp.setText(contractorsGroup.getFiscalReasonCode());
        else {
            // The caption and the value are hidden together so that no caption is left without its
            // value.
            labelKpp.setVisibility(View.GONE);
            kpp.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(contractorsGroup.getLegalAddress()))
            legalAddress.setText(contractorsGroup.getLegalAddress());
        else {
            labelLegalAddress.setVisibility(View.GONE);
            legalAddress.setVisibility(View.GONE);
        }

        // This must run after both blocks above, because it reads the visibility they set; the
        // divider stays whenever either the KPP or the legal address is shown.
        if (kpp.getVisibility() == View.GONE && legalAddress.getVisibility() == View.GONE)
            kppLegalAddressDivider.setVisibility(View.GONE);

        // These four actions are always wired; the full-report link was wired above only when it
        // is shown.
        actionPaymentRequisites.setOnClickListener(this);
        actionSettlements.setOnClickListener(this);
        actionEdit.setOnClickListener(this);
        actionDelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Without a listener no tap does anything, not even dismiss.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.item_action_payment_requisites:
                // Payment requisites, edit and delete dismiss first and then notify; settlements
                // notifies before dismissing; the full-report link notifies and leaves the sheet
                // open.
                dismiss();
                listener.onPaymentRequisitesClick(contractorsGroup);
                break;
            case R.id.item_action_settlements:
                listener.onSettlementsClick(contractorsGroup);
                dismiss();
                break;
            case R.id.item_action_edit:
                dismiss();
                listener.onEditClick(contractorsGroup);
                break;
            case R.id.item_action_delete:
                dismiss();
                listener.onDeleteClick(contractorsGroup);
                break;
            case R.id.full_report_link:
                listener.onFullReportClick(contractorsGroup);
                break;
        }

    }


    /**
     * Implemented by the host; each method receives the group shown in the sheet.
     */
    public interface ContractorActionListener {

        void onSettlementsClick(ContractorsGroup contractor);

        void onEditClick(ContractorsGroup contractor);

        void onPaymentRequisitesClick(ContractorsGroup contractor);

        void onDeleteClick(ContractorsGroup contractor);

        void onFullReportClick(ContractorsGroup contractor);

    }


}
