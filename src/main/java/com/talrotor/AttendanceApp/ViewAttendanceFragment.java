/*
 * Report menu with three buttons, each of which replaces the content of R.id.parent with one
 * report fragment and pushes that change onto the back stack. It is reached from LoginFragment
 * when the "view" argument is present. The action bar is hidden while this menu shows, and the
 * title is still updated through MainActivity.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens the three attendance report screens.
 */
public class ViewAttendanceFragment extends Fragment implements View.OnClickListener {

    MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_attendance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when an action bar exists, even though that bar is being hidden
        // here.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            mainActivity.setToolbarTitle("View Attendance");
        }
        view.findViewById(R.id.monthly_report).setOnClickListener(this);
        view.findViewById(R.id.datewise_attendance).setOnClickListener(this);
        view.findViewById(R.id.monthly_attendance).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        // Any click not matched by the first two ids opens MonthlyAttendanceReportFragment, which
        // in practice means the monthly_attendance button.
        switch (v.getId()) {
            case R.id.monthly_report:
                fragment = new MonthlyReportFragment();
                break;
            case R.id.datewise_attendance:
                fragment = new DatewiseAttendanceFragment();
                break;
            default:
                fragment = new MonthlyAttendanceReportFragment();
                break;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.parent, fragment, fragment.getClass().getName());
        // Adding to the back stack lets Back return to this menu.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }
}
