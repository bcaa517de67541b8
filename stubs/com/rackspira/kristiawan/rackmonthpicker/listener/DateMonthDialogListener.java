// Stand-in for the month picker's confirm listener: gets the chosen month (1-based), its first and last day, year and label.
package com.rackspira.kristiawan.rackmonthpicker.listener;

public interface DateMonthDialogListener {
    void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel);
}
