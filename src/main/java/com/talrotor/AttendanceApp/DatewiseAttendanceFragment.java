/*
 * Lists the employees whose attendance is scanned for a chosen date, and lets the user start a
 * fingerprint check for one of them. Choosing a date sets the date text, and the text's watcher
 * calls getEmployees. That call sends the date to the server, strips markup around the JSON reply,
 * and rebuilds both the list and its adapter. A tap on a row is refused unless the session
 * distance allows it; otherwise the row's fingerprint is decoded and passed to ProcessActivity.
 * The host must be MainActivity, because onAttach casts it.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.victor.loading.rotate.RotateLoading;
import com.talrotor.AttendanceApp.Utility.Constants;
import com.talrotor.AttendanceApp.Utility.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class DatewiseAttendanceFragment extends Fragment implements Observer, AdapterView.OnItemClickListener,
		DatePickerDialog.OnDateSetListener{

	View mView;

	/**
	 * Each successful fetch replaces this list instead of clearing it. onItemClick indexes it by
	 * row position, and the positions match because the adapter is built from this same list.
	 */
	ArrayList<EmployeForAttendance> employeForAttendanceArrayList = new ArrayList<>();
	ListView employees;
	MarkAttendanceAdapter markAttendanceAdapter;
	RotateLoading rotateLoading;
	TextView err;
	String userCode;
	SessionManager sessionManager;
	TextView fromDate;

	/**
	 * Every fetch shares this one client, so onStop can cancel all of them with a single call.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Built in onViewCreated and dismissed in onPause.
	 */
	ProgressDialog pDialog;
	MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sessionManager = SessionManager.NewInstance(activity);
		userCode = sessionManager.pref.getString("usercode", "");
		activity.setTitle("Mark Attendance");
		// The cast throws ClassCastException if the host is any other activity.
		mainActivity=(MainActivity)getActivity();

		if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
			((AppCompatActivity)getActivity()).getSupportActionBar().show();
			mainActivity.setToolbarTitle("Mark Attendance");
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (Constants.isOnline(getActivity())) {
			// A fetch happens here only when the static MarkAttendanceFragment.marked flag is set.
			// The flag is cleared first, so later resumes do not fetch again until it is set anew.
			if (MarkAttendanceFragment.marked) {
				MarkAttendanceFragment.marked = false;
				getEmployees();
			}
		} else {
			Snackbar.make(getView(), "Internet Disconnected", Snackbar.LENGTH_LONG).show();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_dailyreport, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21)
			pDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
		else
			pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setTitle("Attendance App");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
		err=(TextView)view.findViewById(R.id.err);
		employees = (ListView) view.findViewById(R.id.employeeList);
		employees.setTextFilterEnabled(true);
		employees.setOnItemClickListener(this);

		fromDate = (TextView) view.findViewById(R.id.date_from);
		fromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today's date, not the date currently shown, and this
				// fragment receives the result in onDateSet.
				new DatePickerDialog(getActivity(), DatewiseAttendanceFragment.this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		fromDate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Runs on every text change, so each date set by onDateSet starts a fetch.
				getEmployees();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Sends the trimmed date text as the single query value "parameter" to the urlFindEmployeeById
	 * endpoint; an empty text is still sent. Both callbacks run later, after the request finishes.
	 */
	void getEmployees() {

		hideKeyboard();
		rotateLoading.start();


			RequestParams params = new RequestParams();
			params.put("parameter", fromDate.getText().toString().trim());

			String url = getString(R.string.urlFindEmployeeById);

			client.get(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

					// This check makes a reply that arrives after the fragment has left its
					// activity do nothing.
					if (getActivity() != null && isAdded()) {
						rotateLoading.stop();
						if (getView() != null)
							Snackbar.make(getView(), "Error!", Snackbar.LENGTH_LONG).show();
						else
							Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {

					// b only carries the scan state of the current row into the constructor below.
					boolean b = false;

					try {
						rotateLoading.stop();

						// The JSON payload is wrapped in markup; strip the outer tags
						int start = responseString.indexOf(">");
						int end = responseString.lastIndexOf("<");

						// Worked example: for the reply "<a>[...]</a>", start is 2 and end is the
						// index of "</a>", so r becomes "[...]". A reply with no '<' makes end -1,
						// so substring throws and control goes to the catch block.
						String r = responseString.substring(start + 1, end);
						// Drops everything up to and including a further '>'. When no '>' remains,
						// indexOf returns -1, the start index becomes 0, and the whole string is
						// kept.
						r = r.substring(r.indexOf(">") + 1, r.length());

						JSONArray jsonArray = new JSONArray(r);
						employeForAttendanceArrayList = new ArrayList<>();
						employees.setVisibility(View.VISIBLE);
						err.setVisibility(View.GONE);

						for (int i = 0; i < jsonArray.length(); i++) {

							// Any Isscan value other than "0", ignoring case, counts as scanned.
							// Only scanned rows are kept, so every entry in the list has isScanned
							// true.
							if (jsonArray.getJSONObject(i).getString("Isscan").equalsIgnoreCase("0")){
								b = false;
							}else
								b=true;

							if(b) {

								employeForAttendanceArrayList.add(new EmployeForAttendance(jsonArray.getJSONObject(i).getString("FacultyInfo_Code"),
										jsonArray.getJSONObject(i).getString("Faculty_Name"),
										jsonArray.getJSONObject(i).getString("CurrentDesignation"),
										jsonArray.getJSONObject(i).getString("DOB"), b, jsonArray.getJSONObject(i).getString("InTime"),
										jsonArray.getJSONObject(i).getString("OutTime"), jsonArray.getJSONObject(i).getString("FingerPrint"),
										jsonArray.getJSONObject(i).getString("Father_Name"), jsonArray.getJSONObject(i).getString("AttendanceType"),
										jsonArray.getJSONObject(i).getString("AttendanceTypeForLeave")));
							}
						}

						// Each fetch sets a new adapter instead of notifying the old one.
						markAttendanceAdapter = new MarkAttendanceAdapter(getActivity(), employeForAttendanceArrayList);
						employees.setAdapter(markAttendanceAdapter);
					} catch (Exception e) {

						// A reply without markup, invalid JSON or a missing key hides the list and
						// shows "No Record Exist!". A valid array with no scanned rows shows an
						// empty list instead.
						if (getActivity() != null && isAdded()) {

							employees.setVisibility(View.GONE);
							err.setVisibility(View.VISIBLE);

							if (getView() != null)
								Snackbar.make(getView(), "No Record Exist!", Snackbar.LENGTH_LONG).show();
							else
								Toast.makeText(getActivity(), "No Record Exist!", Toast.LENGTH_LONG).show();
							rotateLoading.stop();
						}
					}
				}

			});

	}

	/**
	 * Exceptions are swallowed, so a null current focus or a detached fragment simply leaves the
	 * keyboard as it is.
	 */
	void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pDialog.dismiss();
	}

	@Override
	public void onStop() {
		// Passing true lets requests that are already running be interrupted, as well as those
		// still queued.
		client.cancelAllRequests(true);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mView = null;
		super.onDestroy();
	}
	/**
	 * Required by Observer; this method handles no updates.
	 */
	@Override
	public void update(Observable o, Object arg) {

	}

	/**
	 * The 2987 marker is checked before the radius test because it is above 200 and would
	 * otherwise show the radius message. Only a distance of 200 or less opens ProcessActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 2987 marks a geofence that has not been resolved yet
		if (sessionManager.getDistance() == 2987.0F)

			Snackbar.make(employees, "Marking geofence. Please wait.....", Snackbar.LENGTH_LONG).show();
		else
		if(sessionManager.getDistance()>200){

			Snackbar.make(employees,"You are outside the permitted radius for marking the attendance.",Snackbar.LENGTH_LONG).show();
		}
		else {

			// The fingerprint is held as Base64 text, and Base64.decode throws
			// IllegalArgumentException on malformed input. The employee code goes in the "name"
			// extra and the decoded bytes in "finger".
			String fingerString = employeForAttendanceArrayList.get(position).getFingerPrint();

			byte[] data = Base64.decode(fingerString, Base64.DEFAULT);

			Intent intent = new Intent(getActivity(), ProcessActivity.class);
			intent.putExtra("name", employeForAttendanceArrayList.get(position).getfCode());

			intent.putExtra("finger", data);

			startActivity(intent);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

		// DatePicker months are zero-based like Calendar.MONTH, so month 0 is set directly and
		// formats as "Jan". The ENGLISH locale keeps month names in English whatever the device
		// language.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		Date temp = calendar.getTime();
		// The text is in dd-MMM-yyyy form, and setting it fires the watcher above.
		fromDate.setText(sdf.format(temp));

	}

}
