/*
 * Hosts five buttons, each opening a different attendance screen in the activity's parent
 * container, plus a pie chart of staff counts. onAttach gets the session and host activity, and
 * onCreateView reads the user code from preferences. onViewCreated wires the buttons, sets
 * starting counts and, when online, calls getGraphData. That method sends the user code to the
 * server, parses the counts from the reply into graphData and calls setUpPieChart, which draws a
 * slice only for each category whose count is above zero.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.victor.loading.rotate.RotateLoading;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

public class AttendanceFragment extends Fragment implements View.OnClickListener{

    /**
     * The click handler is registered on these five buttons in onViewCreated.
     */
    Button mark,markAttendanceShortcut,enter,markOutsider,markLeave;
    View mView;
    /**
     * One HTTP client per fragment instance, used by getGraphData.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    SessionManager sessionManager;
    MainActivity mainActivity;
    String branchCode,userCode;
    GraphData graphData ;

    RotateLoading rotateLoading;

    public void onClick(View v) {
        // Every case replaces the parent container with a new screen, using the class name as both
        // the fragment tag and the back-stack entry, so Back returns to this screen.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment ;
        switch (v.getId()) {
            case R.id.new_entry:
                fragment = new ScanFingerFragment();
                // ScanFingerFragment gets an empty arguments bundle; the other screens get none.
                Bundle bundle=new Bundle();
                fragment.setArguments(bundle);
                ft.replace(R.id.parent, fragment, fragment.getClass().getName());
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
                break;
            case R.id.mark:
                fragment = new MarkAttendanceFragment();
                ft.replace(R.id.parent, fragment, fragment.getClass().getName());
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
                break;
            case R.id.mark_outsider:
                fragment = new MarkAttendanceByIdFragment();
                ft.replace(R.id.parent, fragment, fragment.getClass().getName());
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
                break;
            case R.id.mark_leave:
                fragment = new SubmitLeaveFragment();
                ft.replace(R.id.parent, fragment, fragment.getClass().getName());
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
                break;
            case R.id.mark_attendance_shortcut:
                fragment = new MarkAttendanceShortcutFragment();
                ft.replace(R.id.parent, fragment, fragment.getClass().getName());
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = SessionManager.NewInstance(activity);
        // mainActivity must be set here because onViewCreated calls setToolbarTitle on it.
        mainActivity = (MainActivity) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.sessionManager = SessionManager.NewInstance(getActivity());
        // userCode defaults to an empty string when no user code is stored, and getGraphData sends
        // whatever value is here.
        userCode = SessionManager.pref.getString("usercode", "");

        mView = inflater.inflate(R.layout.fragment_logged, container, false);
        return mView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is only set when a support action bar exists; the bar is hidden and the title
        // goes through the host activity instead.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            mainActivity.setToolbarTitle("Scan FingerPrint");

        }

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);

        mark = (Button) view.findViewById(R.id.mark);
        mark.setOnClickListener(this);
        markAttendanceShortcut = (Button) view.findViewById(R.id.mark_attendance_shortcut);
        markAttendanceShortcut.setOnClickListener(this);
        markOutsider = (Button) view.findViewById(R.id.mark_outsider);
        markOutsider.setOnClickListener(this);
        enter = (Button) view.findViewById(R.id.new_entry);
        enter.setOnClickListener(this);
        markLeave = (Button) view.findViewById(R.id.mark_leave);
        markLeave.setOnClickListener(this);

        // With percent values on, each slice is labelled by its share of the sum of the drawn
        // counts, not by its raw count.
        pieChart = (PieChart) view.findViewById(R.id.piechart);
        pieChart.setUsePercentValues(true);

        // Constructor order is total staff, present, on leave, not marked. The chart is only drawn
        // from the success callback, so these values are charted only when the server reply holds
        // an empty array.
        graphData = new GraphData("3","1","1","1");

        // When offline no request is made and the chart is left without data.
        if (Constants.isOnline(getActivity())){
            getGraphData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    void setUpPieChart() {
        // A count that is not numeric makes parseInt throw before setData is reached; the
        // exception is swallowed, so the chart keeps its earlier data.
        try{
            ArrayList<Entry> yvalues = new ArrayList<>();
            // Blank counts become "0" so the parseInt calls below do not throw on an empty string.
            if (graphData.getPresent().equalsIgnoreCase("")){graphData.setPresent("0");}
            if (graphData.getNotMarked().equalsIgnoreCase("")){graphData.setNotMarked("0");}
            if (graphData.getOnLeave().equalsIgnoreCase("")){graphData.setOnLeave("0");}

            // Only positive counts get a slice, and each slice's x index is its place among the
            // slices. The total staff string is attached as each entry's data.
            if (Integer.parseInt(graphData.getPresent())>0){yvalues.add(new Entry(Integer.parseInt(graphData.getPresent()), yvalues.size(),graphData.getTotalStaff()));}
            if (Integer.parseInt(graphData.getNotMarked())>0){yvalues.add(new Entry(Integer.parseInt(graphData.getNotMarked()), yvalues.size(),graphData.getTotalStaff()));}
            if (Integer.parseInt(graphData.getOnLeave())>0){yvalues.add(new Entry(Integer.parseInt(graphData.getOnLeave()), yvalues.size(),graphData.getTotalStaff()));}

            PieDataSet dataSet = new PieDataSet(yvalues, "");

            // Labels are added under the same conditions as the entries, so the label at index i
            // matches the entry whose x index is i.
            ArrayList<String> xVals = new ArrayList<>();

            if (Integer.parseInt(graphData.getPresent())>0){xVals.add("Present (" + graphData.getPresent()+")");}
            if (Integer.parseInt(graphData.getNotMarked())>0){xVals.add("Unmarked (" + graphData.getNotMarked()+")");}
            if (Integer.parseInt(graphData.getOnLeave())>0){xVals.add("OnLeave (" + graphData.getOnLeave()+")");}

            // Worked example: present 5, unmarked 0, on leave 2 give entries 5 at x 0 and 2 at x
            // 1, labelled "Present (5)" and "OnLeave (2)". With percent values these show about
            // 71.4% and 28.6%, coloured green and blue.
            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new PercentFormatter());

            pieChart.setData(data);
            pieChart.setDescription("");

            // Colors are assigned to slices in order, so each category's color is taken under the
            // same condition as its slice and a skipped slice skips its color too.
            int[] JOYFUL_COLORS = {Color.rgb(0, 204, 0), Color.rgb(204, 0, 0), Color.rgb(0, 0, 204), Color.rgb(106, 167, 134), Color.rgb(53, 194, 209)};
            ArrayList<Integer> sliceColors = new ArrayList<>();
            if (Integer.parseInt(graphData.getPresent())>0){sliceColors.add(JOYFUL_COLORS[0]);}
            if (Integer.parseInt(graphData.getNotMarked())>0){sliceColors.add(JOYFUL_COLORS[1]);}
            if (Integer.parseInt(graphData.getOnLeave())>0){sliceColors.add(JOYFUL_COLORS[2]);}

            dataSet.setColors(sliceColors);

            // The hole and transparent ring share one radius, so no translucent band shows around
            // the centre.
            pieChart.setTransparentCircleRadius(30f);
            pieChart.setHoleRadius(30f);
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            // The legend is off because each slice already carries its category name and count
            // through the x labels placed outside the slice.
            pieChart.getLegend().setEnabled(false);
            // Redraws the chart with the new data and styling.
            pieChart.invalidate();
        }
        catch (Exception e){
        }
    }

    PieChart pieChart;

    ProgressDialog pDialog;

    /**
     * GETs the URL from the string resource with the user code as "parameter"; only the success
     * path redraws the chart.
     */
    void getGraphData()  {

        RequestParams params = new RequestParams();
        params.put("parameter", userCode);
        String url = getString(R.string.urlGetGraphData);

        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Returns early once the fragment is detached, so the spinner is not touched after
                // the view is gone.
                if (getActivity() == null || !isAdded()) return;
                rotateLoading.stop();
                if (getView() != null) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    rotateLoading.stop();
                    // the JSON array is wrapped in XML markup; strip the outer tags
                    int p1 = responseString.indexOf(">");
                    int p2 = responseString.lastIndexOf("<");

                    // Example: for a reply of the form <?xml ...?><string ...>[...]</string>, this
                    // keeps <string ...>[...], and the next line drops through its first '>' to
                    // leave [...].
                    String r = responseString.substring(p1 + 1, p2);
                    r = r.substring(r.indexOf(">") + 1, r.length());
                    JSONArray jsonArray = new JSONArray(r);

                    // Each element replaces graphData, so only the last object in the array is
                    // charted.
                    for (int i = 0; i < jsonArray.length(); i++) {
                            graphData = new GraphData(
                                    jsonArray.getJSONObject(i).getString("TotalStaff"),
                                    jsonArray.getJSONObject(i).getString("Present"),
                                    jsonArray.getJSONObject(i).getString("OnLeavePresent"),
                                    jsonArray.getJSONObject(i).getString("NotMarked"));

                    }

                    setUpPieChart();

                }
                catch (Exception e){
                    // Parsing or chart failures also stop the spinner, but only while the fragment
                    // is still attached.
                    if (getActivity() == null || !isAdded()) return;
                    rotateLoading.stop();
                }

            }
        });
    }


}
