/*
 * Runs the start-up path of the attendance app. It prepares the toolbar and session, asks for fine
 * location permission when the SDK level is above 21, then shows a connect dialog whose button
 * enumerates USB fingerprint sensors and opens the first one. After a successful open, the sensor
 * name, FVP flag, device and capture settings are written into the objects shared through
 * ProcessInfo, MorphoInfo and CaptureInfo, and FormActivity is started. The static morphoDevice is
 * the one handle all these steps share. onResume and onDestroy also work on it and on ProcessInfo,
 * and onDestroy clears that shared state.
 */
package com.talrotor.AttendanceApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.ErrorCodes;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.TemplateType;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.Utility.ToolbarAndDrawer;
import com.talrotor.AttendanceApp.info.CaptureInfo;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * Implements Observer, but its update does nothing. As a View.OnClickListener it is registered
 * only on the help icon, and its onClick is empty too.
 */
public class MainActivity2 extends Activity implements View.OnClickListener,ToolbarAndDrawer,Observer {
    /**
     * Static, so every instance of this activity shares one handle. deviceHandling and the test
     * button's click each replace it with a new MorphoDevice.
     */
    static MorphoDevice morphoDevice=new MorphoDevice();
    LinearLayout linearLayout;
    Button testButton;
    /**
     * Request code that onRequestPermissionsResult matches to pick out this location request.
     */
    final int MY_PERMISSIONS_ACCESS_FINE_LOCATION=7;
    SessionManager sessionManager;
    /**
     * Holds the connect dialog so the dialog's own Connect button can dismiss it; assigned in
     * connectDialog.
     */
    AlertDialog alertDialog;
    TextView deny;
    /**
     * Public and static, so it is reachable without an instance. Each onCreate replaces it with a
     * new empty list.
     */
    public static ArrayList<Float> distanceList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linearLayout=(LinearLayout) findViewById(R.id.parent);
        testButton=(Button) findViewById(R.id.temp);
         testButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Skips the USB enumerate and open path. A fresh handle replaces the shared one,
                 // capture settings and the ISO FMR template type are stored, and ProcessActivity
                 // starts directly.
                 morphoDevice=new MorphoDevice();

                 // CaptureActivity is created with new only to call retrieveSettings; it is never
                 // started as an activity here.
                 CaptureActivity l_capture_activity = new CaptureActivity();
                 MorphoInfo l_morpho_info = l_capture_activity.retrieveSettings();
                 ProcessInfo.getInstance().setMorphoInfo(l_morpho_info);
                 // Enum.valueOf resolves the constant by its name at runtime and throws
                 // IllegalArgumentException for a name TemplateType does not have.
                 CaptureInfo.getInstance().setTemplateType(Enum.valueOf(TemplateType.class, "MORPHO_PK_ISO_FMR"));
                 Intent i = new Intent(MainActivity2.this,ProcessActivity.class);
                 startActivity(i);
             }
         });

        deny=(TextView) findViewById(R.id.deny_permission);
        sessionManager=SessionManager.NewInstance(this);
        // Every launch clears the stored location and sets the distance to the fixed value 2987f,
        // so these two values never carry over from an earlier run.
        sessionManager.setCurrentLocation(null);
        sessionManager.setDistance(2987f);

        distanceList=new ArrayList<>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        help=(ImageView)toolbar.findViewById(R.id.help);
        help.setOnClickListener(this);

        toolbarTitle=(TextView)toolbar.findViewById(R.id.tv_NavTitle);
        toolbar.setFitsSystemWindows(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // On levels 22 and above, sensor setup waits for the permission check. On 21 and below it
        // starts at once.
        if(Build.VERSION.SDK_INT>21)
        {
            checkLocationPermissions();
        }
        else
        {
            deviceHandling();
        }



    }


    private Toolbar toolbar;
    ImageView help;
    TextView toolbarTitle;

    /**
     * Does nothing while toolbarTitle is null, that is, before onCreate has looked it up.
     */
    public void setToolbarTitle(String title){
        if (toolbarTitle!=null){
            toolbarTitle.setText(title);
        }
    }
    /**
     * Initialises the USB manager with this activity and a custom action string, then shows the
     * connect dialog. Enumeration happens only when the user taps Connect in that dialog.
     */
    void deviceHandling()
    {
        Toast.makeText(this,"device handling called",Toast.LENGTH_SHORT).show();
        morphoDevice=new MorphoDevice();
        USBManager.getInstance().initialize(this, "com.morpho.attendanceapp.USB_ACTION");
        connectDialog();
    }
    /**
     * When the permission is missing, shows an explaining snackbar and requests it; the answer
     * arrives in onRequestPermissionsResult, which calls deviceHandling on success. When it is
     * already granted, goes straight to deviceHandling.
     */
    void checkLocationPermissions()
    {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(testButton,"You need to grant permission to access location to this app to be able to mark attendance",Snackbar.LENGTH_LONG).show();

    ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);

        } else {
            // Permission has already been granted
            deviceHandling();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionManager=SessionManager.NewInstance(this);

        // Acts only once connection has stored a device in ProcessInfo. It cancels any live
        // acquisition on that stored device, then calls resumeConnection(30, this) on the static
        // handle.
        if (ProcessInfo.getInstance().getMorphoDevice() != null) {
            Toast.makeText(this, "canceeled acquisition", Toast.LENGTH_SHORT).show();
            ProcessInfo.getInstance().getMorphoDevice().cancelLiveAcquisition();
            morphoDevice.resumeConnection(30,this);

        }

    }

    /**
     * Stops LocationService before releasing the sensor, and calls the superclass last.
     */
    protected void onDestroy() {
        stopService(new Intent(this, LocationService.class));
        closeDeviceAndFinishActivity();
        super.onDestroy();
    }
    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        if (requestCode == MY_PERMISSIONS_ACCESS_FINE_LOCATION) {
            // Only a result array of exactly one PERMISSION_GRANTED entry counts. An empty array
            // or a denial shows the nolocation message and the deny label, and the sensor is never
            // set up.
            if (grantResults.length==1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ) {
                Toast.makeText(this, "Read Contacts permission granted", Toast.LENGTH_SHORT).show();
                deviceHandling();
            } else {

                Toast.makeText(this, getResources().getString(R.string.nolocation), Toast.LENGTH_SHORT).show();
                deny.setVisibility(View.VISIBLE);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Name of the sensor that enumerate picks and connection opens; empty until enumerate finds a
     * device.
     */
    private String sensorName="";
    /**
     * A nonzero return from the count call shows the SDK error text in a dialog whose Ok only
     * closes it. Zero devices shows a restart hint. Otherwise the name at index 0 is stored and
     * connection runs. For example, with two sensors attached, only the first is used.
     */
    @SuppressLint("UseValueOf")
    public void enumerate()
    {
        int ret;
        Integer nbUsbDevice = new Integer(0);

        // call method to get number of connected devices
        ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);

        if (ret != 0)
        {
            // create an alert dialog with the error description
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle("Attendance App");

            // ErrorCodes.getError combines the return code with the device's internal error to
            // build the shown message.
            String message = ErrorCodes.getError(ret, morphoDevice.getInternalError());
            alertDialog.setMessage(message);

            // Not cancelable, so the user has to press Ok. That closes the dialog, and the
            // activity stays open.
            alertDialog.setCancelable(false);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // none
                        }
                    });

            alertDialog.show();
        }
        else
        {
            if (nbUsbDevice > 0)
            {
                // get connected device name
                sensorName = morphoDevice.getUsbDeviceName(0);

                connection();

            }
            else
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

                alertDialog.setTitle("Attendance App");

                alertDialog.setMessage("The device is not detected, or you have not asked USB permissions, restart the app'");

                alertDialog.setCancelable(false);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // none
                            }
                        });
                alertDialog.show();
            }
        }
    }

    /**
     * Opens the sensor named by sensorName, records its name and FVP status, then closes it and
     * resumes the connection. On full success it stores the device and capture settings and starts
     * FormActivity. If the open fails, the error is shown and Ok finishes the activity.
     */
    @SuppressLint("UseValueOf")
    public void connection()
    {
        int ret;

        ret = morphoDevice.openUsbDevice(sensorName, 0);
        if (ret != 0)
        {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle("Attendance App");
            String message = ErrorCodes.getError (ret, morphoDevice.getInternalError ());
            alertDialog.setMessage(message);

            alertDialog.setCancelable(false);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Unlike the enumerate dialogs, Ok here also finishes the activity.
                            finish();
                        }
                    });

            alertDialog.show();
        }
        else
        {
            // store the connected sensor name

            ProcessInfo.getInstance().setMSOSerialNumber(sensorName);

            // check if the device is a Fingervp
            String l_s_desc = morphoDevice.getProductDescriptor ();

            StringTokenizer st = new StringTokenizer(l_s_desc, "\n");  // each descriptor line ends with '\n'

            if (st.hasMoreTokens()) {
                // first line: model (commercial name)
                String l_s_current = st.nextToken();
                // Only the first descriptor line is checked. For example, a first line of "XYZ
                // FVP" contains "FVP" and sets the flag. The flag is static and is never set back
                // to false here, so it stays true for the rest of the process.
                if (l_s_current.contains("FINGER VP") || l_s_current.contains("FVP")) {
                    MorphoInfo.m_b_fvp = true;
                }
            }

            // The base status is set before the close and reopen below, so it stays true even if
            // the later reopen or database load finishes the activity.
            ProcessInfo.getInstance().setBaseStatusOk(true);
            // The freshly opened device is closed and resumeConnection(30, this) is called at
            // once; the block below may then open it again.
            morphoDevice.closeDevice();
            morphoDevice.resumeConnection(30,this);




            // Runs only when ProcessInfo held no device yet. The sensor is opened again and
            // database 0 is loaded; if either step fails, the activity finishes without storing the
            // device or going on to the form.
            if (ProcessInfo.getInstance().getMorphoDevice() == null) {
                // Reads back the name stored just above. This local hides the sensorName field,
                // though both hold the same value here.
                String sensorName = ProcessInfo.getInstance().getMSOSerialNumber();

                final int l_i_open = morphoDevice.openUsbDevice(sensorName, 0);

                if (l_i_open == 0) {
                    // Database 0 is loaded into MorphoSample.morphoDatabase; a nonzero return ends
                    // the activity.
                    if (morphoDevice.getDatabase(0, MorphoSample.morphoDatabase) != 0) {
                        finish();
                        return;
                    }
                } else {
                    finish();
                    return;
                }
            }

            // Reached either when ProcessInfo already held a device, or after a successful reopen
            // and database load. In both cases the shared static handle becomes the session
            // device.
            ProcessInfo.getInstance().setMorphoDevice(morphoDevice);
            Toast.makeText(this,"Biometric Successfully Connected",Toast.LENGTH_LONG).show();
            // Stores the same capture settings and template type as the test button path before
            // FormActivity starts.
            CaptureActivity l_capture_activity = new CaptureActivity();
            MorphoInfo l_morpho_info = l_capture_activity.retrieveSettings();
            ProcessInfo.getInstance().setMorphoInfo(l_morpho_info);

            CaptureInfo.getInstance().setTemplateType(Enum.valueOf(TemplateType.class, "MORPHO_PK_ISO_FMR"));

                Intent i = new Intent(this,FormActivity.class);
                startActivity(i);

        }

    }


    /**
     * Closes the sensor and resets the ProcessInfo device, database and selected index. It does
     * not call finish itself.
     */
    public void closeDeviceAndFinishActivity()
    {
        try {
            morphoDevice.closeDevice();
        }catch (Exception e){
            // A failure while closing is only logged, so the reset in finally still runs.
            Log.e("ERROR",e.toString());
        }finally {
            // reset the session state
            ProcessInfo.getInstance().setMorphoDevice(null);
            ProcessInfo.getInstance().setMorphoDatabase(null);
            ProcessInfo.getInstance().setDatabaseSelectedIndex(-1);
        }


    }


    /**
     * Builds a non-cancelable dialog from fragment_connectdialog. Its Connect button dismisses the
     * dialog and runs enumerate, which is the only way forward from here.
     */
    void connectDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View content = inflater.inflate(R.layout.fragment_connectdialog,null);
        dialog.setView(content);
        Button connect=(Button) content.findViewById(R.id.connect);

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the alertDialog field, which is assigned below before show,
                // so it is set by the time a click can happen.
                alertDialog.dismiss();
                enumerate();
            }
        });
        this.alertDialog = dialog.create();

        this.alertDialog.setCancelable(false);
        // The window size is set after create, at 600 by 400 pixels.
        this.alertDialog.getWindow ().setLayout (600, 400);
        // A transparent window background means only the inflated layout's own drawing is visible.
        this.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.alertDialog.show();
    }
}
