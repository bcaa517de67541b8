/*
 * Binds a list of monthly-report rows to item views for an adapter-backed list widget. getCount
 * and getItem read straight from the list given to the constructor; the adapter keeps that list
 * itself rather than a copy. getView inflates a row layout only when no recycled view is passed
 * in, and stores the child TextViews in a ViewHolder set as the view's tag. It then fills the
 * views from the row at that position, hiding the punch-time views or the leave label when the row
 * has nothing to show for them.
 */
package com.talrotor.AttendanceApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterMonthlyReport extends BaseAdapter {
    Context context;
    private List<EmployeeForMonthlyReport> employeeForMonthlyReportList;


    // Constructor
    AdapterMonthlyReport(Context context, ArrayList<EmployeeForMonthlyReport> employeeForMonthlyReportArrayList) {
        this.context = context;
        this.employeeForMonthlyReportList = employeeForMonthlyReportArrayList;
    }

    @Override
    public int getCount() {
        return employeeForMonthlyReportList.size();
    }

    @Override
    public Object getItem(int position) {
        return employeeForMonthlyReportList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row's position serves as its id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null view means nothing can be recycled, so the row is inflated and its children are
        // looked up once; a recycled view reuses the holder saved in its tag.
        if (view == null) {

            view = mInflater.inflate(R.layout.adapter_daily_report, null);

            holder = new ViewHolder();

            holder.name = (TextView) view.findViewById(R.id.employeeName);
            holder.desig = (TextView) view.findViewById(R.id.designation);
            holder.inTime = (TextView) view.findViewById(R.id.in_time);
            holder.outTime = (TextView) view.findViewById(R.id.out_time);
            holder.attendance = (TextView) view.findViewById(R.id.attendance);
            holder.leaveType = (TextView) view.findViewById(R.id.leave_type);
            holder.punchTimes = (TextView) view.findViewById(R.id.punch_times);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(employeeForMonthlyReportList.get(position).getEmployeeName());
        // The view held in the desig field shows the row's date.
        holder.desig.setText(employeeForMonthlyReportList.get(position).getDate());
        // An in-time that is exactly the bare label "In: " (case ignored) hides the in, out and
        // punch views. The else branch must set them visible again because a recycled view may
        // still have them hidden from an earlier row.
        if (employeeForMonthlyReportList.get(position).getInTime().equalsIgnoreCase("In: ")) {
            holder.inTime.setVisibility(View.GONE);
            holder.outTime.setVisibility(View.GONE);
            holder.punchTimes.setVisibility(View.GONE);
        } else {
            holder.inTime.setVisibility(View.VISIBLE);
            holder.outTime.setVisibility(View.VISIBLE);
            holder.punchTimes.setVisibility(View.VISIBLE);
            holder.inTime.setText(employeeForMonthlyReportList.get(position).getInTime());
            holder.outTime.setText(employeeForMonthlyReportList.get(position).getOutTime());
            holder.punchTimes.setText(employeeForMonthlyReportList.get(position).getPunchTimes());
        }
        holder.attendance.setText(employeeForMonthlyReportList.get(position).getAttendance());
        // An empty marked-by value hides the leave label. Otherwise it reads leave then marked-by
        // in brackets, so leave "X" marked by "Y" shows "X (Y)". Visibility is set in both
        // branches for the same recycling reason as above.
        if (employeeForMonthlyReportList.get(position).getLeaveMarkedBy().isEmpty()) {
            holder.leaveType.setVisibility(View.GONE);
        } else {
            holder.leaveType.setVisibility(View.VISIBLE);
            holder.leaveType.setText(employeeForMonthlyReportList.get(position).getLeave() + " (" + employeeForMonthlyReportList.get(position).getLeaveMarkedBy() + ")");
        }
        return view;

    }

    /**
     * Caches the seven child views of one row so later binds skip findViewById.
     */
    private class ViewHolder {
        TextView name, attendance, leaveType, desig, inTime, outTime, punchTimes;
    }


}
