/*
 * Looks up employees by the ID typed into a text field and lists the records that have a
 * fingerprint. getEmployees is called from the fetch button, from each spinner selection, and on
 * resume when MarkAttendanceFragment's static marked flag is set. Tapping a row first checks the
 * distance stored in the session; when allowed, it decodes that employee's Base64 fingerprint and
 * opens ProcessActivity. The action bar is hidden on attach, and all requests share one client
 * that onStop cancels.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.victor.loading.rotate.RotateLoading;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.Utility.SpinnerAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class MonthlyAttendanceReportFragment extends Fragment implements Observer, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    View mView;
    MainActivity mainActivity;
    ListView employees;
    MarkAttendanceAdapter markAttendanceAdapter;
    ProgressDialog pDialog;
    SessionManager sessionManager;
    ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();
    RotateLoading rotateLoading;
    AsyncHttpClient client = new AsyncHttpClient();
    TextView err;
    Spinner spinMonth;
    Spinner spinYear;
    /**
     * Its trimmed text is the only query parameter getEmployees sends.
     */
    EditText userId;
    String userCode;
    EditText search;
    /**
     * onItemSelected indexes this list by the year spinner's position, so it needs at least as
     * many entries as that spinner has rows.
     */
    ArrayList<String> years = new ArrayList<>();
    String selectedMonth = "";
    String selectedYear = "";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = SessionManager.NewInstance(activity);
        userCode = SessionManager.pref.getString("usercode","");
        activity.setTitle("Mark Attendance");
        mainActivity = (MainActivity) getActivity();
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            mainActivity.setToolbarTitle("Mark Attendance");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.isOnline(getActivity())) {
            // This reads and clears the static flag of MarkAttendanceFragment, not a field of this
            // class; the reload uses whatever ID the text field holds at that moment.
            if (MarkAttendanceFragment.marked == true) {
                MarkAttendanceFragment.marked = false;
                getEmployees();
            }
        } else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_monthlyreport, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
        } else {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setMessage("Loading...");
        pDialog.setTitle("Attendance App");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        //Get controls
        rotateLoading = view.findViewById(R.id.rotateloading);
        err = view.findViewById(R.id.err);
        employees = view.findViewById(R.id.employeeList);
        employees.setTextFilterEnabled(true);
        employees.setOnItemClickListener(this);
        userId = view.findViewById(R.id.user_id);
        // The fetch button is routed to onClick, which checks for an empty ID before loading.
        view.findViewById(R.id.fetch_user).setOnClickListener(this);
        // Spinner
        spinYear = view.findViewById(R.id.spin_year);
        // Listeners are attached before the adapter is set, so a selection the Spinner reports
        // while being set up may call getEmployees with the ID field still empty.
        spinYear.setOnItemSelectedListener(this);
        spinMonth = view.findViewById(R.id.spin_month);
        spinMonth.setOnItemSelectedListener(this);
        String[] months = getResources().getStringArray(R.array.months);
        SpinnerAdapter monthAdapter = new SpinnerAdapter(getActivity(), months);
        spinMonth.setAdapter(monthAdapter);
        spinMonth.setSelection(0);
        // Seeds the month from the first entry before the user picks one.
        selectedMonth = (String) spinMonth.getSelectedItem();
    }

    void getEmployees() {
        // The keyboard is hidden before each load so it does not cover the result list.
        hideKeyboard();
        rotateLoading.start();
        RequestParams params = new RequestParams();
        // The ID is trimmed, so " 12 " is sent as "12"; an empty ID is not blocked here, only in
        // onClick.
        params.put("parameter", userId.getText().toString().trim());
        String url = getString(R.string.urlFindEmployeeById);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                rotateLoading.stop();
                if (getView() != null) {
                    Snackbar.make(getView(), "Error!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    rotateLoading.stop();
                    // Strip the outer XML wrapper around the JSON payload
                    int p1 = responseString.indexOf(">");
                    int p2 = responseString.lastIndexOf("<");
                    // For "<w><x>[…]</w>", the text between the first '>' and the last '<' is
                    // "<x>[…]"; if '<' is missing or comes first, substring throws and the catch
                    // shows the no-record state.
                    String r = responseString.substring(p1 + 1, p2);

                    // SPLIT 2
                    int p1r = r.indexOf(">");
                    // The second cut removes everything up to the first '>' left in r, giving
                    // "[…]" for JSONArray; if r has no '>', all of r is kept.
                    int p2r = r.length();
                    String rr = r.substring(p1r + 1, p2r);
                    JSONArray jsonArray = new JSONArray(rr);

                    // Prepare Data
                    employeForAttendanceArrayList = new ArrayList<>();
                    // Only the list and the error text are toggled in this screen.
                    employees.setVisibility(View.VISIBLE);
                    err.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        boolean b;
                        // This response marks fingerprints with "Isscan"; any value other than "0"
                        // counts, and a missing key fails the whole load.
                        if (jsonArray.getJSONObject(i).getString("Isscan").equalsIgnoreCase("0")) // Not Scanned
                            b = false;
                        else
                            b = true;
                        if (b == true) {
                            // Unlike the shortcut screen, these records use the FacultyInfo_Code,
                            // Faculty_Name and CurrentDesignation keys, and DOB is kept whole.
                            employeForAttendanceArrayList.add(new EmployeForAttendance(
                                    jsonArray.getJSONObject(i).getString("FacultyInfo_Code"),
                                    jsonArray.getJSONObject(i).getString("Faculty_Name"),
                                    jsonArray.getJSONObject(i).getString("CurrentDesignation"),
                                    jsonArray.getJSONObject(i).getString("DOB"),
                                    b,
                                    jsonArray.getJSONObject(i).getString("InTime"),
                                    jsonArray.getJSONObject(i).getString("OutTime"),
                                    jsonArray.getJSONObject(i).getString("FingerPrint"),
                                    jsonArray.getJSONObject(i).getString("Father_Name"),
                                    jsonArray.getJSONObject(i).getString("AttendanceType"),
                                    jsonArray.getJSONObject(i).getString("AttendanceTypeForLeave")
                            ));
                        }
                    }
                    // An empty result is attached as an empty list without showing the error text;
                    // only exceptions lead to the catch.
                    markAttendanceAdapter = new MarkAttendanceAdapter(getActivity(), employeForAttendanceArrayList);
                    employees.setAdapter(markAttendanceAdapter);

                } catch (Exception ex) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    employees.setVisibility(View.GONE);
                    err.setVisibility(View.VISIBLE);
                    if (getView() != null) {
                        Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();
                    }
                    rotateLoading.stop();
                }
            }
        });
    }

    void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pDialog.dismiss();
    }

    @Override
    public void onStop() {
        client.cancelAllRequests(true);
        super.onStop();
    }


    @Override
    public void onDestroy() {
        mView = null;
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 2987 is tested before the greater-than-200 check, because it would otherwise fall into
        // that branch: 2987 shows the wait message, 250 is refused, and 150 goes on to open
        // ProcessActivity.
        if(sessionManager.getDistance() == 2987){
            Snackbar.make(employees, "Marking geofence. Please wait.....", Snackbar.LENGTH_SHORT).show();
        }
        else if(sessionManager.getDistance() > 200){
            Snackbar.make(employees, "You are outside the permitted radius for marking the attendance.", Snackbar.LENGTH_SHORT).show();
        }
        else{
            // The row is read from the field list by raw position, not through the adapter.
            String fingerString = employeForAttendanceArrayList.get(position).getFingerPrint();
            // Base64.decode throws IllegalArgumentException for malformed input, and nothing here
            // catches it.
            byte[] data = Base64.decode(fingerString, Base64.DEFAULT);
            Intent intent = new Intent(getActivity(), ProcessActivity.class);
            // Only the employee code and the decoded fingerprint are sent; no list or display text
            // goes with them.
            intent.putExtra("name", employeForAttendanceArrayList.get(position).getfCode());
            intent.putExtra("finger", data);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.fetch_user:
                // The emptiness test runs on trimmed text, like the ID getEmployees sends, so an ID
                // of only spaces asks for one.
                if (userId.getText().toString().trim().isEmpty()) {
                    Snackbar.make(employees, "Enter UserId to find", Snackbar.LENGTH_SHORT).show();
                } else {
                    // The connection is checked only after the ID is known to be non-empty.
                    if (Constants.isOnline(getActivity())) {
                        getEmployees();
                    } else {
                        Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        // The two spinners share one listener, so the view id decides which value is updated; both
        // cases then reload with the current ID.
        switch (parent.getId()) {
            case R.id.spin_month:
                selectedMonth = (String) parent.getSelectedItem();
                getEmployees();
                break;
            case R.id.spin_year:
                // The year comes from the years list at the spinner's position, so get throws
                // IndexOutOfBoundsException if the list is shorter than the spinner.
                selectedYear = years.get(position);
                getEmployees();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
