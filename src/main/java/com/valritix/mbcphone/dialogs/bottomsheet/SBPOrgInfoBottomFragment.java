/*
 * Shows the title, INN and getSbpId value of one customer in a bottom sheet. Each time the view is
 * built, the customer is looked up by the id in the arguments under "CustomerBankRecordId". The
 * lookup goes through the client profile of the MBSClient singleton's foreground state.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Customer;

public class SBPOrgInfoBottomFragment extends BaseBottomSheetFragment {

    public static final String TAG = SBPOrgInfoBottomFragment.class.getCanonicalName() + "_TAG";

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.inn)
    TextView inn;
    @BindView(R.id.sbpCustomerId)
    TextView sbpCustomerId;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_sbp_org_info, container, false);
        ButterKnife.bind(this, view);
        loadCustomer();
        return view;
    }

    private void loadCustomer() {
        // requireArguments throws when the fragment was created without arguments.
        String bankRecordId = requireArguments().getString("CustomerBankRecordId");
        MBSClient client = MBSClient.getInstance();
        Customer customer = client.getForegroundState().
                                  getClientProfile().getCustomer(bankRecordId);
        // An unknown id dismisses the sheet, but the inflated view is still returned with its
        // texts unset.
        if (customer == null) {
            dismiss();
            return;
        }
        // With a property type, the title is that type, a space and the short name, so "X" and "Y"
        // give "X Y"; without one, the title is just the short name.
        String customerTitle = TextUtils.isEmpty(customer.getPropertyType()) ? customer.getNameShort() : String.format("%s %s", customer.getPropertyType(), customer.getNameShort());
        title.setText(customerTitle);
        inn.setText(customer.getInn());
        sbpCustomerId.setText(customer.getSbpId());
    }


}
