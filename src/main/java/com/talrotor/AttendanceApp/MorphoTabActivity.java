/*
 * Shared base activity that turns numeric device error codes into readable alert dialogs and sends
 * fingerprint, attendance or leave data to server URLs held in string resources. The alert
 * overloads build the message text through convertToInternationalMessage and then either close the
 * dialog or finish the activity. alertVerification and the data-carrying alert overload lead on to
 * markAttendanceSuccess or saveFingerPrintOnServer. Those two methods post through the one shared
 * client, unwrap the reply from its surrounding tags, set static flags read by other fragments and
 * then finish the activity.
 */
package com.talrotor.AttendanceApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrotor.AttendanceApp.info.MorphoInfo;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class MorphoTabActivity extends Activity {

	/**
	 * Shared by both upload methods; its posts run asynchronously, and their callbacks dismiss
	 * dialogs and call finish() on this activity after the calling method has already returned.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	public MorphoInfo retrieveSettings() {

		return null;
	}


	/**
	 * Plain dialog whose OK button only closes it; unlike the coded overloads it never finishes
	 * the activity.
	 */
	protected void alert(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(MorphoTabActivity.this).create();

		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * With codeError 0 the text is just message; otherwise the text is the OP_FAILED string, a
	 * newline, the translated code, then the message on its own line if it is non-empty. For
	 * example, -8 with "" gives OP_FAILED + "\n" + the NO_HIT string. message must not be null,
	 * because equalsIgnoreCase is called on it.
	 */
	protected void alert(int codeError, int internalError, String title, String message) {

		AlertDialog alertDialog = new AlertDialog.Builder(MorphoTabActivity.this).create();

		alertDialog.setTitle(title);

		String errorInternationalization = "";
		if (codeError == 0)
			errorInternationalization = "";
		else {
			errorInternationalization = convertToInternationalMessage(codeError, internalError);
			errorInternationalization = getString(R.string.OP_FAILED) + "\n" + errorInternationalization;
		}

		String errorMsg = errorInternationalization + (message.equalsIgnoreCase("") ? "" : "\n" + message);
		alertDialog.setMessage(errorMsg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {


			public void onClick(DialogInterface dialog, int which) {
				// Only titles "capture" or "verify", in any letter case, end the activity when OK
				// is tapped; other titles just close the dialog.
				if (title.equalsIgnoreCase("capture") || title.equalsIgnoreCase("verify")) {
					finish();
				}
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * On success (codeError 0) no dialog is shown: the one built above is dropped and the save
	 * starts at once. On failure the error text is built as in alert, but the OK handler also
	 * clears the shortcut fragment's marked flag before finishing.
	 */
	protected void alertVerification(int codeError, int internalError, String title, String message,final String id, final String senderId,final String fromDate, final String toDate,final String leave) {

		AlertDialog alertDialog = new AlertDialog.Builder(MorphoTabActivity.this).create();

		alertDialog.setTitle(title);
		if (codeError==0){
			markAttendanceSuccess( id,  senderId, fromDate,  toDate,leave);
		}else {
			String errorInternationalization = convertToInternationalMessage(codeError, internalError);
			String errorMsg = getString(R.string.OP_FAILED) + "\n" + errorInternationalization;
			errorMsg = errorMsg + (message.equalsIgnoreCase("") ? "" : "\n" + message);
			alertDialog.setMessage(errorMsg);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (title.equalsIgnoreCase("capture") || title.equalsIgnoreCase("verify")) {
						// Cleared before finish() so that the shortcut fragment reads this failed
						// verification as unmarked.
						MarkAttendanceShortcutFragment.marked=false;
						finish();
					}
				}
			});

			// Showing Alert Message
			alertDialog.show();
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, builds one tilde-separated parameter, Base64-encodes
	 * it and posts it; every outcome dismisses the dialog and finishes the activity.
	 */
	void markAttendanceSuccess(String id, String senderId, String fromDate, String toDate, String leave) {
		final ProgressDialog pDialog=new ProgressDialog(this);
		pDialog.setTitle("Attendance App");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setMessage("Saving on Server");
		pDialog.show();

		String url=getString(R.string.urlSaveAttendanceOnServer);
		RequestParams params=new RequestParams();
		String parameter;
		// A null id selects the attendance URL with fixed filler fields. Otherwise the leave URL
		// gets, for example, id "E1" and leave "CL" as "E1~CL~CL~" + fromDate + "~" + toDate + "~"
		// + senderId; leave is sent twice.
		if (id==null){
			parameter=senderId+"~1~1~01-jan-1900~01-jan-1900~0";
		}else{
			parameter=id+"~"+leave+"~"+leave+"~"+fromDate+"~"+toDate+"~"+senderId;
			url=getString(R.string.urlSubmitLeave);
		}

		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached in
			// practice; if it were, the post would go out with no parameter.
			byte[] data=parameter.getBytes("UTF-8");
			// DEFAULT breaks lines every 76 characters and ends with a newline, unlike the NO_WRAP
			// encoding used for fingerprints.
			String base64= Base64.encodeToString(data, Base64.DEFAULT);
			params.put("parameter",base64);
			Log.i("Base 64 ",base64);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(url,params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(MorphoTabActivity.this,"Error",Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try{
					pDialog.dismiss();
					// The reply is cut from just after its first '>' to its last '<', and then
					// past the next '>'. For example, "<?xml?><string x='y'>Saved</string>" gives
					// "<string x='y'>Saved" and then "Saved".
					int p1=responseString.indexOf(">");
					int p2=responseString.lastIndexOf("<");
					// If the reply has no '<', p2 is -1 and substring throws; the catch below
					// shows the exception text and still finishes.
					String r=responseString.substring(p1+1,p2);
					r=r.substring(r.indexOf(">") + 1, r.length());

					Toast.makeText(MorphoTabActivity.this,r,Toast.LENGTH_LONG).show();
					// Static flags read by the shortcut fragment and the other lists after this
					// activity finishes.
					MarkAttendanceShortcutFragment.marked=true;
					MarkAttendanceFragment.marked=true;
					finish();
				}catch (Exception e){
					Toast.makeText(MorphoTabActivity.this,""+e.toString(),Toast.LENGTH_LONG).show();
					pDialog.dismiss();
					finish();
				}
			}
		});

	}

	@SuppressLint("DefaultLocale")
	public String convertToInternationalMessage(int iCodeError, int iInternalError) {
		String errorMsg;

		switch (iCodeError) {
			case 0:
				errorMsg = getString(R.string.MORPHO_OK);
				break;
			case -1:
				errorMsg = getString(R.string.MORPHOERR_INTERNAL);
				break;
			case -2:
				errorMsg = getString(R.string.MORPHOERR_PROTOCOLE);
				break;
			case -3:
				errorMsg = getString(R.string.MORPHOERR_CONNECT);
				break;
			case -4:
				errorMsg = getString(R.string.MORPHOERR_CLOSE_COM);
				break;
			case -5:
				errorMsg = getString(R.string.MORPHOERR_BADPARAMETER);
				break;
			case -6:
				errorMsg = getString(R.string.MORPHOERR_MEMORY_PC);
				break;
			case -7:
				errorMsg = getString(R.string.MORPHOERR_MEMORY_DEVICE);
				break;
			case -8:
				errorMsg = getString(R.string.MORPHOERR_NO_HIT);
				break;
			case -9:
				errorMsg = getString(R.string.MORPHOERR_STATUS);
				break;
			case -10:
				errorMsg = getString(R.string.MORPHOERR_DB_FULL);
				break;
			case -11:
				errorMsg = getString(R.string.MORPHOERR_DB_EMPTY);
				break;
			case -12:
				errorMsg = getString(R.string.MORPHOERR_ALREADY_ENROLLED);
				break;
			case -13:
				errorMsg = getString(R.string.MORPHOERR_BASE_NOT_FOUND);
				break;
			case -14:
				errorMsg = getString(R.string.MORPHOERR_BASE_ALREADY_EXISTS);
				break;
			case -15:
				errorMsg = getString(R.string.MORPHOERR_NO_ASSOCIATED_DB);
				break;
			case -16:
				errorMsg = getString(R.string.MORPHOERR_NO_ASSOCIATED_DEVICE);
				break;
			case -17:
				errorMsg = getString(R.string.MORPHOERR_INVALID_TEMPLATE);
				break;
			case -18:
				errorMsg = getString(R.string.MORPHOERR_NOT_IMPLEMENTED);
				break;
			case -19:
				errorMsg = getString(R.string.MORPHOERR_TIMEOUT);
				break;
			case -20:
				errorMsg = getString(R.string.MORPHOERR_NO_REGISTERED_TEMPLATE);
				break;
			case -21:
				errorMsg = getString(R.string.MORPHOERR_FIELD_NOT_FOUND);
				break;
			case -22:
				errorMsg = getString(R.string.MORPHOERR_CORRUPTED_CLASS);
				break;
			case -23:
				errorMsg = getString(R.string.MORPHOERR_TO_MANY_TEMPLATE);
				break;
			case -24:
				errorMsg = getString(R.string.MORPHOERR_TO_MANY_FIELD);
				break;
			case -25:
				errorMsg = getString(R.string.MORPHOERR_MIXED_TEMPLATE);
				break;
			case -26:
				errorMsg = getString(R.string.MORPHOERR_CMDE_ABORTED);
				break;
			case -27:
				errorMsg = getString(R.string.MORPHOERR_INVALID_PK_FORMAT);
				break;
			case -28:
				errorMsg = getString(R.string.MORPHOERR_SAME_FINGER);
				break;
			case -29:
				errorMsg = getString(R.string.MORPHOERR_OUT_OF_FIELD);
				break;
			case -30:
				errorMsg = getString(R.string.MORPHOERR_INVALID_USER_ID);
				break;
			case -31:
				errorMsg = getString(R.string.MORPHOERR_INVALID_USER_DATA);
				break;
			case -32:
				errorMsg = getString(R.string.MORPHOERR_FIELD_INVALID);
				break;
			case -33:
				errorMsg = getString(R.string.MORPHOERR_USER_NOT_FOUND);
				break;
			case -34:
				errorMsg = getString(R.string.MORPHOERR_COM_NOT_OPEN);
				break;
			case -35:
				errorMsg = getString(R.string.MORPHOERR_ELT_ALREADY_PRESENT);
				break;
			case -36:
				errorMsg = getString(R.string.MORPHOERR_NOCALLTO_DBQUERRYFIRST);
				break;
			case -37:
				errorMsg = getString(R.string.MORPHOERR_USER);
				break;
			case -38:
				errorMsg = getString(R.string.MORPHOERR_BAD_COMPRESSION);
				break;
			case -39:
				errorMsg = getString(R.string.MORPHOERR_SECU);
				break;
			case -40:
				errorMsg = getString(R.string.MORPHOERR_CERTIF_UNKNOW);
				break;
			case -41:
				errorMsg = getString(R.string.MORPHOERR_INVALID_CLASS);
				break;
			case -42:
				errorMsg = getString(R.string.MORPHOERR_USB_DEVICE_NAME_UNKNOWN);
				break;
			case -43:
				errorMsg = getString(R.string.MORPHOERR_CERTIF_INVALID);
				break;
			case -44:
				errorMsg = getString(R.string.MORPHOERR_SIGNER_ID);
				break;
			case -45:
				errorMsg = getString(R.string.MORPHOERR_SIGNER_ID_INVALID);
				break;
			case -46:
				errorMsg = getString(R.string.MORPHOERR_FFD);
				break;
			case -47:
				errorMsg = getString(R.string.MORPHOERR_MOIST_FINGER);
				break;
			case -48:
				errorMsg = getString(R.string.MORPHOERR_NO_SERVER);
				break;
			case -49:
				errorMsg = getString(R.string.MORPHOERR_OTP_NOT_INITIALIZED);
				break;
			case -50:
				errorMsg = getString(R.string.MORPHOERR_OTP_PIN_NEEDED);
				break;
			case -51:
				errorMsg = getString(R.string.MORPHOERR_OTP_REENROLL_NOT_ALLOWED);
				break;
			case -52:
				errorMsg = getString(R.string.MORPHOERR_OTP_ENROLL_FAILED);
				break;
			case -53:
				errorMsg = getString(R.string.MORPHOERR_OTP_IDENT_FAILED);
				break;
			case -54:
				errorMsg = getString(R.string.MORPHOERR_NO_MORE_OTP);
				break;
			case -55:
				errorMsg = getString(R.string.MORPHOERR_OTP_NO_HIT);
				break;
			case -56:
				errorMsg = getString(R.string.MORPHOERR_OTP_ENROLL_NEEDED);
				break;
			case -57:
				errorMsg = getString(R.string.MORPHOERR_DEVICE_LOCKED);
				break;
			case -58:
				errorMsg = getString(R.string.MORPHOERR_DEVICE_NOT_LOCK);
				break;
			case -59:
				errorMsg = getString(R.string.MORPHOERR_OTP_LOCK_GEN_OTP);
				break;
			case -60:
				errorMsg = getString(R.string.MORPHOERR_OTP_LOCK_SET_PARAM);
				break;
			case -61:
				errorMsg = getString(R.string.MORPHOERR_OTP_LOCK_ENROLL);
				break;
			case -62:
				errorMsg = getString(R.string.MORPHOERR_FVP_MINUTIAE_SECURITY_MISMATCH);
				break;
			case -63:
				errorMsg = getString(R.string.MORPHOERR_FVP_FINGER_MISPLACED_OR_WITHDRAWN);
				break;
			case -64:
				errorMsg = getString(R.string.MORPHOERR_LICENSE_MISSING);
				break;
			case -99:
				errorMsg = getString(R.string.MORPHOERR_CANT_GRAN_PERMISSION_USB);
				break;
			default:
				errorMsg = String.format("Unknown error %d, Internal Error = %d", iCodeError, iInternalError);
				break;
		}
		return errorMsg;
	}

	/**
	 * Same message building and OK behaviour as the four-argument alert, with an optional
	 * fingerprint upload after the dialog is shown.
	 */
	protected void alert(int codeError, int internalError, String title, String message, final byte[] data,final String id) {
		AlertDialog alertDialog = new AlertDialog.Builder(MorphoTabActivity.this).create();
		alertDialog.setTitle(title);
		String errorInternationalization = "";
		if (codeError == 0)
			errorInternationalization = "";
		else {
			errorInternationalization = convertToInternationalMessage(codeError, internalError);
			errorInternationalization = getString(R.string.OP_FAILED) + "\n" + errorInternationalization;
		}

		String errorMsg = errorInternationalization + (message.equalsIgnoreCase("") ? "" : "\n" + message);
		alertDialog.setMessage(errorMsg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (title.equalsIgnoreCase("capture") || title.equalsIgnoreCase("verify")) {
					finish();
				}
			}
		});
		alertDialog.show();

		// The upload starts right after the dialog appears, without waiting for OK and whatever
		// codeError is, whenever data is non-null.
		if (data!=null){

			saveFingerPrintOnServer(data,id);

		}
	}

	/**
	 * Posts "id~base64" to the fingerprint URL under a non-cancelable progress dialog and finishes
	 * the activity once a reply or failure arrives.
	 */
	private void saveFingerPrintOnServer(byte[] data,String id) {
		Toast.makeText(this,"saving started",Toast.LENGTH_SHORT).show();
		final ProgressDialog pDialog=new ProgressDialog(this);
		pDialog.setTitle("Attendance App");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setMessage("Saving FingerPrint");
		pDialog.show();
		// NO_WRAP keeps the encoded template on one line; id is prepended as plain text, so the
		// server splits on the first '~'.
		String fingerPrint= Base64.encodeToString(data,Base64.NO_WRAP);

		fingerPrint=id+"~"+fingerPrint;
		RequestParams params=new RequestParams();
		params.put("parameter",fingerPrint);

		String url=getString(R.string.urlRegisterFingerPrint);
		client.post(url,params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(MorphoTabActivity.this,"Error",Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try{
					pDialog.dismiss();
					int p1=responseString.indexOf(">");
					int p2=responseString.lastIndexOf("<");
					String r=responseString.substring(p1+1,p2);
					 r=r.substring(r.indexOf(">") + 1, r.length());
					// Set as soon as parsing succeeds, so both the "1" reply and any other reply
					// mark the scan as done; a network failure or a parse exception leaves the
					// flag unset.
					ScanFingerFragment.scanned=true;
					// Only the exact text "1" (letter case aside) counts as success.
					if (r.equalsIgnoreCase("1")){
						Toast.makeText(MorphoTabActivity.this,"Scanned Successfully",Toast.LENGTH_LONG).show();

					}else {
						Toast.makeText(MorphoTabActivity.this,"Server Failure",Toast.LENGTH_LONG).show();
					}
					finish();
				}catch (Exception e){
					Toast.makeText(MorphoTabActivity.this,""+e.toString(),Toast.LENGTH_LONG).show();
					pDialog.dismiss();
					finish();
				}
			}
		});
	}

}
