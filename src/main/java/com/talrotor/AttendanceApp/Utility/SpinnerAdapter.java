package com.talrotor.AttendanceApp.Utility;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talrotor.AttendanceApp.R;

/**
 * Spinner of plain strings, with the app's drop-down row.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(R.layout.text_view);
    }
}
