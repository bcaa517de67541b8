/*
 * Home screen with buttons to connect the sensor, mark attendance, view attendance and log out.
 * onViewCreated shows the welcome text and the logout button only when the session is logged in.
 * Each click first trims the back stack, then calls into MainActivity, clears the session, or
 * replaces the parent container with the attendance or login screen. onAttach casts the host to
 * MainActivity, so the host must be one.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.talrotor.AttendanceApp.Utility.SessionManager;

public class EntryFragment extends Fragment implements View.OnClickListener {

	View mView;
	ProgressDialog pDialog;
	SessionManager sessionManager;
	MainActivity mainActivity;
	AsyncHttpClient client = new AsyncHttpClient();

	Button markAttendance, viewAttendance, logout, connectDevice;
	TextView userName;

	String userCode, branchCode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sessionManager = SessionManager.NewInstance(activity);
		mainActivity = (MainActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_entry, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((MainActivity) getActivity()).getSupportActionBar().hide();

		markAttendance = (Button) view.findViewById(R.id.mark_attendance);
		markAttendance.setOnClickListener(this);

		viewAttendance = (Button) view.findViewById(R.id.view_attendance);
		viewAttendance.setOnClickListener(this);

		logout = (Button) view.findViewById(R.id.logout);
		logout.setOnClickListener(this);

		connectDevice = (Button) view.findViewById(R.id.connect_device);
		connectDevice.setOnClickListener(this);

		userName = (TextView) view.findViewById(R.id.user_name);

		if (sessionManager.isLogin()) {

			logout.setVisibility(View.VISIBLE);
			userName.setVisibility(View.VISIBLE);

			String string = "Welcome \n" + sessionManager.getName();
			SpannableString styledString = new SpannableString(string);
			// Offset 8 is where "\n" sits after "Welcome ", so the 40-pixel size and the red
			// colour cover the line break and the whole name. An empty name still leaves the spans
			// over the single newline.
			styledString.setSpan(new AbsoluteSizeSpan(40), 8, string.length(), 0);
			styledString.setSpan(new ForegroundColorSpan(Color.RED), 8, string.length(), 0);
			userName.setText(styledString);

		} else {
			logout.setVisibility(View.GONE);
			userName.setVisibility(View.GONE);
		}

		mainActivity.getSupportActionBar().hide();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		// The transaction is begun before the button is known; only the view_attendance case
		// commits it.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		// Pops until one back stack entry remains; with 3 entries the loop runs twice. The count
		// is re-read on each pass but does not drop during the loop, because popBackStack only
		// queues the pop.
		for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
			getActivity().getSupportFragmentManager().popBackStack();
		}

		switch (v.getId()) {

			case R.id.connect_device:
				mainActivity.justConnect();
				break;

			case R.id.mark_attendance:

				mainActivity.connectDevice();
				break;

			case R.id.logout:
				sessionManager.setLogin(false);

				// Logout overwrites the stored details with empty strings and the literal text
				// "null", not Java null.
				sessionManager.setLoginDetails("", "", "", "null", "null", "null", "null");
				userName.setVisibility(View.GONE);
				logout.setVisibility(View.GONE);

				Toast.makeText(mainActivity, "Logged Out", Toast.LENGTH_LONG).show();
				break;

			case R.id.view_attendance:

				Fragment fragment;
				// A logged-out user gets LoginFragment, which receives the same "view" argument.
				if (sessionManager.isLogin())
					fragment = new ViewAttendanceFragment();
				else
					fragment = new LoginFragment();

				Bundle bundle = new Bundle();
				bundle.putString("view", "view");
				fragment.setArguments(bundle);
				// The tag is EntryFragment's name, while the back stack entry is named after the
				// new fragment's class.
				ft.replace(R.id.parent, fragment, EntryFragment.class.getName());
				ft.addToBackStack(fragment.getClass().getName());
				ft.commit();
				break;

		}
	}
}
