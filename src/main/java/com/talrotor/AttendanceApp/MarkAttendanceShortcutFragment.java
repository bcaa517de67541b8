/*
 * Loads the current user's employees from a web service, keeps only those with a stored
 * fingerprint, and shows them in a list that a search field filters and a button sends on for
 * fingerprint matching. getEmployees runs once when the view is created, and again on resume
 * whenever the static marked flag is set, after a thank-you sound. Tapping a row decodes that
 * employee's Base64 fingerprint and opens ProcessActivity for one person. The button opens
 * ProcessActivity in verify mode with the whole loaded list. All requests go through one
 * AsyncHttpClient, which onStop cancels.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.Button;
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

public class MarkAttendanceShortcutFragment extends Fragment implements Observer, AdapterView.OnItemClickListener {
    View mView;
    MainActivity mainActivity;
    ListView employees;
    MarkAttendanceAdapter markAttendanceAdapter;
    ProgressDialog pDialog;
    /**
     * Read from session preferences in onAttach and sent as the only query parameter by
     * getEmployees; a missing key leaves it as an empty string.
     */
    String userCode;
    EditText search;
    SessionManager sessionManager;
    /**
     * Replaced, not cleared, on every successful load, so the button always sends the list from
     * the latest response.
     */
    ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();
    RotateLoading rotateLoading;
    /**
     * One client per fragment so onStop can cancel every request this screen started.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    TextView err;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment; onResume reads
     * and clears it.
     */
    static boolean marked = false;
    Button markAttendance;
    ArrayList<EmployeForAttendance> employeForAttendanceArrayListTemp = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The session manager is created before the static preferences are read for the user code.
        sessionManager = SessionManager.NewInstance(activity);
        userCode = SessionManager.pref.getString("usercode", "");
        activity.setTitle("Mark Attendance");
        // Casting assumes the host is a MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        // The toolbar title is set only when the host has a support action bar.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            mainActivity.setToolbarTitle("Mark Attendance");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only when online, so a resume while offline keeps it set and the
        // reload happens on a later online resume.
        if (Constants.isOnline(getActivity())) {
            if (marked) {
                marked = false;
                // Argument 0 selects the thank-you clip in playSound.
                playSound(0);
                getEmployees();
            }
        } else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.mark_attendance_shortcut, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The themed dialog style is used only from API 21 up; older versions get the default
        // style.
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
        search = view.findViewById(R.id.inputSearch);
        err = view.findViewById(R.id.err);
        markAttendance = (Button) view.findViewById(R.id.mark_attendance_button);
        markAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureActivity ca = new CaptureActivity();
                // Reads the device settings through a CaptureActivity instance and stores them in
                // the ProcessInfo singleton before ProcessActivity starts.
                MorphoInfo morphoInfo = ca.retrieveSettings();
                ProcessInfo.getInstance().setMorphoInfo(morphoInfo);
                // Enum.valueOf throws IllegalArgumentException if TemplateType has no constant
                // with this exact name.
                CaptureInfo.getInstance().setTemplateType(Enum.valueOf(TemplateType.class, "MORPHO_PK_ISO_FMR"));
                Intent intent = new Intent(MarkAttendanceShortcutFragment.this.getContext(), ProcessActivity.class);
                intent.putExtra("a", "hello");
                // Verify mode sends the whole list as "data" instead of one decoded fingerprint,
                // as a row tap does.
                intent.putExtra("isVerify", true);
                intent.putExtra("data", employeForAttendanceArrayList);
                MarkAttendanceShortcutFragment.this.startActivity(intent);
            }
        });
        employees = view.findViewById(R.id.employeeList);
        employees.setTextFilterEnabled(true);
        employees.setOnItemClickListener(this);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering needs an adapter, so text typed before the first successful load is
                // only applied when the user types again.
                if (markAttendanceAdapter != null)
                    markAttendanceAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The first load happens here; later reloads depend on the marked flag in onResume.
        if (Constants.isOnline(getActivity())) {
            getEmployees();
        } else {
            Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_SHORT).show();
        }
    }

    void getEmployees() {
        // Every branch of the response handler stops this spinner, and onPause stops it too.
        rotateLoading.start();
        RequestParams params = new RequestParams();
        params.put("parameter", userCode);
        String url = getString(R.string.urlGetEmployeesToMark);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response can arrive after the fragment is detached, when its activity and
                // views can no longer be used.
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
                    String r = responseString.substring(p1 + 1, p2);

                    // SPLIT 2
                    int p1r = r.indexOf(">");
                    int p2r = r.length();
                    String rr = r.substring(p1r + 1, p2r);
                    JSONArray jsonArray = new JSONArray(rr);

                    // Prepare Data
                    employeForAttendanceArrayList = new ArrayList<>();
                    // Views are shown before rows are parsed; a failure in any row reaches the
                    // catch, which hides them again.
                    markAttendance.setVisibility(View.VISIBLE);
                    employees.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                    err.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        boolean b;
                        // Any value other than "0", in any letter case, counts as having a
                        // fingerprint; a missing key makes getString throw and fails the whole
                        // load.
                        if (jsonArray.getJSONObject(i).getString("IsExistsFingerPrint").equalsIgnoreCase("0")) // Not Scanned
                            b = false;
                        else
                            b = true;

                        if (b == true) {
                            // DOB keeps only the text before the first space, so "2000-01-31
                            // 00:00:00" is stored as "2000-01-31".
                            employeForAttendanceArrayList.add(new EmployeForAttendance(
                                    jsonArray.getJSONObject(i).getString("UserMaster_Code"),
                                    jsonArray.getJSONObject(i).getString("DisplayName"),
                                    jsonArray.getJSONObject(i).getString("Designation_Name"),
                                    jsonArray.getJSONObject(i).getString("DOB").split(" ")[0],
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
                    markAttendanceAdapter = new MarkAttendanceAdapter(getActivity(), employeForAttendanceArrayList);
                    // An empty filtered list is thrown into the catch, which shows the same
                    // no-record state as a parse error; the adapter built above is then never
                    // attached.
                    if (employeForAttendanceArrayList.size() == 0) {
                        throw new Exception("haha");
                    }
                    employees.setAdapter(markAttendanceAdapter);

                } catch (Exception ex) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // The error state hides the list, the search field and the mark button, and
                    // shows the err text.
                    employees.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                    err.setVisibility(View.VISIBLE);
                    markAttendance.setVisibility(View.GONE);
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
        // Stops the spinner even if a request is still running; a late response stops it again,
        // which is harmless.
        rotateLoading.stop();
    }

    @Override
    public void onStop() {
        // Cancels every request of this client; true lets requests already running be interrupted.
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
        // The item is taken from the adapter, not the field list, so the position is resolved
        // against whatever rows the adapter currently shows.
        MarkAttendanceAdapter ca = (MarkAttendanceAdapter) parent.getAdapter();
        EmployeForAttendance empl = (EmployeForAttendance) ca.getItem(position);
        // Base64.decode throws IllegalArgumentException for malformed input, and nothing here
        // catches it.
        byte[] data = Base64.decode(empl.getFingerPrint(), Base64.DEFAULT);
        Intent intent = new Intent(getActivity(), ProcessActivity.class);
        intent.putExtra("name", empl.getfCode());
        intent.putExtra("finger", data);
        // Shown as name, designation in parentheses, then code: name "A", designation "B", code
        // "7" gives "A (B) 7".
        intent.putExtra("employeeInfo", empl.getuName() + " (" + empl.getDesignation() + ") " + empl.getfCode());
        intent.putExtra("data", employeForAttendanceArrayListTemp);
        startActivity(intent);
    }

    /**
     * 0 plays the thank-you clip and any other value plays try-again; each player is started on
     * its own thread and releases itself when the clip ends.
     */
    void playSound(final int win) {
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                if (win == 0) {
                    MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.thankyou);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                } else {
                    MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.tryagain);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            }
        });
        t2.start();
    }
}
