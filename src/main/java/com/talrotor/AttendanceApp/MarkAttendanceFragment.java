/*
 * Loads the employees for the signed-in user code, lists only those with a stored fingerprint, and
 * starts fingerprint verification for the tapped one. onViewCreated binds the views and a search
 * box that filters MarkAttendanceAdapter, then calls getEmployees when online. The reply is
 * unwrapped from its XML element, parsed as a JSON array, and turned into EmployeForAttendance
 * rows. The static marked flag, also read by MarkAttendanceByIdFragment, makes the next onResume
 * reload the list once. A row click passes the employee's code, decoded fingerprint and a display
 * label to ProcessActivity.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

/**
 * This object is the list's item-click listener; the Observer update method does nothing.
 */
public class MarkAttendanceFragment extends Fragment implements Observer, AdapterView.OnItemClickListener {

    SessionManager sessionManager;
    /**
     * Replaced by a new list on each successful load; row clicks read items through the adapter
     * instead.
     */
    ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();

    AsyncHttpClient client = new AsyncHttpClient();
    ListView employees;
    MarkAttendanceAdapter markAttendanceAdapter;
    String userCode;
    RotateLoading rotateLoading;
    EditText search;
    TextView err;
    View mView;
    ProgressDialog pDialog;

    MainActivity mainActivity;

    /**
     * Shared with MarkAttendanceByIdFragment: each onResume that finds it true clears it and
     * refetches, so one setting yields one reload in whichever fragment resumes first.
     */
    static boolean marked = false;


    /**
     * The host must be a MainActivity or the cast throws; the toolbar title changes only when a
     * support action bar exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = SessionManager.NewInstance(activity);
        userCode = SessionManager.pref.getString("usercode", "");
        activity.setTitle("View Attendance");
        mainActivity=(MainActivity) getActivity();
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            mainActivity.setToolbarTitle("View Attendance");
        }
    }

    /**
     * The first load happens in onViewCreated, so onResume refetches only when marked is set;
     * offline it only shows a Snackbar on the current view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(Constants.isOnline(getActivity())) {
            if (marked) {
                marked = false;
                getEmployees();
            }
        }
        else
        {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_markattendance, container, false);

        // Sets the shared VerifyInfo and ProcessInfo singletons to file-based mode with the
        // settings from retrieveSettings, before any row click can start ProcessActivity.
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

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
        } else {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setMessage("Loading...");
        pDialog.setTitle("Attendance App");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        search = (EditText) view.findViewById(R.id.inputSearch);
        err = (TextView) view.findViewById(R.id.err);
        employees = (ListView) view.findViewById(R.id.employeeList);
        employees.setTextFilterEnabled(true);
        employees.setOnItemClickListener(this);

        // Filters on each keystroke, but only once an adapter exists; keystrokes before the first
        // successful load are skipped because markAttendanceAdapter is still null.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(markAttendanceAdapter!=null)
                    markAttendanceAdapter.getFilter().filter(cs);
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // The first fetch runs only after all views are bound, because getEmployees and its
        // callbacks use rotateLoading, search, err and employees.
        if(Constants.isOnline(getActivity())) {
            getEmployees();
        }
        else
        {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the session usercode, read in onAttach with an empty default, as the only parameter.
     */
    void getEmployees() {
        rotateLoading.start();

        RequestParams parameter = new RequestParams();
        parameter.put("parameter", userCode);

        String url = getString(R.string.urlGetEmployeesToMark);
        client.get(url, parameter, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Callbacks can arrive after detachment, so views are touched only while the
                // fragment is added; a Toast replaces the Snackbar when no view exists.
                if(getActivity()!=null && isAdded()) {
                    rotateLoading.stop();
                    if (getView() != null)
                        Snackbar.make(getView(), "Error!", Snackbar.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    rotateLoading.stop();
                    // The JSON array is wrapped in an XML element; strip the surrounding tags
                    int startindex = s.indexOf(">");
                    int endindex = s.lastIndexOf("<");
                    s = s.substring(startindex + 1, endindex);

                    // Worked example: "<x><y>[1]</x>" gives "<y>[1]" after the first pass and
                    // "[1]" here; "<x>[1]</x>" gives "[1]" at once, and here indexOf returns -1,
                    // so the whole string is kept.
                    startindex = s.indexOf(">");
                    endindex = s.length();
                    s = s.substring(startindex + 1, endindex);

                    // Any failure to cut or parse the reply lands in the catch block, which hides
                    // the list and search box and shows the error text.
                    JSONArray records = new JSONArray(s);
                    employeForAttendanceArrayList = new ArrayList<EmployeForAttendance>();
                    employees.setVisibility(View.VISIBLE);
                    // The search box is shown and hidden together with the list, so it is visible
                    // only after a reply parsed.
                    search.setVisibility(View.VISIBLE);
                    err.setVisibility(View.GONE);
                    for (int c = 0; c < records.length(); c++) {

                        boolean status = false;
                        // Records with IsExistsFingerPrint equal to "0" in any case are skipped,
                        // so every row carries a fingerprint string.
                        if (records.getJSONObject(c).getString("IsExistsFingerPrint").equalsIgnoreCase("0")) {
                            status = false;
                        } else {
                            status = true;
                        }
                        if(!status)
                            continue;
                        // DOB is cut at its first space, e.g. "1990-01-01 00:00:00" becomes
                        // "1990-01-01"; a value without a space is kept whole. A missing key
                        // throws and discards the whole list.
                        EmployeForAttendance employee = new EmployeForAttendance(records.getJSONObject(c).getString("UserMaster_Code"),
                                records.getJSONObject(c).getString("DisplayName"),
                                records.getJSONObject(c).getString("Designation_Name"),
                                records.getJSONObject(c).getString("DOB").split(" ")[0],
                                status,
                                records.getJSONObject(c).getString("InTime"),
                                records.getJSONObject(c).getString("OutTime"),
                                records.getJSONObject(c).getString("FingerPrint"),
                                records.getJSONObject(c).getString("Father_Name"),
                                records.getJSONObject(c).getString("AttendanceType"),
                                records.getJSONObject(c).getString("AttendanceTypeForLeave"));
                        employeForAttendanceArrayList.add(employee);


                    }
                    // A new adapter replaces the old one on each load; an empty array yields an
                    // empty list with the error view hidden.
                    markAttendanceAdapter= new MarkAttendanceAdapter(getActivity(), employeForAttendanceArrayList);
                    employees.setAdapter(markAttendanceAdapter);

                } catch (Exception e) {

                    if(getActivity()!=null && isAdded())
                    {
                        employees.setVisibility(View.GONE);
                        search.setVisibility(View.GONE);
                        err.setVisibility(View.VISIBLE);
                        if (getView() != null)
                            Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();

                        rotateLoading.stop();
                    }
                }

            }
        });
    }



    void hideKeyboard()
    {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){}
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner when the fragment pauses even if the request is still pending; onStop
        // then cancels the request.
        rotateLoading.stop();
    }

    @Override
    public void onStop() {
        // Cancels outstanding requests, interrupting running ones, before the fragment stops.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The item is read through the adapter attached to the clicked list rather than from
        // employeForAttendanceArrayList; no distance check is made here.
        EmployeForAttendance emp =  (EmployeForAttendance)((MarkAttendanceAdapter)adapterView.getAdapter()).getItem(i);

            byte[] fingerByte = Base64.decode(emp.getFingerPrint(), Base64.DEFAULT);
            Intent intent = new Intent(getActivity(), ProcessActivity.class);
            intent.putExtra("name", emp.getfCode());
            intent.putExtra("finger", fingerByte);
            // Label is name, designation in parentheses, then code, e.g. "Name (Designation)
            // Code".
            intent.putExtra("employeeInfo", emp.getuName()+" ("+emp.getDesignation()+") "+ emp.getfCode());
            startActivity(intent);

    }

}
