/*
 * Launch activity that hosts every screen fragment in R.id.parent, starting with EntryFragment. On
 * each launch it clears the stored location and distance in SessionManager. It starts
 * LocationService directly when fine location is granted, or after the permission request
 * succeeds, and stops the service in onDestroy. connect opens the first USB fingerprint sensor and
 * publishes it through ProcessInfo for the other screens. connectDevice then routes to
 * AttendanceFragment or LoginFragment depending on the stored login flag.
 */
package com.talrotor.AttendanceApp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.ErrorCodes;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.Utility.ToolbarAndDrawer;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

/**
 * Launch screen: hosts the fragments in R.id.parent, asks for the location permission for
 * LocationService and connects the USB fingerprint sensor.
 */
public class MainActivity extends AppCompatActivity implements DeviceHandler, ToolbarAndDrawer {

    /**
     * Request code that onRequestPermissionsResult matches to recognise its own location request.
     */
    final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 7;
    SessionManager sessionManager;
    TextView toolbarTitle, deny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.temp).setVisibility(View.GONE);
        deny = (TextView) findViewById(R.id.deny_permission);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar's own TextView shows the title, set
        // through setToolbarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_NavTitle);

        sessionManager = SessionManager.NewInstance(this);
        // Clears any fix left from an earlier run, so that no stale distance is used before
        // LocationService reports a new one.
        sessionManager.setCurrentLocation(null);
        // The same unknown-distance value that SessionManager.getDistance returns by default.
        sessionManager.setDistance(2987f);
        USBManager.getInstance().initialize(this, "com.morpho.attendanceapp.USB_ACTION");

        // Only on a fresh start; after recreation the fragment manager restores the current
        // fragment itself, and replacing it here would discard that screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.parent, new EntryFragment(), EntryFragment.class.getName()).commit();
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_ACCESS_FINE_LOCATION) {
            // Only one permission is requested, so exactly one result is expected; an empty array,
            // as for an interrupted request, counts as denied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startService(new Intent(this, LocationService.class));
            } else {
                Toast.makeText(this, getString(R.string.nolocation), Toast.LENGTH_SHORT).show();
                deny.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the service ends location updates together with the activity, because
        // LocationService.onDestroy removes its listener.
        stopService(new Intent(this, LocationService.class));
        super.onDestroy();
    }

    public void setToolbarTitle(String title) {
        // Fragments call this; the guard covers a call made before onCreate has found the title
        // view.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Opens the first attached sensor, records its name as the serial and whether it is an FVP
     * model, and keeps it in ProcessInfo. Returns false, after a dialog, when that fails.
     */
    boolean connect() {
        MorphoDevice morphoDevice = new MorphoDevice();
        Integer nbUsbDevice = new Integer(0);
        int ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
        // An enumeration that succeeds but finds no devices gets its own message, since no error
        // code would explain it.
        if (ret == 0 && nbUsbDevice == 0) {
            showAlert("The device is not detected, or you have not asked USB permissions, restart the app'");
            return false;
        }
        String sensorName = "";
        // The device is opened only after a successful enumeration, and always at index 0, the
        // first one listed.
        if (ret == 0) {
            sensorName = morphoDevice.getUsbDeviceName(0);
            ret = morphoDevice.openUsbDevice(sensorName, 0);
        }
        // ret here is either the enumeration error or the open error, and ErrorCodes turns it into
        // the text shown in the dialog.
        if (ret != 0) {
            showAlert(ErrorCodes.getError(ret, morphoDevice.getInternalError()));
            return false;
        }
        // The USB device name doubles as the serial number, both here and in the session below.
        ProcessInfo.getInstance().setMSOSerialNumber(sensorName);
        // Only the first line of the product descriptor is checked; for example, a descriptor
        // starting "MSO FVP\n" gives "MSO FVP", which sets the FVP flag.
        String model = morphoDevice.getProductDescriptor().split("\n")[0];
        if (model.contains("FINGER VP") || model.contains("FVP")) {
            // The flag is only ever set to true here, never back to false, so it stays set for the
            // rest of the process.
            MorphoInfo.m_b_fvp = true;
        }
        ProcessInfo.getInstance().setBaseStatusOk(true);
        // The opened device is shared through ProcessInfo; ProcessActivity uses it, and opens a
        // device of its own only when this is null.
        ProcessInfo.getInstance().setMorphoDevice(morphoDevice);
        sessionManager.setCurrentSerial(sensorName);
        return true;
    }

    void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Attendance App");
        alertDialog.setMessage(message);
        // A null listener means the button just dismisses the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * Connects and confirms with a toast, without changing the current screen.
     */
    public void justConnect() {
        if (connect()) {
            Toast.makeText(this, "Biometric Successfully Connected", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void connectDevice() {
        if (connect()) {
            // The fragment is added to the back stack, so Back returns to the screen that asked
            // for the connection.
            Fragment fragment = sessionManager.isLogin() ? new AttendanceFragment() : new LoginFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.parent, fragment, fragment.getClass().getName());
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }
}
