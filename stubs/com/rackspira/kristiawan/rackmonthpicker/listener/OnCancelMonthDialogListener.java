// Stand-in for the month picker's cancel listener.
package com.rackspira.kristiawan.rackmonthpicker.listener;

import android.support.v7.app.AlertDialog;

public interface OnCancelMonthDialogListener {
    void onCancel(AlertDialog alertDialog);
}
