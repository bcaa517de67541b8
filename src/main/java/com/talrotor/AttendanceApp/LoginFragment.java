/*
 * Login screen that sends "user~password" as one query parameter to the login URL and parses the
 * reply. The reply is a JSON array inside XML markup. An empty array means the credentials were
 * rejected. Otherwise the first record's details go into SessionManager. A user without a
 * registered latitude gets SaveLocationDialogFragment and stays logged out. Every other user is
 * marked logged in and moved to AttendanceFragment, or to ViewAttendanceFragment when the
 * fragment's arguments hold "view".
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Logs the user in with user name and password. A user with a registered location goes on to the
 * attendance screen (or the reports with the "view" argument); one without registers it first.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept as the anchor for every Snackbar this screen shows.
     */
    View mView;
    EditText userName, password;
    Button login;
    RotateLoading rotateLoading;
    SessionManager sessionManager;
    MainActivity mainActivity;
    /**
     * A single client per fragment, so that onStop can cancel whatever request is still pending.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = SessionManager.NewInstance(activity);
        // The cast ties this fragment to MainActivity, whose setToolbarTitle is called later.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_login, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar title is only set when the activity has a support action bar.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            mainActivity.setToolbarTitle("Login");
        }
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        userName = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        login = (Button) view.findViewById(R.id.login);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The user name is trimmed but the password is not, so a name made only of spaces is
        // rejected while spaces in a password are sent as typed.
        if (userName.getText().toString().trim().isEmpty() || password.getText().toString().isEmpty()) {
            Snackbar.make(mView, "Enter user name and password", Snackbar.LENGTH_SHORT).show();
            return;
        }
        rotateLoading.start();
        RequestParams params = new RequestParams();
        // Both values are joined with "~"; for example, user " asha " with password "pw1" is sent
        // as "asha~pw1".
        params.put("parameter", userName.getText().toString().trim() + "~" + password.getText().toString());
        client.get(getString(R.string.urlLogin), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response can arrive after the fragment has left its activity; returning
                // early avoids touching views and getActivity() when they are gone.
                if (getActivity() == null || !isAdded()) return;
                rotateLoading.stop();
                Snackbar.make(mView, "Error!", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null || !isAdded()) return;
                rotateLoading.stop();
                try {
                    // The JSON array is wrapped in XML markup; strip the outer tags
                    String r = responseString.substring(responseString.indexOf(">") + 1, responseString.lastIndexOf("<"));
                    JSONArray jsonArray = new JSONArray(r.substring(r.indexOf(">") + 1));
                    // The service answers rejected credentials with an empty array rather than
                    // with an error status.
                    if (jsonArray.length() == 0) {
                        Snackbar.make(mView, "Invalid user name or password", Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject user = jsonArray.getJSONObject(0);
                    // The details are saved before the location check, so the session already
                    // holds this user when the location dialog opens.
                    sessionManager.setLoginDetails(user.getString("UserMaster_Code"), user.getString("DisplayName"),
                            user.getString("UserName"), user.getString("Branch_Code"), user.getString("Latitude"),
                            user.getString("Longitude"), user.getString("DeviceSerial"));
                    // setLogin is skipped on this path, so isLogin stays false and
                    // MainActivity.connectDevice keeps routing to LoginFragment.
                    if (user.getString("Latitude").isEmpty()) {
                        new SaveLocationDialogFragment().show(getActivity().getSupportFragmentManager(),
                                SaveLocationDialogFragment.class.getName());
                        return;
                    }
                    sessionManager.setLogin(true);
                    // The "view" argument picks the report menu instead of the attendance screen.
                    Fragment fragment = getArguments() != null && getArguments().containsKey("view")
                            ? new ViewAttendanceFragment() : new AttendanceFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // The transaction is not added to the back stack, so Back does not return to
                    // the login form.
                    ft.replace(R.id.parent, fragment, fragment.getClass().getName()).commit();
                } catch (Exception e) {
                    Snackbar.make(mView, "No Record Exist!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // cancelAllRequests(true) also interrupts requests already running, so their callbacks do
        // not reach this fragment while it is stopped.
        client.cancelAllRequests(true);
        super.onStop();
    }
}
