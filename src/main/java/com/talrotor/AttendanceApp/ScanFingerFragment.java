/*
 * Loads the employees the logged-in user may register from a web service and lists them with
 * ScanFingerAdapter. Tapping an unscanned employee starts ProcessActivity. onCreateView stores the
 * Morpho settings and an ISO FMR template type in shared singletons. onViewCreated wires the
 * search box to the adapter's filter and fetches the list, and onResume fetches again only when
 * the static scanned flag is set. getEmployees replaces both the list and the adapter on each
 * successful response, and onStop cancels any request still running.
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
import com.morpho.morphosmart.sdk.TemplateType;
import com.victor.loading.rotate.RotateLoading;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.info.CaptureInfo;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class ScanFingerFragment extends Fragment implements Observer ,AdapterView.OnItemClickListener {
    View mView;
    /**
     * Rebuilt on every successful fetch, and a new adapter is then made from it.
     */
    ArrayList<EmployeForScan> employeForScanArrayList=new ArrayList<>();
    ScanFingerAdapter scanFingerAdapter;
    ListView employees;
    EditText search;
    RotateLoading rotateLoading;

    AsyncHttpClient client = new AsyncHttpClient();
    ProgressDialog pDialog;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them.
     * onResume clears it after triggering one reload.
     */
    static boolean scanned=false;
    SessionManager sessionManager;
    String userCode;
    TextView err;


    public ScanFingerFragment() {
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // userCode falls back to "" when no "usercode" preference is stored, and it is sent as the
        // request parameter in getEmployees.
        sessionManager=SessionManager.NewInstance(activity);
        userCode=SessionManager.pref.getString("usercode","");
        activity.setTitle("Register Employees");
            // Casts the host to MainActivity. The toolbar is shown and retitled only when a
            // support action bar exists.
            this.mainActivity = (MainActivity) getActivity();
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                mainActivity.setToolbarTitle("Scan FingerPrint");
            }


    }

    MainActivity mainActivity;

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.isOnline(getActivity())) {

            // Clearing the flag before reloading means the next resume does not reload unless the
            // flag is set again.
            if (scanned) {
                scanned = false;
                getEmployees();
            }
        }
        else {
            // An offline resume only shows a message, and the list already on screen stays as it
            // was.
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_scanfinger, container, false);
        // Reads the Morpho device settings through CaptureActivity and stores them in the
        // ProcessInfo singleton, then sets the CaptureInfo singleton's template type by its enum
        // name.
        CaptureActivity captureActivity = new CaptureActivity();
        MorphoInfo morphoInfo = captureActivity.retrieveSettings();
        ProcessInfo processInfo = ProcessInfo.getInstance();
        processInfo.setMorphoInfo(morphoInfo);
        CaptureInfo captureInfo = CaptureInfo.getInstance();
        captureInfo.setTemplateType(Enum.valueOf(TemplateType.class, "MORPHO_PK_ISO_FMR"));
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The custom dialog style is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            pDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
        }
        else {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setMessage("Loading...");
        pDialog.setTitle("Attendance App");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        search = (EditText) view.findViewById(R.id.inputSearch);
        err = (TextView)view.findViewById(R.id.err);
        employees =(ListView)view.findViewById(R.id.employeeList);


        employees.setTextFilterEnabled(true);
        employees.setOnItemClickListener(this);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
               if(scanFingerAdapter!=null) {
                   scanFingerAdapter.getFilter().filter(cs);
               }
            }

        });

        // Fetches on first view creation; later reloads come only from onResume.
        if (Constants.isOnline(getActivity())){
            getEmployees();
        }
        else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Starts the spinner and requests the list for userCode. Success, failure and parse errors
     * each stop the spinner, and a failure leaves the current list in place.
     */
    void getEmployees() {
        rotateLoading.start();
        RequestParams params = new RequestParams();
        params.put("parameter",userCode);
        String url = getString(R.string.urlGetEmployeesToScan);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response may arrive after the fragment is detached, so it returns before
                // touching any views.
                if(getActivity()==null || !isAdded())return;
                rotateLoading.stop();
                if(getView()!=null) {
                    Snackbar.make(getView(), "Error!", Snackbar.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                   rotateLoading.stop();

                    // The JSON comes wrapped in a markup element, so the text between the first
                    // '>' and the last '<' is kept: "<string>[...]</string>" gives "[...]". The
                    // next step drops everything up to the following '>'. When the JSON holds no
                    // '>', indexOf returns -1, so the +1 keeps the whole string.
                    int p1 = responseString.indexOf(">");
                    int p2 = responseString.lastIndexOf("<");
                    String r = responseString.substring(p1 + 1, p2);
                    r=r.substring(r.indexOf(">")+1,r.length());
                    JSONArray jsonArray = new JSONArray(r);
                    employeForScanArrayList=new ArrayList<>();
                    employees.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                    err.setVisibility(View.GONE);
                    for (int i=0;i<jsonArray.length();i++) {
                        // "0" marks an employee as not scanned; any other value counts as scanned.
                        boolean b=(jsonArray.getJSONObject(i).getString("IsExists").equalsIgnoreCase("0"))?false:true;
                        // DOB keeps only the text before the first space, which drops any time
                        // part.
                        employeForScanArrayList.add(new EmployeForScan(
                                jsonArray.getJSONObject(i).getString("FacultyInfo_Code"),
                                jsonArray.getJSONObject(i).getString("Faculty_Name"),
                                jsonArray.getJSONObject(i).getString("Father_Name"),
                                jsonArray.getJSONObject(i).getString("DOB").split(" ")[0],
                                jsonArray.getJSONObject(i).getString("DesignationName"),
                                b,
                                jsonArray.getJSONObject(i).getString("FingerPrint")
                        ));
                    }
                    scanFingerAdapter =new ScanFingerAdapter(getActivity(),employeForScanArrayList);
                    employees.setAdapter(scanFingerAdapter);


                } catch (Exception e) {
                    // Any exception in the try block lands here, such as a response without the
                    // expected markup or a missing JSON field. It hides the list and search box
                    // and shows the error view instead.
                    if(getActivity()==null || !isAdded())return;
                    employees.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                    err.setVisibility(View.VISIBLE);
                    if(getView()!=null) {
                        Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(getActivity(),"No Record Exist!",Toast.LENGTH_LONG).show();
                    }
                    rotateLoading.stop();

                }
            }
        });
    }




    /**
     * If nothing has focus, getCurrentFocus returns null and the resulting exception is swallowed,
     * so the call simply does nothing.
     */
    void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // do nothing
        }
    }
    @Override
    public void onPause() {

        super.onPause();
        pDialog.dismiss();
    }

    @Override
    public void onStop() {
        // Cancels this client's requests and interrupts any still in progress once the fragment
        // stops.
        client.cancelAllRequests(true);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mView = null;
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes the adapter's currently filtered list, so the item is the row the user sees,
        // not the i-th employee of the full list.
        EmployeForScan emp = (EmployeForScan) ((ScanFingerAdapter)adapterView.getAdapter()).getItem(i);
        if(!emp.isScanned()) {
            Intent intent = new Intent(getContext(), ProcessActivity.class);
            intent.putExtra("id", "");
            // The employee code goes in the "name" extra with an empty "id", the same keys the
            // adapter's onClick uses.
            intent.putExtra("name", emp.getfCode());

            // Formatted as name, then designation in parentheses, then date of birth.
            intent.putExtra("employeeInfo",emp.getFacultyName()+" ("+emp.getDesignation()+") "+emp.getDob());
            startActivity(intent);
        }
        else{
            // Already scanned employees cannot be scanned again from this list.
            Snackbar.make(employees,"Already scanned",Snackbar.LENGTH_SHORT).show();
        }
    }
}
