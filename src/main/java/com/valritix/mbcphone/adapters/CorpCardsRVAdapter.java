/*
 * Shows a paged list of card records. Each row gets a type icon, a masked number, the embossed
 * owner name, a status and a colour-split balance, all read from the record by string keys. Rows
 * come from BaseDataAdapter's item list. View type 1, the load-more row, gets its own layout and
 * has nothing bound. onCreateViewHolder and onBindViewHolder must agree on that type split,
 * because the bind step casts the holder to CorpCardViewHolder for every other type.
 */
package com.valritix.mbcphone.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CorpCard;

import app.account.AmountTextFormatter;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;
import app.ui2.CurrencyCodes;
import app.util.ThemeUtils;

public class CorpCardsRVAdapter extends BaseDataAdapter<CorpCard> {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 1 is the "load more" row
        if (getItemViewType(position) != 1) {
            CorpCard item = getItem(position);
            final CorpCardViewHolder cardView = (CorpCardViewHolder) holder;

            // The Type string drives both the icon chosen here and the label text set below.
            Drawable iconCardType = PaymentFormatUtils.getCardIcon(cardView.itemView.getContext(), item.getString("Type"));
            String cardNumber = PaymentFormatUtils.maskLastFour(item.getString("CardNumberMasked"));
            String ownerName = item.getString("OwnerNameEmbossed");
            String type = item.getString("Type");
            String status = item.getString("StatusName");
            String currCode = item.getString("CurrCode");
            // The currency sign handed to the balance formatter comes from the record's CurrCode
            // through the CurrencyCodes lookup.
            String currSign = CurrencyCodes.getInstance().getNumberByCode(currCode);
            // Balance goes through ValueParser.asDouble with 0D as the second argument, so the
            // formatter below always receives a primitive double.
            double balance = ValueParser.asDouble(item.getDouble("Balance"), 0D);


            // Each colour is looked up by theme key, with a resource colour as the second choice.
            // The two colours are then passed to the balance formatter.
            int primaryColor = ThemeUtils.resolveThemeColor(cardView.itemView.getContext(), R.string.key_primaryTextColor, R.color.primary_text_color);
            int secondaryColor = ThemeUtils.resolveThemeColor(cardView.itemView.getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);


            cardView.cardTypeIcon.setImageDrawable(iconCardType);
            cardView.type.setText(type);
            cardView.cardNumberMasked.setText(cardNumber);
            cardView.ownerName.setText(ownerName);
            cardView.status.setText(status);
            // null fills the formatter's sign argument and 0.85f fills its scale argument. The
            // balance text is written straight into the holder's view.
            AmountTextFormatter.setAmountWithDecimalColorsScaled(cardView.balance, balance, null, currSign, primaryColor, secondaryColor, 0.85f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the card row layout. Inflating with the parent but
        // attachToRoot false gives the row the RecyclerView's layout params without adding it,
        // because RecyclerView adds rows itself.
        if (viewType != 1) {
            return new CorpCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.corp_card_list_item, parent, false));
        }
        return new BaseDataAdapter.LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false));
    }

    /**
     * Holds the six row views. ButterKnife.bind fills them during construction, before any bind
     * call can read them.
     */
    static class CorpCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_card_type)
        ImageView cardTypeIcon;
        @BindView(R.id.type)
        TextView type;
        @BindView(R.id.card_number_masked)
        TextView cardNumberMasked;
        @BindView(R.id.owner_name)
        TextView ownerName;
        @BindView(R.id.balance)
        TextView balance;
        @BindView(R.id.status)
        TextView status;

        CorpCardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
