/*
 * Looks up employees by an id the user types, then lets one row start fingerprint verification. A
 * click on the fetch button checks the input and the connection. getEmployees then sends the
 * trimmed id to the find-by-id URL, unwraps the JSON array from its XML-wrapped reply, keeps only
 * records that have a fingerprint, and shows them through MarkAttendanceAdapter. Clicking a row
 * checks the distance stored in the session; if allowed, it decodes that employee's Base64
 * fingerprint and passes it with the employee code to ProcessActivity. Reloads on resume are
 * driven by the static marked flag that MarkAttendanceFragment declares.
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
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
 * This object is both the list's item-click listener and the fetch button's click listener,
 * registered in onViewCreated; the Observer update method does nothing.
 */
public class MarkAttendanceByIdFragment extends Fragment implements Observer, AdapterView.OnItemClickListener, View.OnClickListener {



    SessionManager sessionManager;
    /**
     * Replaced by a new list on each successful fetch; onItemClick reads it by row position, so
     * its order must match the rows the adapter shows.
     */
    ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();

    /**
     * One client per fragment, so that onStop can cancel every request this fragment started.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    ListView employees;
    MarkAttendanceAdapter markAttendanceAdapter;
    String userCode;
    RotateLoading rotateLoading;
    EditText search,userId;
    TextView err;
    View mView;
    ProgressDialog pDialog;
    Button fetch;

    MainActivity mainActivity;
    /**
     * The host is cast to MainActivity, so attaching to any other activity throws
     * ClassCastException; the toolbar title is set only when a support action bar exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = SessionManager.NewInstance(activity);
        userCode = SessionManager.pref.getString("usercode", "");
        activity.setTitle("Mark Attendance");
        mainActivity=(MainActivity) getActivity();
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            mainActivity.setToolbarTitle("Mark Attendance");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Constants.isOnline(getActivity())) {
            if (MarkAttendanceFragment.marked) {
                MarkAttendanceFragment.marked = false;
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

        mView = inflater.inflate(R.layout.fragment_markattendancebyid, container, false);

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

        // The themed dialog constructor is used only from Lollipop on; older versions get the
        // default dialog style.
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
        err = (TextView) view.findViewById(R.id.err);
        employees = (ListView) view.findViewById(R.id.employeeList);
        employees.setTextFilterEnabled(true);
        employees.setOnItemClickListener(this);

        fetch=(Button)view.findViewById(R.id.fetch_user);
        userId=(EditText)view.findViewById(R.id.user_id);
        fetch.setOnClickListener(this);
    }


    /**
     * Sends the trimmed text of the id field as the only parameter; the spinner started here is
     * stopped in both callbacks. onClick calls this only after checking that the field is not
     * blank and the device is online.
     */
    void getEmployees() {
        hideKeyboard();
        rotateLoading.start();

        RequestParams parameter = new RequestParams();
        parameter.put("parameter", userId.getText().toString().trim());

        String url = getString(R.string.urlFindEmployeeById);
        client.get(url, parameter, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Callbacks can arrive after the fragment is detached, so views are touched only
                // while it is added; a Toast replaces the Snackbar when there is no view to anchor
                // it.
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

                    // Worked example: "<x>[1]</x>" has its first '>' at 2 and its last '<' at 6,
                    // so the first pass gives "[1]"; here indexOf returns -1 and substring(0, 3)
                    // keeps it whole. For "<x><y>[1]</x>" the first pass gives "<y>[1]" and this
                    // pass drops "<y>".
                    startindex = s.indexOf(">");
                    endindex = s.length();
                    s = s.substring(startindex + 1, endindex);

                    // A reply that cannot be cut this way or parsed as a JSON array throws, and
                    // the catch block shows the no-record state.
                    JSONArray records = new JSONArray(s);
                    employeForAttendanceArrayList = new ArrayList<EmployeForAttendance>();
                    employees.setVisibility(View.VISIBLE);
                    err.setVisibility(View.GONE);
                    for (int c = 0; c < records.length(); c++) {

                        boolean status = false;
                        // Records whose IsExistsFingerPrint is "0" (in any letter case) are
                        // skipped, so each listed employee carries a fingerprint; any other value,
                        // such as "1", keeps the record.
                        if (records.getJSONObject(c).getString("IsExistsFingerPrint").equalsIgnoreCase("0")) {
                            status = false;
                        } else {
                            status = true;
                        }
                        if(!status)
                            continue;
                        // A missing key makes getString throw, which drops the whole list into the
                        // catch block rather than skipping one record.
                        EmployeForAttendance employee = new EmployeForAttendance(records.getJSONObject(c).getString("FacultyInfo_Code"),
                                records.getJSONObject(c).getString("Faculty_Name"),
                                records.getJSONObject(c).getString("CurrentDesignation"),
                                records.getJSONObject(c).getString("DOB"),
                                status,
                                records.getJSONObject(c).getString("InTime"),
                                records.getJSONObject(c).getString("OutTime"),
                                records.getJSONObject(c).getString("FingerPrint"),
                                records.getJSONObject(c).getString("Father_Name"),
                                records.getJSONObject(c).getString("AttendanceType"),
                                records.getJSONObject(c).getString("AttendanceTypeForLeave"));
                        employeForAttendanceArrayList.add(employee);


                    }
                    // An empty array still reaches here, giving an empty adapter with the error
                    // view hidden.
                    markAttendanceAdapter= new MarkAttendanceAdapter(getActivity(), employeForAttendanceArrayList);
                    employees.setAdapter(markAttendanceAdapter);

                } catch (Exception e) {

                    if(getActivity()!=null && isAdded())
                    {
                        employees.setVisibility(View.GONE);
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



    /**
     * Any failure, such as getCurrentFocus returning null when no view has focus, is swallowed, so
     * hiding the keyboard never stops the caller.
     */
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
        pDialog.dismiss();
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

    /**
     * The 2987 check comes first, so the placeholder is never compared against the 200 limit; only
     * distances up to 200 reach the fingerprint step. Position i indexes
     * employeForAttendanceArrayList directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // 2987 is the placeholder distance used while the geofence is still being determined
        if(sessionManager.getDistance() == 2987f) {
            Snackbar.make(employees, "Marking geofence. Please wait.....", Snackbar.LENGTH_SHORT).show();
        }
        else if(sessionManager.getDistance()>200) {
            Snackbar.make(employees, "You are outside the permitted radius for marking the attendance.", Snackbar.LENGTH_SHORT).show();
        }
        else {
            String fingerPrint = employeForAttendanceArrayList.get(i).getFingerPrint();

            // Base64.DEFAULT tolerates line breaks in the stored string; input that is not valid
            // Base64 throws IllegalArgumentException.
            byte[] fingerByte = Base64.decode(fingerPrint, Base64.DEFAULT);
            Intent intent = new Intent(getActivity(), ProcessActivity.class);
            intent.putExtra("name", employeForAttendanceArrayList.get(i).getfCode());
            // ProcessActivity receives the raw template bytes as "finger" and the employee code as
            // "name".
            intent.putExtra("finger", fingerByte);
            startActivity(intent);
        }


    }

    /**
     * Only the fetch button is handled; the keyboard is hidden before the input is checked,
     * whatever the outcome.
     */
    @Override
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()){
            case R.id.fetch_user:
                // The empty check runs on trimmed text, like the id that is sent, so whitespace-only
                // input asks for an id.
                if(userId.getText().toString().trim().isEmpty()){
                    Snackbar.make(fetch, "Enter UserId to find", Snackbar.LENGTH_SHORT).show();
                }else if(Constants.isOnline(getActivity())) {
                    getEmployees();
                }
                else
                {
                    Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
