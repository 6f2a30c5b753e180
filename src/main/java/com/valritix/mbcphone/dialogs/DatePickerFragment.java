/*
 * Shows a platform date picker that starts on the "Date" argument (epoch milliseconds) or on
 * today. Optional "MinDate" and "MaxDate" arguments limit the range, and the layout is adjusted on
 * some devices or when the app asks for it. On confirmation, onDateSet converts the chosen year,
 * month and day with DateUtils.utcDateMillis and passes it under "Date", in a copy of the
 * arguments, to the FieldsListener. setListener must be called before a date can be chosen, since
 * onDateSet calls the listener directly.
 */
package com.valritix.mbcphone.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.siab.R;

import app.account.DateUtils;

import java.util.Calendar;
import java.util.Date;

import listeners.FieldsListener;

import core.AppInfo;

/**
 * Диалог выбора даты фильтра.
 *
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Слушатель диалога.
     */
    private FieldsListener listener;

    /**
     * Kept as a field so the layout listener can reach the picker after onCreateDialog returns.
     */
    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();

        // если в параметрах пришла дата, проставим её в календарик
        if (getArguments().containsKey("Date")) {
            // Interpreted in the device's default time zone; without the key, the calendar keeps
            // the current time.
            calendar.setTime(new Date(getArguments().getLong("Date")));
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, matching what DatePickerDialog expects, so March is 2.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        dialog = new DatePickerDialog(
                getActivity(),
                R.style.datePickerStyle,
                this,
                year,
                month,
                day
        );
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams
                .WRAP_CONTENT);

        // Zero is both the default and the "no limit" marker, so epoch 0 itself cannot serve as a
        // bound.
        long minDate = getArguments().getLong("MinDate", 0);
        long maxDate = getArguments().getLong("MaxDate", 0);

        // Equal non-zero bounds leave exactly one selectable day. The picker is disabled only on
        // API 19 and below; on newer versions the min and max set below still restrict it to that
        // day.
        if (minDate == maxDate && minDate != 0) {
            // если минимальная и максимальная даты совпадают, выбор даты отключается
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                ((DatePickerDialog)dialog).getDatePicker().setEnabled(false);
            }
        }

        // On API 19 and below, the calendar pane is turned off, leaving only the spinner fields.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ((DatePickerDialog)dialog).getDatePicker().setCalendarViewShown(false);
        }

        if (minDate != 0) {
            ((DatePickerDialog)dialog).getDatePicker().setMinDate(minDate);
        }

        if (maxDate != 0) {
            ((DatePickerDialog)dialog).getDatePicker().setMaxDate(maxDate);
        }

        // The manufacturer match ignores case. Only a LinearLayout as the picker's first child is
        // widened; any other layout is left as it is.
        if (Build.MANUFACTURER.equalsIgnoreCase("oneplus")) {
            // Для OnePlus растягиваем содержимое на всю ширину
            View pickerParentView = ((DatePickerDialog)dialog).getDatePicker().getChildAt(0);
            if (pickerParentView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout)pickerParentView;
                ViewGroup.LayoutParams containerLayoutParams = linearLayout.getLayoutParams();
                containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                linearLayout.setLayoutParams(containerLayoutParams);
            }
        }

        // Walks three parents up from the picker and hides that ancestor's first child when it is
        // a LinearLayout. Each level is checked for null, so a different view hierarchy skips the
        // change. The listener removes itself, so it acts on the first layout pass only.
        if (AppInfo.shouldHideDatePickerHeader()) {
            // скрываем верхнюю панель диалога после первой раскладки
            ((DatePickerDialog)dialog).getDatePicker().getViewTreeObserver().addOnGlobalLayoutListener(new
                    ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout() {
                    ViewParent nPickerParent = ((DatePickerDialog)dialog).getDatePicker().getParent();
                    if (nPickerParent != null) {
                        ViewParent nDatePickerParent = nPickerParent.getParent();

                        if (nDatePickerParent != null) {
                            ViewParent pDialogParentView = nDatePickerParent.getParent();

                            if (pDialogParentView instanceof ViewGroup) {
                                View pDialogParentViewFirstChild = ((ViewGroup)pDialogParentView).getChildAt(0);
                                if (pDialogParentViewFirstChild instanceof LinearLayout) {
                                    pDialogParentViewFirstChild.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    ((DatePickerDialog)dialog).getDatePicker().getViewTreeObserver()
                                                   .removeOnGlobalLayoutListener(this);
                }
            });
        }

        return dialog;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        // The zero-based month from the picker is passed on unchanged.
        long result = DateUtils.utcDateMillis(year, month, dayOfMonth);

        // The copy keeps other arguments such as MinDate and MaxDate and overwrites "Date" with
        // the chosen value.
        Bundle bundle = new Bundle(getArguments());
        bundle.putLong("Date", result);

        listener.onSelectDate(bundle);
    }

    public void setListener(final FieldsListener listener) {
        this.listener = listener;
    }
}
