/*
 * Shows one employee's attendance for a chosen month. Once the view exists, the fragment loads the
 * employee list for the logged-in user code into a spinner; the spinner stores the chosen
 * employee's code in selectedEmployee, and the month picker stores a formatted date in
 * selectedDate. Submit checks that both are set, then sends them as one Base64 parameter. The
 * reply text is unwrapped to a JSON array and shown through AdapterMonthlyReport. Both requests
 * share one AsyncHttpClient and the rotateLoading indicator, and each callback starts by stopping
 * that indicator.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rackspira.kristiawan.rackmonthpicker.RackMonthPicker;
import com.rackspira.kristiawan.rackmonthpicker.listener.DateMonthDialogListener;
import com.rackspira.kristiawan.rackmonthpicker.listener.OnCancelMonthDialogListener;
import com.victor.loading.rotate.RotateLoading;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Handles clicks on the date field and submit button, spinner selection and date-dialog results
 * itself, so every listener registered in onViewCreated is this fragment.
 */
public class MonthlyReportFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    SessionManager sessionManager;

    MainActivity mainActivity;
    RotateLoading rotateLoading;

    View mView;
    TextView enterDate, error;
    Spinner employees;
    ListView listView;
    AdapterMonthlyReport adapterMonthlyReport;
    Button submit;
    /**
     * Code of the logged-in user, read in onAttach and sent as the only parameter of the
     * employee-list request.
     */
    String userCode;

    /**
     * Rows of the last successful report; replaced with a new list on each success rather than
     * cleared.
     */
    ArrayList<EmployeeForMonthlyReport> employeeForMonthlyReportArrayList = new ArrayList<>();
    /**
     * Filled in the same loop and order as employeeNames, so a spinner position indexes both lists
     * alike; onItemSelected relies on this.
     */
    ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();
    ArrayList<String> employeeNames = new ArrayList<>();

    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Set only by the month picker's positive button and sent to the server as "dd-MMM-yyyy".
     * Empty until a month is picked.
     */
    String selectedDate = "";
    /**
     * Employee code sent with the report request. Set to the first employee when the list loads,
     * then on each spinner selection.
     */
    String selectedEmployee = "";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // userCode is read from the static SessionManager.pref right after NewInstance is called
        // with this activity.
        sessionManager = SessionManager.NewInstance(activity);
        userCode = SessionManager.pref.getString("usercode", "");

        // The activity title is set first; when an action bar exists, the toolbar title is then
        // replaced with "Monthly Report".
        activity.setTitle("Submit Leave");
        // The host must be a MainActivity, because this cast throws otherwise.
        mainActivity = (MainActivity) getActivity();
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().show();
            mainActivity.setToolbarTitle("Monthly Report");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_monthly_report, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rotateLoading = view.findViewById(R.id.rotateloading);
        submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(this);

        listView = view.findViewById(R.id.employeeList);
        enterDate = view.findViewById(R.id.date_from);
        error = view.findViewById(R.id.err);

        enterDate.setOnClickListener(this);

        employees = view.findViewById(R.id.spin_employees);
        employees.setOnItemSelectedListener(this);

        // The report list and error text stay hidden until a report request finishes.
        listView.setVisibility(View.GONE);
        error.setVisibility(View.GONE);


        // Only the employee list loads automatically; the report waits for submit.
        if (Constants.isOnline(getActivity())) {
            getEmployees();
        } else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onClick only after the date field text and selectedEmployee have both been
     * checked as non-empty.
     */
    void getMonthlyReport() {

        hideKeyboard();
        rotateLoading.start();
        RequestParams params = new RequestParams();

        // With selectedDate "11-Sep-<year>" and employee code C, the server gets Base64 of
        // "11-Sep-<year>~C".
        String parameter = selectedDate + "~" + selectedEmployee;

        try {
            byte[] data = parameter.getBytes("UTF-8");
            // Base64.DEFAULT also adds a trailing newline to the encoded text, and that newline is
            // sent as part of the parameter.
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            params.put("parameter", base64);
            Log.i("Base 64 ", base64);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch is not expected; if it ran, the
            // request would go out without a parameter.
            e.printStackTrace();

        }

        String url = getString(R.string.urlGetMonthlyReport);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // The response can arrive after the fragment is detached, so nothing touches views
                // or context then.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                rotateLoading.stop();

                if (getView() != null) {
                    Snackbar.make(getView(), "Error!", Snackbar.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    rotateLoading.stop();
                    // The JSON payload is wrapped in an XML envelope; strip the outer tags
                    int index1 = responseString.indexOf(">");
                    int index2 = responseString.lastIndexOf("<");
                    String newResponse = responseString.substring(index1 + 1, index2);

                    // Strips a second leading tag if one remains. For "<?xml
                    // ...?><string>[...]</string>", the first cut leaves "<string>[...]" and this
                    // cut leaves "[...]". If no ">" remains, indexOf returns -1 and the whole text
                    // is kept.
                    int index = newResponse.indexOf(">");
                    newResponse = newResponse.substring(index + 1, newResponse.length());
                    // Malformed text, an empty reply with no "<", or a missing key throws. Each of
                    // these falls into the catch and shows "No Record Exist!".
                    JSONArray array = new JSONArray(newResponse);

                    listView.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    employeeForMonthlyReportArrayList = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        // Keeps the text of FromDate before the first space, which is its date
                        // part without a time.
                        String[] temp = array.getJSONObject(i).getString("FromDate").split(" ");

                        employeeForMonthlyReportArrayList.add(new EmployeeForMonthlyReport(
                                array.getJSONObject(i).getString("Name"),
                                array.getJSONObject(i).getString("EmpID"),
                                array.getJSONObject(i).getString("DesignationName"),
                                "In: " + array.getJSONObject(i).getString("InTime"),
                                "Out: " + array.getJSONObject(i).getString("OutTime"),
                                array.getJSONObject(i).getString("AttendanceType"),
                                array.getJSONObject(i).getString("AttendanceTypeForLeave"),
                                array.getJSONObject(i).getString("ApproveAttendance"),
                                array.getJSONObject(i).getString("OutTimeDetails"),
                                temp[0]
                        ));
                    }

                    // A new adapter is created for each result, so the previous rows are dropped.
                    adapterMonthlyReport = new AdapterMonthlyReport(getActivity(), employeeForMonthlyReportArrayList);
                    listView.setAdapter(adapterMonthlyReport);

                } catch (Exception e) {

                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    // On any parse failure the list is hidden and the error text is shown instead
                    // of stale rows.
                    listView.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    if (getView() != null) {
                        Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();
                    }

                    rotateLoading.stop();
                }


            }
        });

    }

    /**
     * Runs once from onViewCreated when the device is online; the spinner stays empty until it
     * succeeds.
     */
    void getEmployees() {
        hideKeyboard();
        rotateLoading.start();
        RequestParams params = new RequestParams();
        params.put("parameter", userCode);

        String url = getString(R.string.urlGetEmployeesToMark);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (getActivity() == null || !isAdded()) {
                    return;
                }
                rotateLoading.stop();

                if (getView() != null) {
                    Snackbar.make(getView(), "Error!", Snackbar.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    rotateLoading.stop();
                    // The JSON payload is wrapped in an XML envelope; strip the outer tags
                    int index1 = responseString.indexOf(">");
                    int index2 = responseString.lastIndexOf("<");
                    // Same envelope unwrapping as in getMonthlyReport, with the same failure
                    // paths.
                    String newResponse = responseString.substring(index1 + 1, index2);

                    int index = newResponse.indexOf(">");
                    newResponse = newResponse.substring(index + 1, newResponse.length());
                    JSONArray array = new JSONArray(newResponse);

                    employeForAttendanceArrayList = new ArrayList<>();

                    employeeNames = new ArrayList<>();

                    for (int j = 0; j < array.length(); j++) {

                        employeForAttendanceArrayList.add(new EmployeForAttendance(
                                array.getJSONObject(j).getString("UserMaster_Code"),
                                array.getJSONObject(j).getString("DisplayName"),
                                array.getJSONObject(j).getString("Designation_Name"),
                                array.getJSONObject(j).getString("DOB").split(" ")[0],
                                true,
                                array.getJSONObject(j).getString("InTime"),
                                array.getJSONObject(j).getString("OutTime"),
                                array.getJSONObject(j).getString("FingerPrint"),
                                array.getJSONObject(j).getString("Father_Name"),
                                array.getJSONObject(j).getString("AttendanceType"),
                                array.getJSONObject(j).getString("AttendanceTypeForLeave")
                        ));

                        // The spinner label has the form "Name / Father (Designation) DOB". Its
                        // position matches the object added just above.
                        employeeNames.add(array.getJSONObject(j).getString("DisplayName")
                                + " / " + array.getJSONObject(j).getString("Father_Name")
                                + " (" + array.getJSONObject(j).getString("Designation_Name") + ") "
                                + array.getJSONObject(j).getString("DOB"));
                    }


                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, employeeNames);
                    dataAdapter.setDropDownViewResource(R.layout.text_view);

                    employees.setAdapter(dataAdapter);
                    employees.setSelection(0);

                    // Sets a default so submit works without touching the spinner. An empty array
                    // makes get(0) throw, which lands in the catch; selectedEmployee then keeps
                    // its old value, empty at first, and submit stays blocked.
                    selectedEmployee = employeForAttendanceArrayList.get(0).getfCode();
                    employees.setAdapter(dataAdapter);
                    employees.setSelection(0);

                } catch (Exception e) {

                    // A failed load leaves the spinner's previous adapter in place.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    if (getView() != null) {
                        Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();
                    }

                    rotateLoading.stop();
                }


            }
        });
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date temp = calendar.getTime();
            enterDate.setText(sdf.format(temp));
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first for every click, including clicks that are then ignored.
        hideKeyboard();
        if (v.getId() == R.id.date_from) {
            try {
                // Locale.ENGLISH here makes the picker's labels English, matching the formatter
                // below.
                RackMonthPicker rackMonthPicker = new RackMonthPicker(getActivity())
                        .setLocale(Locale.ENGLISH)
                        .setPositiveButton(new DateMonthDialogListener() {
                            @Override
                            public void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel) {
                                // English month abbreviations, whatever the device's language,
                                // so the server can parse the date.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                                Calendar calendar = Calendar.getInstance();
                                try {
                                    // Month label starts with the month number, e.g. "9, ..."
                                    int selectedMonth = Integer.parseInt(monthLabel.split(",")[0]) - 1;
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, selectedMonth);
                                    // The day is fixed at 11, so the server always receives a day
                                    // inside the chosen month.
                                    calendar.set(Calendar.DAY_OF_MONTH, 11);
                                    Date temp = calendar.getTime();
                                    // If the label cannot be parsed, the exception is swallowed
                                    // and both selectedDate and the field keep their earlier
                                    // values.
                                    selectedDate = sdf.format(temp);

                                    // Show only "MMM-yyyy" in the field
                                    enterDate.setText(selectedDate.substring(3, selectedDate.length()));
                                } catch (Exception e) {

                                }
                            }
                        })
                        .setSelectedMonth(8)
                        .setNegativeButton(new OnCancelMonthDialogListener() {
                            @Override
                            public void onCancel(AlertDialog alertDialog) {
                            }
                        });


                // Any exception while building or showing the picker is swallowed; the field is
                // simply left unchanged.
                rackMonthPicker.show();
            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.submit) {
            // Checks the field's text, not selectedDate. selectedEmployee is empty only when the
            // employee list never loaded.
            if (enterDate.getText().toString().isEmpty() || selectedEmployee.isEmpty()) {
                Snackbar.make(submit, "Select mandatory options", Snackbar.LENGTH_LONG).show();
            } else if (Constants.isOnline(getActivity())) {
                getMonthlyReport();
            } else {
                // Uses getView() where the mandatory-options message uses the submit button as the
                // Snackbar anchor.
                Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        if (parent.getId() == R.id.spin_employees) {
            // Setting the adapter in getEmployees also fires this for position 0. The position
            // indexes employeForAttendanceArrayList, whose order matches the spinner labels.
            selectedEmployee = employeForAttendanceArrayList.get(position).getfCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus, and getActivity() is null
            // after detach. The resulting exception is caught, so the call then does nothing.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {

        }
    }
}
