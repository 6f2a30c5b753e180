/*
 * Formats amounts, currency signs and coloured text for TextViews. The amount setters build the
 * text with AmountFormatter.formatWithPrefix, then setTextWithCurrency appends a currency sign or
 * the raw code. After that, the view is either coloured as a whole from a color resource, or
 * colorizeDecimalPart re-spans the text already on the view so the decimal part gets its own
 * colour and size. colorizeDecimalPart reads the view's current text, so it has to run after
 * setTextWithCurrency. The span helpers return a new Spannable and leave views alone.
 */
package app.account;

import app.ui2.CurrencyCodes;
import app.util.ThemeUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;

public class AmountTextFormatter {

    /**
     * A null currency gives a null code, which setTextWithCurrency reads as "no suffix".
     */
    private static String currencyCode(Currency currency) {
        return (currency != null) ? currency.getCode() : null;
    }

    public static String currencySign(String currencyCode) {
        // The codes "RUR" and "RUB" get the ruble character. Any other code is looked up in
        // CurrencyCodes, and that lookup may give null, in which case setTextWithCurrency shows
        // the raw code instead.
        if(!("RUR".equals(currencyCode) || "RUB".equals(currencyCode))) {
            // сумма в иностранной валюте
            return CurrencyCodes.getInstance().getExtraByNumber(currencyCode);
        } else {
            // сумма в рублях
            String res;
            // From API N on, fromHtml takes a mode flag; below N only the single-argument overload
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                res = Html.fromHtml("&#x20bd", Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                res = Html.fromHtml("&#x20bd").toString();
            }
            return res;
        }
    }

    public static Spannable highlightLegalEntityForm(Context context, String s, int prefixColorId, int textColorId) {
        if (TextUtils.isEmpty(s)) {
        	return null;
        }
        String[] prefixes = context.getResources().getStringArray(R.array.legal_entity_forms);
        int len = 0;
        // The loop does not stop at the first hit, so when several legal forms are prefixes of s,
        // the last matching entry in the array sets len.
        for (String prefix : prefixes) {
        	if (s.startsWith(prefix)) {
        		len = prefix.length();
        	}
        }
        Spannable result = new SpannableString(s); 
    	// The prefix is skipped when no form matched, or when s is exactly a form. In that second
    	// case the text span below runs from len to len, so nothing is coloured at all.
    	if (len > 0 && len != s.length()) {   	
	        int prefixColor = ThemeUtils.resolveActionBarColor(context, prefixColorId);
	        result.setSpan(new ForegroundColorSpan(prefixColor), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	
        int textColor = ThemeUtils.resolveActionBarColor(context, textColorId);
        // Covers everything after the matched form, or the whole string when len is 0.
        result.setSpan(new ForegroundColorSpan(textColor), len, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	return result;
    }

    public static void setTextOrDash(TextView v, String s) {
    	setTextOrPlaceholder(v, s, true);
    }
    
    /**
     * A null view is ignored. Null or empty text shows "-" when useDash is set and otherwise
     * clears the view.
     */
    public static void setTextOrPlaceholder(TextView v, String s, boolean useDash) {
    	if (v == null) {
    		return;
    	}
		if (s == null || s.equals("")) {
			if (useDash) {
				s = "-";
			} else {
				s = "";
			}
		}
    	v.setText(s);
    }
    
    public static void setAmountText(TextView v, double amount, String sign, Currency currency) {
    	setTextWithCurrency(v, AmountFormatter.formatWithPrefix(amount, sign), currencyCode(currency));
    }

	public static void setAmountTextColored(TextView v, double amount, String sign, Currency currency,
			int colorId) {
    	setAmountText(v, amount, sign, currency);
    	// The colour is set on the whole view after the plain text, which carries no spans here.
    	applyTextColorRes(v, colorId);
	}

    public static void setAmountTextWithCode(TextView v, double amount, String sign, String currencyCode) {
        setTextWithCurrency(v, AmountFormatter.formatWithPrefix(amount, sign), currencyCode);
    }

	public static void setTextWithCurrency(TextView v, String text, String currencyCode) {
        // The Roboto font is loaded from the application's assets on every call, before the text
        // is set.
        v.setTypeface(Typeface.createFromAsset(MBSClient.getInstance().getAssets(), "fonts/roboto_regular.ttf"));
        String sign = null;
        if (currencyCode != null) {
            sign = currencySign(currencyCode);
        }
        // With text "100" and code "RUB", the result is "100", a space and the ruble character. A
        // code for which currencySign returns null is appended as is, e.g. "100 XYZ". A null code
        // leaves the text unchanged.
        if (sign != null) {
            text = text.concat(" ").concat(sign);
        } else if(currencyCode != null) {
            text = text.concat(" ").concat(currencyCode);
        }
        v.setText(text);
	}

	private static void colorizeDecimalPart(TextView v, int primaryColor, int minorColor, float sizeProportion) {
		String text = v.getText().toString();
		// lastIndexOf searches the full text, currency suffix included. If the separator is
		// missing or is the last character, the view only takes primaryColor.
		int sepPos = text.lastIndexOf(AmountFormatter.decimalSeparator);
		if (sepPos != -1 && sepPos != text.length() - 1) {
            Spannable sp = new SpannableString(text);
            // With ',' as the separator, "12,50 X" gives sepPos 2. Characters 0–1 take
            // primaryColor and 2 onward take minorColor. From 3 onward they are also scaled, so
            // the separator keeps its normal size.
            sp.setSpan(new ForegroundColorSpan(primaryColor), 0, sepPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(minorColor), sepPos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(sizeProportion), sepPos + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            v.setText(sp);
		} else {
			v.setTextColor(primaryColor);
		}
	}

	private static void applyTextColorRes(TextView v, int colorId) {
		// Resolves the colour resource through ThemeUtils in the view's own context.
		v.setTextColor(ThemeUtils.resolveActionBarColor(v.getContext(), colorId));
	}

	public static Spannable colorSplitSpannable(Context context, String s, int from,	int to, int pos) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}

		Spannable res = new SpannableString(s);
		int color = ThemeUtils.resolveActionBarColor(context, from);
		// Only a pos from 0 to length-1 splits the string. For "abcdef" with pos 2, "ab" takes the
		// from colour and "cdef" the to colour. A pos of 0 gives an empty first span, so
		// everything takes the to colour. A negative pos, or one at or past the end, colours all
		// of s with from.
		if(pos >= 0 && pos <= s.length()-1) {
			res.setSpan(new ForegroundColorSpan(color), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			color = ThemeUtils.resolveActionBarColor(context, to);
			res.setSpan(new ForegroundColorSpan(color), pos, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			res.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return res;
	}

	public static void setSignedAmount(TextView v, int amountSign, double amount, Currency currency) {
		// 0 shows a "-" prefix in red and 1 a "+" prefix in green. Any other value shows no sign,
		// in gray.
		switch(amountSign) {
			case 0:
				setAmountTextColored(v, amount, "-", currency, R.color.text_red);
				break;
			case 1:
				setAmountTextColored(v, amount, "+", currency, R.color.text_green);
				break;
			default:
				setAmountTextColored(v, amount, null, currency, R.color.text_gray);
				break;
		}
	}

	public static void setAmountWithDecimalHighlight(TextView v, double amount, String sign, String currencyCode) {
		// 0.64 is the same default scale that setAmountWithDecimalColors passes.
		setAmountWithDecimalHighlightScaled(v, amount, sign, currencyCode, 0.64f);
	}

	public static void setAmountWithDecimalHighlightScaled(TextView v, double amount, String sign, String currencyCode,
															float sizeProportion) {
		// Both colours are the view's current default text colour, so only the size of the decimal
		// digits changes.
		int color = v.getTextColors().getDefaultColor();
		setAmountWithDecimalColorsScaled(v, amount, sign, currencyCode, color, color, sizeProportion);
	}

	public static void setAmountWithDecimalColors(TextView v, double amount, String sign, String currencyCode,
												  int primaryColor, int minorColor) {
		setAmountWithDecimalColorsScaled(v, amount, sign, currencyCode, primaryColor, minorColor, 0.64f);
	}

	public static void setAmountWithDecimalColorsScaled(TextView v, double amount, String sign, String currencyCode,
														int primaryColor, int minorColor, float sizeProportion) {
		setTextWithCurrency(v, AmountFormatter.formatWithPrefix(amount, sign), currencyCode);
		colorizeDecimalPart(v, primaryColor, minorColor, sizeProportion);
	}
}
