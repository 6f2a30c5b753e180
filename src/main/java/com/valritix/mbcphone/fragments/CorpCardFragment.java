/*
 * Displays one corporate card: a status badge colored by its status code, the masked number, the
 * embossed owner name, the expiry month and year, and a type icon, plus an actions area. The card
 * is required and arrives as the "CorpCard" argument. onCreateView inflates the layout, binds the
 * views, fills in the details and lets a CorpCardActionsListener build the actions for the
 * foreground profile.
 */
package com.valritix.mbcphone.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.ui2.CorpCardActionsListener;
import app.util.BitmapUtils;
import callbacks.ActivityStateHolder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;

public class CorpCardFragment extends BaseFragment {
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.card_number_masked)
    TextView cardNumberMasked;
    @BindView(R.id.owner_name)
    TextView ownerName;
    @BindView(R.id.expiry_date)
    TextView expiryDate;
    @BindView(R.id.icon_card_type)
    ImageView cardTypeIcon;
    @BindView(R.id.actions_container)
    ViewGroup actionsContainer;

    /**
     * Set in onCreate; stays null only when the host was restarting, and then no view is built
     * either.
     */
    private CorpCard card;

    private void showActions(ClientProfile profile) {
        CorpCardActionsListener listener = new CorpCardActionsListener(getContext(), profile, card);
        listener.bind(actionsContainer);
    }

    private void bindCardDetails() {
        // Values are read from the card by string key; the status code, not its display name,
        // picks the badge colors.
        String statusText = card.getString("StatusName");
        String statusCode = card.getString("Status");
        int statusPanelColor = StatusColors.getCardStatusBgColor(getContext(), statusCode);
        int statusTextColor = StatusColors.getCardStatusTextColor(getContext(), statusCode);

        String number = card.getString("CardNumberMasked");
        String owner = card.getString("OwnerNameEmbossed");
        // ExpiryDate is stored as a long timestamp and shown through DateUtils.formatMonthYearSlash.
        long expiryDateTimestamp = card.getLong("ExpiryDate");
        String expiryDateStr = DateUtils.formatMonthYearSlash(expiryDateTimestamp);
        String typeCode = card.getString("Type");
        Drawable icon = PaymentFormatUtils.getCardIcon(getContext(), typeCode);

        status.setText(statusText);
        status.setTextColor(statusTextColor);
        // The badge color comes from tinting the view's background, so the layout must give the
        // status view a background.
        BitmapUtils.tintDrawable(status.getBackground(), statusPanelColor);

        cardNumberMasked.setText(number);
        ownerName.setText(owner);
        expiryDate.setText(expiryDateStr);
        cardTypeIcon.setImageDrawable(icon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the host is restarting, the argument check is skipped and card stays null.
        if (getActivity() != null && ((ActivityStateHolder) getActivity()).isRestarting()) return;

        if (getArguments() != null && getArguments().containsKey("CorpCard")) {
            card = getArguments().getParcelable("CorpCard");
        } else {
            // A missing argument stops creation outright instead of showing an empty card.
            throw new RuntimeException("Required argument CARD not present");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null && ((ActivityStateHolder) getActivity()).isRestarting()) return null;

        rootView = inflater.inflate(R.layout.fragment_corp_card, container, false);
        if (rootView != null) {
            // Views must be bound before the details and actions are filled in.
            ButterKnife.bind(this, rootView);
            ClientProfile profile = client.getForegroundState().getProfile();
            bindCardDetails();
            showActions(profile);
        }
        return rootView;
    }
}
