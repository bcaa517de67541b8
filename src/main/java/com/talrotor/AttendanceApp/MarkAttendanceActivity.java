/*
 * Looks up a staff record by the typed id. When the record exists, it sends the stored fingerprint
 * bytes and the id to ProcessActivity for file-based verification. DBHelper supplies the row, and
 * VerifyInfo and ProcessInfo carry the verification settings through their shared instances.
 * onResume expects a device to already be stored in ProcessInfo.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.morpho.morphosmart.sdk.MorphoDevice;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;
import com.talrotor.AttendanceApp.info.VerifyInfo;
import com.talrotor.AttendanceApp.info.subtype.AuthenticationMode;

import java.util.Observable;
import java.util.Observer;

public class   MarkAttendanceActivity extends Activity implements Observer {

    EditText id;
    /**
     * Static and shared by all instances. It is created with the class and never assigned here, so
     * it is a different object from the handle MainActivity2 stores in ProcessInfo.
     */
    static   MorphoDevice morphoDevice=new MorphoDevice();
    SessionManager sessionManager;
    /**
     * Fingerprint blob and name from the last row checkUser found. A failed lookup leaves the
     * earlier values in place.
     */
    byte[] bytes;
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        id=(EditText)findViewById(R.id.id);
        sessionManager=SessionManager.NewInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If no device is stored in ProcessInfo, this call throws NullPointerException.
        ProcessInfo.getInstance().getMorphoDevice().cancelLiveAcquisition();
        morphoDevice.resumeConnection(30,this);
    }

    /**
     * Does nothing when checkUser fails. Otherwise it switches to file authentication and passes
     * the id (as "name", the employee code like every other caller) and the stored fingerprint
     * bytes as extras.
     */
    public void verify(View v)
    {

        if(checkUser())
        {
            VerifyInfo.getInstance().setAuthenticationMode(AuthenticationMode.File);

            // VerifyActivity is created with new only for retrieveSettings and is never started.
            VerifyActivity l_verify_activity = new VerifyActivity();

            VerifyInfo.getInstance().setFileName("a.iso-fmr");

            MorphoInfo l_morpho_info = l_verify_activity.retrieveSettings();

            ProcessInfo.getInstance().setMorphoInfo(l_morpho_info);
            Intent i=new Intent(this,ProcessActivity.class);
            i.putExtra("name",id.getText().toString());
            i.putExtra("finger",bytes);
            startActivity(i);
        }
    }



    public void checkDistance()
    {

    }
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Returns true only when the cursor exists and has a first row, whose name and finger columns
     * are loaded; with several matching rows, the first one is used. A missing row shows a toast,
     * a null cursor fails without a message, and the database is closed in every case.
     */
    public boolean checkUser()
    {
        boolean result=true;
        DBHelper mydb = new DBHelper(this);
        Cursor c = mydb.getDataStaff(id.getText().toString());
        if (c != null) {
            if (c.moveToFirst()) {
                name=c.getString(c.getColumnIndex("name"));
                bytes=c.getBlob(c.getColumnIndex("finger"));

            }
            else
            {
                Toast.makeText(this,"User doesnt exist",Toast.LENGTH_LONG).show();
                result=false;
            }
            c.close();
        }
        else
        {
            result=false;
        }
        mydb.close();
        return result;

    }


}
