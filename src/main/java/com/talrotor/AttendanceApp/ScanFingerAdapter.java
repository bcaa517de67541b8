/*
 * Shows employees in a list with a fingerprint-scan icon on each row, and narrows the list by name
 * as the user types. The constructor points both list fields at the same list. ValueFilter builds
 * a filtered list from the full one on a worker thread, and publishResults swaps it in as the
 * displayed list. getCount, getItem, getView and onClick all index into whatever the last filter
 * produced. Each row's scanner icon carries its position as a tag, which onClick reads to start
 * ProcessActivity for that employee.
 */
package com.talrotor.AttendanceApp;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScanFingerAdapter extends BaseAdapter implements Filterable, View.OnClickListener {
    private ValueFilter valueFilter;
    private List<EmployeForScan> employeForScanListFull;
    private  List<EmployeForScan> employeForScanList;
    Context context;


    ScanFingerAdapter(Context context, ArrayList<EmployeForScan> employeForScanList)
    {
        this.context=context;
        this.employeForScanList=employeForScanList;
        // Both fields start as the same list. The filter reads from employeForScanListFull and
        // replaces employeForScanList, so the full list stays available to filter against again.
        this.employeForScanListFull=employeForScanList;

    }

    @Override
    public int getCount() {
        return employeForScanList.size();
    }

    @Override
    public Object getItem(int position) {
        return employeForScanList.get(position);
    }

    /**
     * The row's position doubles as its id, so ids shift whenever the filter changes the displayed
     * list.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        PercentRelativeLayout container;
        TextView name, dob, desig;
        ImageView scanner;
    }

    /**
     * Only the scanner ImageView is handled. Its tag holds the row position set in getView, which
     * indexes the filtered list, so the fCode sent as "name" belongs to the row that was tapped.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ImageView) {

            switch (v.getId()) {
                case R.id.scanner:
                    // The tag is the Integer boxed by getView's setTag(position), so the cast
                    // unboxes it.
                    int position = (int) v.getTag();
                    Intent i = new Intent(context, ProcessActivity.class);
                    i.putExtra("id", "");
                    i.putExtra("name", employeForScanList.get(position).getfCode());
                    context.startActivity(i);
                    break;

            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no row to recycle, so one is inflated and a new holder
        // is stored as its tag. Otherwise the holder kept on the recycled view is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.adapter_scanfinger, null);
            holder = new ViewHolder();


            holder.container = (PercentRelativeLayout) convertView.findViewById(R.id.container);

            holder.name = (TextView) convertView
                    .findViewById(R.id.firstName);
            holder.dob = (TextView) convertView
                    .findViewById(R.id.employeeId);
            holder.desig = (TextView) convertView
                    .findViewById(R.id.designation);
            holder.scanner = (ImageView) convertView
                    .findViewById(R.id.scanner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            // Rows alternate colours by position parity: position 0 is white, 1 gets the
            // attendance colour, 2 is white again.
            if (position % 2 == 0) {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_markattendance));
            }

            holder.name.setText(employeForScanList.get(position).getFacultyName() + " / " + employeForScanList.get(position).getFatherName());
            holder.dob.setText(employeForScanList.get(position).getDob());
            holder.desig.setText(employeForScanList.get(position).getDesignation());

            // A scanned employee gets a thumbs-up and a disabled icon. The else branch re-enables
            // the icon because a recycled row may have been disabled for an earlier employee.
            if(employeForScanList.get(position).isScanned())
            {
                holder.scanner.setImageDrawable(context.getResources().getDrawable(R.drawable.thumb_up));
                holder.scanner.setEnabled(false);
            }
            else {
                holder.scanner.setEnabled(true);
                holder.scanner.setImageDrawable(context.getResources().getDrawable(R.drawable.thumb_down));
            }


            // Set again on every bind because recycled views keep the tag of their previous
            // position.
            holder.scanner.setTag(position);

        return convertView;
    }

    /**
     * Created on first use and then reused, so every filter call goes through one ValueFilter.
     */
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A match is a case-insensitive substring of the faculty name, so the constraint "AN"
            // matches any name containing "an" in any case.
            if (constraint != null && constraint.length() >= 1) {
                ArrayList<EmployeForScan> filterList = new ArrayList<EmployeForScan>();
                for (int i = 0; i < employeForScanListFull.size(); i++) {
                    if ((employeForScanListFull.get(i).getFacultyName().toLowerCase())
                            .contains(constraint.toString().toLowerCase())) {

                        EmployeForScan employee = employeForScanListFull.get(i);
                        filterList.add(employee);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint restores the whole list instead of producing an empty
                // one.
                results.count = employeForScanListFull.size();
                results.values = employeForScanListFull;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the displayed list. employeForScanListFull is left alone, so later
            // filters still search every employee.
            employeForScanList = (ArrayList<EmployeForScan>) results.values;
            notifyDataSetChanged();
        }
    }
}
