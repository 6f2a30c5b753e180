/*
 * Feeds exchange rates into a RecyclerView as one row per currency, plus a trailing footer showing
 * a date when any item carries a nonzero date2. setRates stores the response, picks the footer
 * date and redraws everything. getItemCount and getItemViewType derive the layout from those two
 * fields, and onCreateViewHolder and onBindViewHolder build and fill the matching holder. View
 * type 0 is a rate row and type 1 is the footer.
 */
package com.valritix.mbcphone.screen.exchangerate;

import app.account.DateUtils;
import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.common.DocumentCurrency;
import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;
import com.valritix.mbcphone.siab.R;

import java.util.Locale;

public class CurrencyRateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Last response given to setRates; null means an empty list.
     */
    private ExchangeRatesDocumentResponse currentRates;
    /**
     * Footer date taken from the first item with a nonzero date2; 0 means there is no footer row.
     */
    private long actualDate = 0;
    private Context context;

    public CurrencyRateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Tints a trend arrow with the up colour when green is true and the down colour otherwise; a
     * null drawable is skipped.
     */
    private static void tintArrow(Context context, Drawable arrow, boolean green) {
        if (arrow != null) {
            BitmapUtils.tintDrawable(arrow, ContextCompat.getColor(context, green ? R.color.arrow_up_color : R.color.arrow_down_color));
        }
    }

    /**
     * Example: items with date2 values 0, 5, 7 give actualDate 5, because the loop stops at the
     * first nonzero value. Passing null clears both the list and the footer.
     */
    public void setRates(ExchangeRatesDocumentResponse rates) {
        currentRates = rates;
        actualDate = 0;
        if (rates != null && rates.items != null) {
            for (int i = 0; i < rates.items.size(); i++) {
                if (rates.items.get(i).date2 != 0) {
                    actualDate = rates.items.get(i).date2;
                    break;
                }
            }
        }
        // Full redraw, since every row and the footer may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = currentRates != null && currentRates.items != null ? currentRates.items.size() : 0;
        // Example: three items and a nonzero actualDate give four rows, with the footer at index
        // 3.
        return actualDate != 0 ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while actualDate is nonzero.
        if (actualDate != 0 && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                if (currentRates != null) {
                    DocumentCurrency rate = currentRates.items.get(position);
                    CurrencyRateViewHolder vh = (CurrencyRateViewHolder) holder;
                    // Tints the row's divider with the theme divider colour, falling back to
                    // lightGreyBlue.
                    BitmapUtils.tintDrawable(vh.currencyRateContainer.getDividerDrawable(), ThemeUtils.resolveThemeColor(context, R.string.key_dividerColor, R.color.lightGreyBlue));

                    vh.currencyCode.setText(rate.currencyCode);
                    // Locale.FRANCE makes the decimal separator a comma, so a price of 92.5 shows
                    // as 92,50.
                    vh.currencyBuy.setText(String.format(Locale.FRANCE, "%.2f", rate.buyPrice));
                    vh.currencySell.setText(String.format(Locale.FRANCE, "%.2f", rate.salePrice));

                    // Holders are recycled, so both arrows are first hidden and unrotated;
                    // otherwise a previous row's arrow would remain on a row whose change is zero.
                    vh.arrowBuy.setVisibility(View.GONE);
                    vh.arrowSell.setVisibility(View.GONE);
                    vh.arrowBuy.setRotation(0);
                    vh.arrowSell.setRotation(0);
                    // A positive change shows the arrow as drawn in the up colour, a negative one
                    // turns it 180 degrees in the down colour, and zero leaves it hidden.
                    if (rate.relativeBuy > 0) {
                        vh.arrowBuy.setVisibility(View.VISIBLE);
                        tintArrow(context, vh.arrowBuy.getDrawable(), true);
                    } else if (rate.relativeBuy < 0) {
                        vh.arrowBuy.setVisibility(View.VISIBLE);
                        vh.arrowBuy.setRotation(180);
                        tintArrow(context, vh.arrowBuy.getDrawable(), false);
                    }
                    if (rate.relativeSale > 0) {
                        vh.arrowSell.setVisibility(View.VISIBLE);
                        tintArrow(context, vh.arrowSell.getDrawable(), true);
                    }else if (rate.relativeSale < 0) {
                        vh.arrowSell.setVisibility(View.VISIBLE);
                        vh.arrowSell.setRotation(180);
                        tintArrow(context, vh.arrowSell.getDrawable(), false);
                    }
                    break;
                }
            case 1:
                if (currentRates != null) {
                    ActualDateTimeViewHolder vh = (ActualDateTimeViewHolder) holder;
                    // Fills the footer text with actualDate as formatted by
                    // DateUtils.formatDateOrPlaceholder.
                    vh.relevant_date_time_message.setText(context.getString(R.string.relevant_date_time_message, DateUtils.formatDateOrPlaceholder(actualDate)));
                    break;
                }
            default:
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1; getItemViewType only returns those two.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View contentView0 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_currency_rate, parent, false);
                viewHolder = new CurrencyRateViewHolder(contentView0);
                break;
            case 1:
                View contentView1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_currency_rate_actual_date, parent, false);
                viewHolder = new ActualDateTimeViewHolder(contentView1);
                break;
        }
        return viewHolder;
    }

    /**
     * Holds the views of one rate row; ButterKnife.bind fills the annotated fields through the
     * matching _ViewBinding class.
     */
    public static class CurrencyRateViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.currency_rate_container)
        LinearLayout currencyRateContainer;

        @BindView(R.id.currency_code)
        TextView currencyCode;

        @BindView(R.id.currency_buy)
        TextView currencyBuy;

        @BindView(R.id.currency_sell)
        TextView currencySell;

        @BindView(R.id.arrow_buy)
        ImageView arrowBuy;

        @BindView(R.id.arrow_sell)
        ImageView arrowSell;

        public CurrencyRateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder of the actual date row at the end of the list
     */
    public static class ActualDateTimeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.actual_date_time_message)
        TextView relevant_date_time_message;

        public ActualDateTimeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
