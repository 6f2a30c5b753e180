/*
 * Models a date-period field made of a start date part and an end date part, each with a value and
 * a secondary value. It also holds the set of period types offered and a comparator for them. The
 * date parts can be written to and read from a Parcel, so they can travel in Bundles and Intents.
 * PeriodType ties each choice to a number and a label string resource, and prints as that number.
 * clone relies on WidgetField.clone for the inherited fields and then rebuilds both date parts.
 */
package com.valritix.mbcphone.widget.fields.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valritix.mbcphone.siab.R;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class PeriodField extends WidgetField {

    private StartDateField startDate;
    private EndDateField endDate;
    /**
     * Stays null until the first addPeriodType call.
     */
    private Set<PeriodType> periodTypes;
    private Comparator<PeriodType> comparator;

    /**
     * Creates the set on first use. A type that is already present is not added twice, and the
     * field itself is returned so calls can be chained.
     */
    public PeriodField addPeriodType(PeriodType periodType) {
        if (periodTypes == null) {
            periodTypes = new HashSet<PeriodType>();
        }
        periodTypes.add(periodType);
        return this;
    }

    @Override
    public PeriodField clone() {
        // Start and end are rebuilt so the copy's dates are separate objects. Both must be
        // non-null. Both value and secondaryValue are copied. periodTypes and comparator stay
        // shared with the original.
        PeriodField newField = (PeriodField) super.clone();
        newField.startDate = new StartDateField(getStartDate().getValue());
        newField.startDate.setSecondaryValue(getStartDate().getSecondaryValue());
        newField.endDate = new EndDateField(getEndDate().getValue());
        newField.endDate.setSecondaryValue(getEndDate().getSecondaryValue());
        return newField;
    }

    public EndDateField getEndDate() {
        return endDate;
    }

    public Comparator<PeriodType> getComparator() {
        return comparator;
    }

    public Set<PeriodType> getPeriodTypes() {
        return periodTypes;
    }

    public StartDateField getStartDate() {
        return startDate;
    }

    public void setEndDate(EndDateField endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(StartDateField startDate) {
        this.startDate = startDate;
    }

    public static enum PeriodType {
        PERIOD(0, R.string.select_date_period_tab),
        DAY(1, R.string.select_date_day_tab),
        TODAY(2, R.string.select_date_today_tab),
        THREE_DAYS(3, R.string.select_date_three_days_tab),
        WEEK(4, R.string.select_date_week_tab),
        MONTH(5, R.string.select_date_month_tab),
        NOT_SET(6, R.string.select_date_not_set_tab);

        int value;
        int labelResId;

        PeriodType(int value, int labelResId) {
            this.value = value;
            this.labelResId = labelResId;
        }

        public int getValue() {
            return value;
        }

        public int getLabelResId() {
            return labelResId;
        }

        /**
         * Returns the number, so WEEK concatenated into a string reads "4".
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * Base class of the two date parts. writeToParcel writes value and then secondaryValue, and
     * the Parcel constructor reads them back in that same order, so both must change together.
     */
    public static abstract class PeriodPartField implements Parcelable {
        protected String value;
        protected String secondaryValue;

        protected PeriodPartField(Parcel in) {
            value = in.readString();
            secondaryValue = in.readString();
        }

        /**
         * Leaves secondaryValue null until setSecondaryValue is called.
         */
        public PeriodPartField(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

        public String getSecondaryValue() {
            return secondaryValue;
        }

        public void setSecondaryValue(String secondaryValue) {
            this.secondaryValue = secondaryValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeString(secondaryValue);
        }
    }

    public static class StartDateField extends PeriodPartField {

        /**
         * Rebuilds a StartDateField from a Parcel through the private Parcel constructor, as
         * Android requires of a Parcelable's CREATOR.
         */
        public static final Creator<StartDateField> CREATOR = new Creator<StartDateField>() {
            @Override
            public StartDateField createFromParcel(Parcel in) {
                return new StartDateField(in);
            }

            @Override
            public StartDateField[] newArray(int size) {
                return new StartDateField[size];
            }
        };

        /**
         * Private, so rebuilding from a Parcel goes through CREATOR.
         */
        private StartDateField(Parcel in) {
            super(in);
        }

        public StartDateField(String value) {
            super(value);
        }
    }

    public static class EndDateField extends PeriodPartField {

        /**
         * Rebuilds an EndDateField from a Parcel in the same way StartDateField does.
         */
        public static final Creator<EndDateField> CREATOR = new Creator<EndDateField>() {
            @Override
            public EndDateField createFromParcel(Parcel in) {
                return new EndDateField(in);
            }

            @Override
            public EndDateField[] newArray(int size) {
                return new EndDateField[size];
            }
        };

        private EndDateField(Parcel in) {
            super(in);
        }

        public EndDateField(String value) {
            super(value);
        }
    }


}
