/*
 * Shows a value formatted according to a FieldType read from the dataType attribute in the app's
 * resource namespace. The two-argument constructor fills in a type-specific placeholder text, and
 * the setTextMasked overloads format a double, a Long or a String for the supported types. The
 * other constructors leave dataType unset, so setDataType must be called before any setTextMasked
 * call.
 */
package com.valritix.mbcphone.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.structures.FormDefinition;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;

public class TextViewMasked extends StyledAppCompatTextView {

  private static final String DATATYPE_ATTR = "dataType";
  private static final String XMLNS = "http://schemas.android.com/apk/res-auto";

  protected FieldType dataType;

  public TextViewMasked(Context context) {
    super(context);
  }

  public TextViewMasked(Context context, AttributeSet attrs) {
    super(context, attrs);

    dataType = FieldType.fromString(attrs.getAttributeValue(XMLNS, DATATYPE_ATTR));

    String defaultText = null;

    switch (dataType) {
      case STRING:
        Resources res = getResources();
        // Falls back to a plain dash when resources are unavailable.
        defaultText = res != null ? res.getString(R.string.NoData) : "-";
        break;

      case AMOUNT:
        defaultText = AmountFormatter.getDashPlaceholder();
        break;

      case ACCOUNT:
        defaultText = AccountUtils.getAccountNumberTemplate();
        break;

      case DATE:
        defaultText = DateUtils.emptyDatePlaceholder();
        break;

      case DATETIME:
        defaultText = DateUtils.emptyDateTimePlaceholder();
        break;

      case DATETIMEMS:
        defaultText = DateUtils.emptyDateTimeMillisPlaceholder();
        break;

      case DATE_MM_YYYY:
        defaultText = DateUtils.emptyMonthPlaceholder();
        break;

      default:
        // Other types keep whatever text the superclass set from the layout.
        return;
    }

    setText(defaultText);
  }

  public TextViewMasked(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FieldType getDataType() {
    return dataType;
  }

  public void setDataType(FieldType dataType) {
    this.dataType = dataType;
  }

  public void setTextMasked(double value) {
    String newValue = null;
    switch (dataType) {
      case AMOUNT:
        newValue = AmountFormatter.formatDefault(value);
        break;

      case CURRENCY_RATE:
        newValue = AmountFormatter.format4Decimals(value);
        break;

      default:
        // Types without a numeric format return early and leave the current text unchanged.
        return;
    }

    setText(newValue);
  }

  public void setTextMasked(Long date) {
    String newValue = null;
    switch (dataType) {
      case AMOUNT:
        // For AMOUNT the Long is formatted as an amount, not as a date.
        newValue = AmountFormatter.formatDefault(date.longValue());
        break;

      case DATE:
        newValue = DateUtils.formatDateOrPlaceholder(date);
        break;

      case DATETIME:
        newValue = DateUtils.formatDateTimeMinutes(date);
        break;

      case DATETIMEMS:
        newValue = DateUtils.formatDateTimeMillis(date);
        break;

      case DATE_MM_YYYY:
        newValue = DateUtils.formatMonthYearDot(date);
        break;

      default:
        return;
    }

    setText(newValue);
  }

  public void setTextMasked(String strValue) {
    String newValue = strValue;

    // There is no default branch, so for any type not listed the string is shown exactly as
    // passed.
    switch (dataType) {
      case AMOUNT:
        // The string is parsed with locale rules, with 0.0 given as the second argument, and then
        // reformatted with the default amount format.
        newValue = AmountFormatter.formatDefault(ValueParser.parseLocaleAmount(newValue, 0.0));
        break;

      case ACCOUNT:
        newValue = AccountUtils.formatWithTemplate(newValue);
        break;

      case DOCTYPE:
        // DOCTYPE treats the string as a key into the client's data cache and shows the matching
        // structure's toString, or empty text when none is found.
        FormDefinition fDef = MBSClient.getInstance().getDataCache().getStructure(strValue);
        if (fDef != null) {
          newValue = fDef.toString();
        } else {
          newValue = "";
        }

        break;
    }

    setText(newValue);
  }
}
