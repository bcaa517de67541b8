/*
 * Gathers application-wide static helpers: web-service endpoint URLs, a network connectivity
 * check, and a modal alert that also leaves the current screen. The URLs are plain strings with no
 * behaviour attached. isOnline and showDialog each need a Context from the caller and keep no
 * state between calls.
 */
package com.talrotor.AttendanceApp.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.talrotor.AttendanceApp.R;

public class Constants {
    static ProgressDialog progressDialog;

    /**
     * Each endpoint is a full absolute URL. These static fields are not final, so any code can
     * reassign one and every later reader will see the new value.
     */
    public static String urlLogin = "https://attendance-portal.example/webservice/staff-attendance.asmx/OfficeLogin";
    public static String urlRegisterLocation = "https://attendance-portal.example/webservice/staff-attendance-device.asmx/SaveLatLong";
    public static String urlGetEmployeesToScan = "https://attendance-portal.example/webservice/staff-attendance.asmx/Get_StaffAttendabceDetails";
    public static String urlGetEmployeesToMark = "https://attendance-portal.example/webservice/staff-attendance.asmx/GetATT_FacultyInfo";
    public static String urlRegisterFingerPrint = "https://attendance-portal.example/webservice/staff-attendance.asmx/SaveUpdateFingerPrint";
    public static String urlSaveAttendanceOnServer = "https://attendance-portal.example/webservice/staff-attendance.asmx/ATT_MarksAttendance";
    public static String urlFindEmployeeById = "https://attendance-portal.example/webservice/staff-attendance-device.asmx/GetFcaultyInfoCode";
    public static String urlSubmitLeave = "https://attendance-portal.example/webservice/staff-attendance.asmx/ATT_SaveUpdateAttendanceLeave";
    public static String urlGetLeaves = "https://attendance-portal.example/webservice/staff-attendance.asmx/LeaveMaster";
    public static String urlGetMonthlyReport = "https://attendance-portal.example/webservice/staff-attendance.asmx/ATT_GetAttendanceByUserwise";
    public static String urlGetDeviceSerial = "https://attendance-portal.example/webservice/staff-attendance.asmx/Get_DeiceCode";
    public static String urlGetGraphData = "https://attendance-portal.example/webservice/staff-attendance.asmx/GetAttendanceGraphReport";
    public static String urlCheckVersion = "https://attendance-portal.example/Webservice/StaffWebservice.asmx/MobileVersion";

    /**
     * Returns true as soon as any network the system reports is CONNECTED. Returns false when the
     * connectivity service is unavailable, when no network list comes back, or when every network
     * is in some other state.
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager)
                c.getSystemService(c.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static void showDialog(final Context context, String title, String message, String btnName) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Because the dialog is not cancelable, back presses and outside touches are ignored, so
        // the positive button is the only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, btnName, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // style button
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The button only exists once the dialog is shown, so its colour has to be applied
                // in the show listener rather than right after setButton.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(context.getResources().getColor(R.color.card_shadow));
            }
        });
        alertDialog.show();
    }


}
