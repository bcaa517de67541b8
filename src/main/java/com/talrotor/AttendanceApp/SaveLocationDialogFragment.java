/*
 * Dialog fragment that shows the location saved in the session and, once the user confirms and the
 * device is online, registers it with the server for attendance. onCreateDialog builds the window
 * frame at 90% of the screen width, onCreateView fills in the coordinates and wires the save
 * button, and onViewCreated prepares the progress dialog that registerLocation needs. A server
 * reply of "1" copies the location and serial into the session, marks the user logged in and swaps
 * the host's R.id.parent container to AttendanceFragment. onPause and onStop dismiss the progress
 * dialog and cancel pending requests.
 */
package com.talrotor.AttendanceApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;

import cz.msebera.android.httpclient.Header;

public class SaveLocationDialogFragment extends DialogFragment implements View.OnClickListener {
    TextView latitude, longitude;
    Button save;
    /**
     * Read once from the session in onCreateView; nothing in this class refreshes it afterwards.
     */
    Location currentLocation;
    /**
     * Created in onViewCreated, so registerLocation and onPause depend on the view having been
     * created.
     */
    ProgressDialog pDialog;
    SessionManager sessionManager;
    AsyncHttpClient client=new AsyncHttpClient();

    @Override
    public void onClick(View v) {
        hideKeyboard();
        // Without a location the click only shows a snackbar and no confirmation dialog.
        if (currentLocation == null) {
            Snackbar.make(v, "Getting Current Location", Snackbar.LENGTH_LONG).show();
            return;
        }
        showAlert();
    }

    /**
     * "Yes" registers only when Constants.isOnline reports a connection; "No" dismisses this whole
     * fragment, not just the prompt.
     */
    void showAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle("Attendance App");
        dialog.setMessage("Do you want to register with this location for marking attendance?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (Constants.isOnline(getActivity())) {
                    registerLocation();
                } else {
                    Toast.makeText(getActivity(), "Internet Disconnected", Toast.LENGTH_LONG).show();
                }

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        dialog.show();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_savelocation, container, false);
        sessionManager = SessionManager.NewInstance(getActivity());
        // A null location leaves both coordinate fields with their layout defaults and shows the
        // waiting snackbar on the activity's content view.
        currentLocation = sessionManager.getCurrentLocation();
        latitude = (TextView) v.findViewById(R.id.latitude);
        longitude = (TextView) v.findViewById(R.id.longitude);
        if (currentLocation == null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Getting Current Location", Snackbar.LENGTH_LONG).show();
        } else {
            latitude.setText(currentLocation.getLatitude() + "");
            longitude.setText(currentLocation.getLongitude() + "");
        }
        save = (Button) v.findViewById(R.id.save);
        save.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle("Attendance App");
        pDialog.setMessage("Registering Location...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog window is sized and styled here; the view from onCreateView supplies the
        // visible content.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the dialog at 90% of the screen width
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(root);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Integer division runs first, so a 1080-pixel width gives 1080 / 100 = 10, then 10 * 90 =
        // 900, not 972.
        width = ((width / 100) * 90);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForget;
        dialog.getWindow().setBackgroundDrawableResource(R.color.blue);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any failure, such as no focused view making getCurrentFocus() null, is swallowed, so the
     * click handler always continues.
     */
    void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the parameter as a GET query value, without Base64, and acts on the reply's inner text
     * as MorphoTabActivity does.
     */
    void registerLocation() {
        pDialog.show();
        // Four tilde-separated fields: user code, latitude, longitude and current serial, for
        // example "U1~12.97~77.59~" + serial.
        String locRegister = sessionManager.getUserCode() + "~" + Double.toString(currentLocation.getLatitude()) + "~" + Double.toString(currentLocation.getLongitude()) + "~" + sessionManager.getCurrentSerial();
        RequestParams params = new RequestParams();
        params.put("parameter", locRegister);

        String url=getString(R.string.urlRegisterLocation);

        client.get(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    pDialog.dismiss();
                    int p1 = responseString.indexOf(">");
                    int p2 = responseString.lastIndexOf("<");
                    String r = responseString.substring(p1 + 1, p2);
                    r = r.substring(r.indexOf(">") + 1, r.length());
                    // Only "1" commits: the session gets the registered coordinates, the current
                    // serial and the login flag before the screen changes; any other reply leaves
                    // the session untouched.
                    if (r.equalsIgnoreCase("1")) {
                        Toast.makeText(getActivity(), "Location registered successfully", Toast.LENGTH_LONG).show();
                        sessionManager.setLatitude(Double.toString(currentLocation.getLatitude()));
                        sessionManager.setLongitude(Double.toString(currentLocation.getLongitude()));
                        sessionManager.setSerial(sessionManager.getCurrentSerial());
                        sessionManager.setLogin(true);
                        Fragment fragment=new AttendanceFragment();
                        FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
                        // Uses the fragment's class name as the tag so the host can find it later
                        // by that name.
                        ft.replace(R.id.parent,fragment,fragment.getClass().getName()).commit();
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Error in registering location", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // The reply can arrive after the fragment is detached, when getActivity() is
                    // null and a toast cannot be shown.
                    if(getActivity()!=null&&isAdded()){
                        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Prevents the progress dialog from staying on screen while the fragment is paused.
        pDialog.dismiss();
    }

    @Override
    public void onStop() {
        // Passing true lets requests already running be interrupted, not just queued ones.
        client.cancelAllRequests(true);
        super.onStop();
    }
}
