/*
 * Lets the user pick two employees, a leave type and a from/to date range, then hands these to
 * ProcessActivity along with the decoded fingerprint of the second employee. onViewCreated wires
 * the views and starts two GET requests, one for employees and one for leave types. Their handlers
 * unwrap the XML-wrapped JSON and fill the three spinners. onItemSelected keeps the selected codes
 * and list positions in fields, and the date listeners keep the from date no later than the to
 * date. onClick checks these fields before submitLeave packs them into the Intent.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.victor.loading.rotate.RotateLoading;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;
import com.talrotor.AttendanceApp.info.VerifyInfo;
import com.talrotor.AttendanceApp.info.subtype.AuthenticationMode;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

/**
 * One instance listens to all three spinners and to the three clickable views, so each shared
 * callback tells its source apart by view id.
 */
public class SubmitLeaveFragment extends Fragment implements Observer, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    /**
     * The Full lists hold every employee the server returns; the plain lists hold only those whose
     * IsExistsFingerPrint is not 0. Each object list lines up index by index with its name list,
     * and so with spinner positions, which onItemSelected relies on.
     */
    ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();
    ArrayList<EmployeForAttendance> employeForAttendanceArrayListFull = new ArrayList<>();
    ArrayList<String> employeeNames = new ArrayList<>();
    ArrayList<String> employeeNamesFull = new ArrayList<>();
    /**
     * Each entry is the designation name joined directly to the user code with no separator, added
     * in the same order as the name lists.
     */
    ArrayList<String> designations = new ArrayList<>();
    ArrayList<String> designationsFull = new ArrayList<>();
    String frmDate;
    String toDate;
    /**
     * After onItemSelected fires these hold user codes. Just after a load they hold the spinner's
     * display label from getSelectedItem, or null if the list was empty.
     */
    String selectedEmployee = "";
    String selectedEmployeeNotOnLeave = "";
    /**
     * Holds the displayed leave name right after getLeaves, and the matching leave code once
     * onItemSelected runs for the leave spinner.
     */
    String selectedLeave = "";
    /**
     * Base64 text of the chosen fingerprint employee's FingerPrint field; submitLeave decodes it
     * to bytes.
     */
    String selectedFingerPrint = "";
    Spinner spinEmployeeOnLeave;
    Spinner spinEmployeeNotOnLeave;
    Spinner spinLeaves;
    Button submit;
    TextView tt4;
    TextView tt5;
    /**
     * A single client serves both loads, so onStop can cancel them together.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    MainActivity mainActivity;
    TextView frmD;
    TextView toD;
    RotateLoading rotateLoading;
    /**
     * Parallel arrays: leaveCodes[i] is the code for the name shown at leave spinner position i.
     */
    String[] leaveNames;
    String[] leaveCodes;
    View mView;
    String userCode;
    ProgressDialog pDialog;
    EmployeForAttendance selectedEmployeForAttendance;
    MarkAttendanceAdapter markAttendanceAdapter;
    SessionManager sessionManager;
    /**
     * Position of the chosen fingerprint employee in employeeNames, read by submitLeave. It stays
     * -1 until the first employee load succeeds.
     */
    int selectedIdNotOnLeave = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = SessionManager.NewInstance(activity);
        // userCode is read once on attach and sent as the parameter of the employee request.
        userCode = SessionManager.pref.getString("usercode", "");
        activity.setTitle("Submit Leave");

        // The toolbar title is set only when the host activity has a support action bar.
        mainActivity = (MainActivity) getActivity();
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            mainActivity.setToolbarTitle("Submit Leave");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when MarkAttendanceFragment.marked is set. The flag is cleared
        // first, so a later resume with nothing new marked does not fetch again. The first load
        // itself happens in onViewCreated.
        if (Constants.isOnline(getActivity())) {
            if (MarkAttendanceFragment.marked == true) {
                MarkAttendanceFragment.marked = false;
                getEmployees();
                getLeaves();
            }
        } else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_leave, container, false);
        // Sets the shared VerifyInfo and ProcessInfo singletons before any ProcessActivity starts:
        // file-based authentication with the given file name, and the MorphoInfo settings read
        // through a VerifyActivity instance.
        VerifyInfo.getInstance().setAuthenticationMode(AuthenticationMode.File);
        VerifyActivity verifyActivity = new VerifyActivity();
        VerifyInfo.getInstance().setFileName("a.iso-fmr");
        MorphoInfo info = verifyActivity.retrieveSettings();
        ProcessInfo.getInstance().setMorphoInfo(info);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The styled dialog is used only on API 21 and above; older versions get the default
        // style.
        if (Build.VERSION.SDK_INT >= 21)
            pDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
        else
            pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setTitle("Attendance App");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        // All views and listeners are bound before the loads start, so the response handlers find
        // the spinners ready.
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        spinEmployeeOnLeave = (Spinner) view.findViewById(R.id.spin_employee_on_leave);
        spinEmployeeOnLeave.setOnItemSelectedListener(this);
        spinEmployeeNotOnLeave = (Spinner) view.findViewById(R.id.spin_employee_not_on_leave);
        spinEmployeeNotOnLeave.setOnItemSelectedListener(this);
        spinLeaves = (Spinner) view.findViewById(R.id.spin_leave_type);
        spinLeaves.setOnItemSelectedListener(this);
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        tt4 = (TextView) view.findViewById(R.id.tt4);
        tt5 = (TextView) view.findViewById(R.id.tt5);
        frmD = (TextView) view.findViewById(R.id.fromDate);
        frmD.setOnClickListener(this);
        toD = (TextView) view.findViewById(R.id.toDate);
        toD.setOnClickListener(this);
        if (Constants.isOnline(getActivity())) {
            getEmployees();
            getLeaves();
        } else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
        }
    }

    void getEmployees() {
        // The spinner animation started here is stopped on success, on failure and in the
        // parse-error path.
        hideKeyboard();
        rotateLoading.start();
        RequestParams params = new RequestParams();
        params.put("parameter", userCode);
        String url = getString(R.string.urlGetEmployeesToMark);
        // The handler can run after the fragment has detached, so the failure path checks
        // getActivity and isAdded before touching any views.
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null && isAdded() == true) {
                    rotateLoading.stop();
                    if (getView() != null)
                        Snackbar.make(getView(), "Error!", Snackbar.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    rotateLoading.stop();
                    // The JSON payload is wrapped in an XML element; strip the surrounding tags.
                    int p1 = responseString.indexOf(">");
                    int p2 = responseString.lastIndexOf("<");
                    // Example: for a body of an XML declaration, then <string>[…]</string>, p1 is
                    // the > ending the declaration and p2 is the < of the closing tag, so r starts
                    // with <string>. The next line cuts through the following >, leaving the bare
                    // array text.
                    String r = responseString.substring(p1 + 1, p2);
                    r = r.substring(r.indexOf(">") + 1, r.length());
                    // Any exception here or below, such as a JSONException from a missing key in
                    // getString, falls into the catch, which shows No Record Exist!.
                    JSONArray jsonArray = new JSONArray(r);
                    // Fresh lists replace the old ones, so a reload from onResume does not append
                    // duplicates.
                    employeForAttendanceArrayList = new ArrayList<EmployeForAttendance>();
                    employeForAttendanceArrayListFull = new ArrayList<EmployeForAttendance>();
                    employeeNames = new ArrayList<String>();
                    designations = new ArrayList<String>();
                    employeeNamesFull = new ArrayList<String>();
                    designationsFull = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        boolean b;
                        // Only the text 0, compared ignoring case, counts as having no
                        // fingerprint; any other value counts as enrolled.
                        if (jsonArray.getJSONObject(i).getString("IsExistsFingerPrint").equalsIgnoreCase("0")) {
                            b = false;
                        } else {
                            b = true;
                        }
                        // DOB keeps only the text before its first space, so a date followed by a
                        // time keeps just the date part.
                        employeForAttendanceArrayListFull.add(new EmployeForAttendance(jsonArray.getJSONObject(i).getString("UserMaster_Code"), jsonArray.getJSONObject(i).getString("DisplayName"), jsonArray.getJSONObject(i).getString("Designation_Name"), jsonArray.getJSONObject(i).getString("DOB").split(" ")[0], b, jsonArray.getJSONObject(i).getString("InTime"), jsonArray.getJSONObject(i).getString("OutTime"), jsonArray.getJSONObject(i).getString("FingerPrint"), jsonArray.getJSONObject(i).getString("Father_Name"), jsonArray.getJSONObject(i).getString("AttendanceType"), jsonArray.getJSONObject(i).getString("AttendanceTypeForLeave")));
                        employeeNamesFull.add(jsonArray.getJSONObject(i).getString("DisplayName") + " (" + jsonArray.getJSONObject(i).getString("Designation_Name") + ") " + jsonArray.getJSONObject(i).getString("DOB").split(" ")[0]);
                        designationsFull.add(jsonArray.getJSONObject(i).getString("Designation_Name") + jsonArray.getJSONObject(i).getString("UserMaster_Code"));
                        // Enrolled employees are added to the filtered lists too, keeping the
                        // object list and the label list aligned.
                        if (b) {
                            employeForAttendanceArrayList.add(new EmployeForAttendance(jsonArray.getJSONObject(i).getString("UserMaster_Code"), jsonArray.getJSONObject(i).getString("DisplayName"), jsonArray.getJSONObject(i).getString("Designation_Name"), jsonArray.getJSONObject(i).getString("DOB").split(" ")[0], b, jsonArray.getJSONObject(i).getString("InTime"), jsonArray.getJSONObject(i).getString("OutTime"), jsonArray.getJSONObject(i).getString("FingerPrint"), jsonArray.getJSONObject(i).getString("Father_Name"), jsonArray.getJSONObject(i).getString("AttendanceType"), jsonArray.getJSONObject(i).getString("AttendanceTypeForLeave")));
                            employeeNames.add(jsonArray.getJSONObject(i).getString("DisplayName") + " (" + jsonArray.getJSONObject(i).getString("Designation_Name") + ") " + jsonArray.getJSONObject(i).getString("DOB").split(" ")[0]);
                            designations.add(jsonArray.getJSONObject(i).getString("Designation_Name") + jsonArray.getJSONObject(i).getString("UserMaster_Code"));
                        }
                    }
                    // The on-leave spinner shows every employee; the not-on-leave spinner below
                    // shows only fingerprint-enrolled ones.
                    ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, employeeNamesFull);
                    aa.setDropDownViewResource(R.layout.text_view);
                    spinEmployeeOnLeave.setAdapter(aa);
                    spinEmployeeOnLeave.setSelection(0);
                    // getSelectedItem returns null for an empty list, and a null here makes
                    // onClick refuse to submit.
                    selectedEmployee = (String) spinEmployeeOnLeave.getSelectedItem();

                    ArrayAdapter aa1 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, employeeNames);
                    aa1.setDropDownViewResource(R.layout.text_view);
                    spinEmployeeNotOnLeave.setAdapter(aa1);
                    spinEmployeeNotOnLeave.setSelection(0);
                    selectedEmployeeNotOnLeave = (String) spinEmployeeNotOnLeave.getSelectedItem();
                    // Resets the index to match setSelection(0), so submitLeave reads a valid
                    // label after a reload.
                    selectedIdNotOnLeave = 0;
                } catch (Exception e) {
                    if (getActivity() != null && isAdded() == true) {
                        if (getView() != null)
                            Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();
                        rotateLoading.stop();
                    }
                }
            }
        });
    }

    void getLeaves() {
        hideKeyboard();
        rotateLoading.start();
        RequestParams params = new RequestParams();
        params.put("parameter", userCode);
        String url = getString(R.string.urlGetLeaves);
        // Response handling mirrors getEmployees: the same unwrapping, then the parallel leave
        // arrays are filled.
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null && isAdded() == true) {
                    rotateLoading.stop();
                    if (getView() != null)
                        Snackbar.make(getView(), "Error!", Snackbar.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    rotateLoading.stop();
                    // The JSON payload is wrapped in an XML element; strip the surrounding tags.
                    int p1 = responseString.indexOf(">");
                    int p2 = responseString.lastIndexOf("<");
                    String r = responseString.substring(p1 + 1, p2);
                    r = r.substring(r.indexOf(">") + 1, r.length());
                    JSONArray jsonArray = new JSONArray(r);
                    // Both arrays are sized to the response length, so their positions match the
                    // leave spinner's positions.
                    leaveNames = new String[jsonArray.length()];
                    leaveCodes = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        leaveNames[i] = jsonArray.getJSONObject(i).getString("LeaveType_Name");
                        leaveCodes[i] = jsonArray.getJSONObject(i).getString("LeaveType_Code");
                    }
                    ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, leaveNames);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinLeaves.setAdapter(aa);
                    spinLeaves.setSelection(0);
                    // This keeps the leave name until onItemSelected replaces it with the code
                    // from leaveCodes.
                    selectedLeave = (String) spinLeaves.getSelectedItem();
                } catch (Exception e) {
                    if (getActivity() != null && isAdded() == true) {
                        if (getView() != null)
                            Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();
                        rotateLoading.stop();
                    }
                }
            }
        });
    }

    void submitLeave() {
        // The fingerprint goes to ProcessActivity as raw bytes, decoded from the Base64 text kept
        // by onItemSelected.
        byte[] data = Base64.decode(selectedFingerPrint, Base64.DEFAULT);
        Intent t = new Intent(getActivity(), ProcessActivity.class);
        t.putExtra("name", selectedEmployeeNotOnLeave);
        t.putExtra("name1", selectedEmployee);
        t.putExtra("fromDate", frmD.getText().toString());
        t.putExtra("toDate", toD.getText().toString());
        t.putExtra("leave", selectedLeave);
        t.putExtra("finger", data);
        // employeeInfo is the label at selectedIdNotOnLeave. onClick calls this method only after
        // selectedEmployeeNotOnLeave is set, and getEmployees sets that field together with the
        // index.
        t.putExtra("employeeInfo", employeeNames.get(selectedIdNotOnLeave));
        startActivity(t);
    }

    void hideKeyboard() {
        // Exceptions are swallowed here. getCurrentFocus returns null when no view has focus, and
        // getActivity is null once the fragment is detached; in both cases there is no keyboard to
        // hide.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void onPause() {
        super.onPause();
        // pDialog is created in onViewCreated, so it exists by the time the fragment pauses.
        pDialog.dismiss();
    }

    public void onStop() {
        // Cancels this client's outstanding requests, with interruption allowed, before the
        // fragment stops, so loads started in onViewCreated or onResume do not keep running.
        client.cancelAllRequests(true);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the inflated view as the fragment is destroyed.
        mView = null;
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the fingerprint-filtered list. Only the user code and the decoded
        // fingerprint are passed, with no dates or leave type.
        byte[] data = Base64.decode(employeForAttendanceArrayList.get(position).getFingerPrint(), Base64.DEFAULT);
        Intent t = new Intent(getActivity(), ProcessActivity.class);
        t.putExtra("name", employeForAttendanceArrayList.get(position).getfCode());
        t.putExtra("finger", data);
        startActivity(t);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        // The three clickable views share this handler and are told apart by id.
        if (v.getId() == R.id.fromDate) {
            showDatePicker(R.id.fromDate);
        } else if (v.getId() == R.id.toDate) {
            showDatePicker(R.id.toDate);
        } else if (v.getId() == R.id.submit) {
            // Checks run in order: both date fields, then both employee selections, then
            // connectivity. The first check that fails shows its own Snackbar and stops the
            // submit.
            if (frmD.getText().toString().isEmpty() == false && toD.getText().toString().isEmpty() == false) {
                if (selectedEmployee != null && selectedEmployeeNotOnLeave != null
                        && selectedEmployee.isEmpty() == false && selectedEmployeeNotOnLeave.isEmpty() == false) {
                    if (Constants.isOnline(getActivity())) {
                        submitLeave();
                    } else {
                        Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
                    }
                } else
                    Snackbar.make(submit, "Select Employees", Snackbar.LENGTH_LONG).show();
            } else
                Snackbar.make(submit, "Select dates", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        // The position indexes the data behind each spinner: the full list for the first, the
        // filtered list for the second and leaveCodes for the third.
        if (parent.getId() == R.id.spin_employee_on_leave) {
            selectedEmployee = employeForAttendanceArrayListFull.get(position).getfCode();
        } else if (parent.getId() == R.id.spin_employee_not_on_leave) {
            selectedEmployeeNotOnLeave = employeForAttendanceArrayList.get(position).getfCode();
            selectedFingerPrint = employeForAttendanceArrayList.get(position).getFingerPrint();
            // Saving the position lets submitLeave fetch the matching label from employeeNames.
            selectedIdNotOnLeave = position;
        } else if (parent.getId() == R.id.spin_leave_type) {
            selectedLeave = leaveCodes[position];
        }
    }

    protected void showDatePicker(int id) {
        // Both dialogs open on today's date and report through the field listeners below, not
        // through this class's own onDateSet.
        if (id == R.id.fromDate) {
            DatePickerDialog dateDialog = new DatePickerDialog(this.getActivity(), frmDateListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        } else if (id == R.id.toDate) {
            DatePickerDialog dateDialog = new DatePickerDialog(this.getActivity(), toDateListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rejects a from date later than the current to date. Example: with the to date at 10-Mar,
     * picking 12-Mar of the same year shows the message and leaves frmD unchanged, while picking
     * 10-Mar is accepted.
     */
    DatePickerDialog.OnDateSetListener frmDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int month, int dayOfMonth) {
            try {
                // The text fields are written and parsed with this same pattern, so they
                // round-trip. Example: day 5 with month index 2 gives "05-Mar-" plus the
                // four-digit year. Month names are English, whatever the device's language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar cl = Calendar.getInstance();
                cl.set(Calendar.YEAR, year);
                cl.set(Calendar.MONTH, month);
                cl.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // cl starts from the current instant; the round trip through the pattern drops the
                // time of day, so temp is midnight like the parsed to date and a same-day range passes.
                Date temp = sdf.parse(sdf.format(cl.getTime()));
                // An empty to field means there is no upper bound, so any from date is accepted.
                if (toD.getText().toString().isEmpty() == false) {
                    Date temp1 = sdf.parse(toD.getText().toString());
                    if (temp1.before(temp))
                        Toast.makeText(getActivity(), "To Date cannot be an earlier selectedDate then before selectedDate", Toast.LENGTH_LONG).show();
                    else {
                        String dat = sdf.format(temp);
                        frmD.setText(dat);
                    }
                } else {
                    String dat = sdf.format(temp);
                    frmD.setText(dat);
                }
            } catch (Exception e) {
                // Parse failures, such as field text not in the pattern, are shown as the
                // exception text.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Mirror of the from listener: rejects a to date earlier than the current from date.
     */
    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int month, int dayOfMonth) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar cl = Calendar.getInstance();
                cl.set(Calendar.YEAR, year);
                cl.set(Calendar.MONTH, month);
                cl.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // temp keeps the current time of day, while the parsed from date is midnight. So
                // picking the same day as the from date passes the after test, and the stored text
                // drops the time anyway.
                Date temp = cl.getTime();
                // An empty from field means no lower bound, so any to date is accepted.
                if (frmD.getText().toString().isEmpty() == false) {
                    Date temp1 = sdf.parse(frmD.getText().toString());
                    if (temp1.after(temp))
                        Toast.makeText(getActivity(), "To Date cannot be an earlier selectedDate then before selectedDate", Toast.LENGTH_LONG).show();
                    else {
                        String dat = sdf.format(temp);
                        toD.setText(dat);
                    }
                } else {
                    String dat = sdf.format(temp);
                    toD.setText(dat);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar cl = Calendar.getInstance();
            cl.set(Calendar.YEAR, year);
            cl.set(Calendar.MONTH, month);
            cl.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date temp = cl.getTime();
            Date temp1 = sdf.parse(frmDate);
            if (temp1.before(temp))
                Toast.makeText(getActivity(), "To Date cannot be an earlier selectedDate then before selectedDate", Toast.LENGTH_LONG).show();
            else
                toD.setText(temp.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
