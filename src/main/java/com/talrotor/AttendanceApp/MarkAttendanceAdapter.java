/*
 * Shows employee attendance rows in a list and narrows them by a name search. getView fills each
 * recycled row from the currently visible list through a ViewHolder. ValueFilter builds a new
 * visible list from the full list on a worker thread, and publishResults swaps it in and redraws.
 * A click on the scanner image reads the view's tag as a position in the visible list and starts
 * ProcessActivity for that employee's code.
 */
package com.talrotor.AttendanceApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.percent.PercentRelativeLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MarkAttendanceAdapter extends BaseAdapter implements Filterable,View.OnClickListener {
    private List<EmployeForAttendance> employeForAttendanceList;

    /**
     * Created on the first getFilter call and reused after that.
     */
    private ValueFilter valueFilter;

    private List<EmployeForAttendance> employeForAttendanceListFull;

    Context context;
    MarkAttendanceAdapter(Context context,ArrayList<EmployeForAttendance> employeForAttendanceArrayList)
    {
        this.context=context;
        // Both fields start as the same list. Filtering replaces only employeForAttendanceList, so
        // employeForAttendanceListFull keeps the full list to search.
        employeForAttendanceList=employeForAttendanceArrayList;
        employeForAttendanceListFull=employeForAttendanceArrayList;
    }



    @Override
    public int getCount() {
        return employeForAttendanceList.size();
    }

    @Override
    public Object getItem(int i) {
        return employeForAttendanceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever filtering changes the visible
        // list.
        return i;
    }

    @Override
    public void onClick(View view) {
        // Only an ImageView with the scanner id reacts. Its tag must be an Integer position into
        // the filtered list, so after filtering, position 0 means the first row shown. The
        // employee's fCode is sent under the "name" key, with an empty "id".
        if (view instanceof ImageView) {

            int id = view.getId();

            switch (id) {
                case R.id.scanner:
                    int pos = (Integer) view.getTag();
                    Toast.makeText(context, "Scan it mate", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, ProcessActivity.class);
                    intent.putExtra("id", "");
                    intent.putExtra("name", employeForAttendanceList.get(pos).getfCode());
                    context.startActivity(intent);
                    break;


            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater mInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;

        // A row is inflated only when no recycled view is passed in; otherwise the holder kept in
        // the tag saves the findViewById lookups.
        if (view == null) {

            view = mInflater.inflate(R.layout.adapter_markattendance2, null);


            holder = new ViewHolder();
            holder.container=(PercentRelativeLayout) view.findViewById(R.id.container);
            holder.name=(TextView)view.findViewById(R.id.firstName);
            holder.dob = (TextView)view.findViewById(R.id.employeeId);
            holder.desig = (TextView)view.findViewById(R.id.designation);
            holder.in=(ImageView)view.findViewById(R.id.imageIn);
            holder.out=(ImageView)view.findViewById(R.id.imageOut);
            holder.inTime=(TextView) view.findViewById(R.id.inText);
            holder.outTime=(TextView) view.findViewById(R.id.outText);
            holder.attendanceType=(TextView) view.findViewById(R.id.attendanceType);
            holder.attendanceLeaveType=(TextView) view.findViewById(R.id.attendanceLeaveType);




            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Even positions get white and odd ones get color_markattendance. For example, position 3
        // gives 3 % 2 = 1, the alternate color. The index is the visible position, so the stripes
        // still alternate after filtering.
        if(i%2==0)
        {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_markattendance));

        }
        holder.desig.setText(employeForAttendanceList.get(i).getDesignation());
        holder.dob.setText(employeForAttendanceList.get(i).getDob());
        // Only the uName part is blue. For "Ab / Cd" the span covers indices 0 to 2, leaving " /
        // Cd" in the default color.
        String name=employeForAttendanceList.get(i).getuName()+" / "+employeForAttendanceList.get(i).getFatherName();
        SpannableString s=new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(Color.BLUE),0,employeForAttendanceList.get(i).getuName().length(),0);
        holder.name.setText(s);
        // An empty in time shows the cross icon and the label In; any other value shows the check
        // icon and that value. getIn() must not return null, or equalsIgnoreCase throws.
        if(employeForAttendanceList.get(i).getIn().equalsIgnoreCase(""))
        {
            holder.in.setImageDrawable(context.getResources().getDrawable(R.drawable.close_circle));
            
            holder.inTime.setText("In");
        }
        else
        {
            holder.in.setImageDrawable(context.getResources().getDrawable(R.drawable.check_circle));
            holder.inTime.setText(employeForAttendanceList.get(i).getIn());

        }
        // The out time follows the same rule, with the label Out.
        if(employeForAttendanceList.get(i).getOut().equalsIgnoreCase(""))
        {
            holder.out.setImageDrawable(context.getResources().getDrawable(R.drawable.close_circle));
            
            holder.outTime.setText("Out");
        }
        else
        {
            holder.out.setImageDrawable(context.getResources().getDrawable(R.drawable.check_circle));
            holder.outTime.setText(employeForAttendanceList.get(i).getOut());
        }
        // The type label appears only for "present", in any letter case; every other value,
        // including empty, hides it.
        if(!(employeForAttendanceList.get(i).getAttendanceType().isEmpty())&&employeForAttendanceList.get(i).getAttendanceType().equalsIgnoreCase("present")) {

            holder.attendanceType.setVisibility(View.VISIBLE);
            holder.attendanceType.setText(employeForAttendanceList.get(i).getAttendanceType());
        }
        else
        {
            holder.attendanceType.setVisibility(View.GONE);
        }
        // The leave label does the opposite. It appears for any non-empty value other than
        // "present", so "Sick" is shown while "Present" hides it.
        if(!(employeForAttendanceList.get(i).getAttendanceTypeForLeave().isEmpty())&&!employeForAttendanceList.get(i).getAttendanceTypeForLeave().equalsIgnoreCase("present")) {

            holder.attendanceLeaveType.setVisibility(View.VISIBLE);
            holder.attendanceLeaveType.setText(employeForAttendanceList.get(i).getAttendanceTypeForLeave());
        }
        else
        {
            holder.attendanceLeaveType.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ViewHolder
    {
        PercentRelativeLayout container;
        TextView name;
        TextView dob;
        TextView desig;
        ImageView in;
        ImageView out;
        TextView inTime;
        TextView outTime;
        TextView attendanceType;
        TextView attendanceLeaveType;

    }
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full list. Otherwise each uName is lowercased and
            // kept if it contains the lowercased query, so "ab" keeps "Abc" and "Cab" but not
            // "Acb". Matching reads only the full list, so widening the query again brings back
            // rows an earlier query removed.
            if (constraint != null && constraint.length() >= 1) {
                ArrayList<EmployeForAttendance> filterList = new ArrayList<EmployeForAttendance>();
                for (int i = 0; i < employeForAttendanceListFull.size(); i++) {
                    if ((employeForAttendanceListFull.get(i).getuName().toLowerCase()).contains(constraint.toString().toLowerCase())) {

                        EmployeForAttendance employee=employeForAttendanceListFull.get(i);
                        filterList.add(employee);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = employeForAttendanceListFull.size();
                results.values = employeForAttendanceListFull;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because values is either a new ArrayList or the full list, which the
            // constructor takes as an ArrayList.
            employeForAttendanceList = (ArrayList<EmployeForAttendance>) results.values;
            notifyDataSetChanged();
        }

    }
}
