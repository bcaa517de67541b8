// Stand-in for RackMonthPicker: an AlertDialog listing the months of the current year; OK reports the tapped month.
package com.rackspira.kristiawan.rackmonthpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rackspira.kristiawan.rackmonthpicker.listener.DateMonthDialogListener;
import com.rackspira.kristiawan.rackmonthpicker.listener.OnCancelMonthDialogListener;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class RackMonthPicker {

    private final Context context;
    /**
     * The year stays at the current one; the stub gives no way to change it, unlike the library's
     * picker.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private int month = Calendar.getInstance().get(Calendar.MONTH);
    private Locale locale = Locale.getDefault();
    private DateMonthDialogListener positiveListener;
    private OnCancelMonthDialogListener negativeListener;
    private AlertDialog dialog;

    public RackMonthPicker(Context context) {
        this.context = context;
    }

    public RackMonthPicker setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public RackMonthPicker setPositiveButton(DateMonthDialogListener listener) {
        positiveListener = listener;
        return this;
    }

    public RackMonthPicker setNegativeButton(OnCancelMonthDialogListener listener) {
        negativeListener = listener;
        return this;
    }

    /** @param month zero-based month preselected in the list */
    public RackMonthPicker setSelectedMonth(int month) {
        this.month = month;
        return this;
    }

    public void show() {
        String[] months = Arrays.copyOf(DateFormatSymbols.getInstance(locale).getMonths(), 12);
        dialog = new AlertDialog.Builder(context)
                .setTitle(String.valueOf(year))
                .setSingleChoiceItems(months, month, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        month = which;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(year, month, 1);
                        positiveListener.onDateMonth(month + 1, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                                year, (month + 1) + ", " + year);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        negativeListener.onCancel(dialog);
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
