/*
 * Shows a start point, one or two end points and a name, all set through setters before display.
 * The dialog closes itself five seconds after its view is made, unless the back button closes it
 * sooner. A Handler posts the timed close, and onDismiss removes that pending close so it doesn't
 * run after the dialog is gone.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obnolix.royal_taxi.driver.R;

public class NotificationDialogFragment extends android.app.DialogFragment {

	private Button backbtn;
	private TextView startpointView;
	private TextView endpointView;
	private TextView secondEndPointView;
	private TextView nameView;

	private String startpoint;
	private String endpoint;
	private String secondEndPoint;
	private String name;


	/**
	 * Created along with the fragment, so it posts to the thread that built the fragment.
	 */
	private final Handler handler = new Handler();
	// dismisses the dialog automatically once the delay has passed
	private final Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Checks isShowing so that a dialog which is no longer showing is not dismissed again.
			if( NotificationDialogFragment.this.getDialog().isShowing())
				NotificationDialogFragment.this.getDialog().dismiss();
		}
	};

	static NotificationDialogFragment newInstance()
	{
		return new NotificationDialogFragment();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog);
		// Recreated through the empty constructor, it has none of the points to show, so it closes.
		if(savedInstanceState != null)
			dismiss();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View view = inflater.inflate(R.layout.notification_dialog_fragment, container);

		backbtn = (Button) view.findViewById(R.id.backBtn);
		startpointView = (TextView)view.findViewById(R.id.startPoint);
		endpointView = (TextView)view.findViewById(R.id.endPoint);
		secondEndPointView = (TextView)view.findViewById(R.id.endPoint2);
		nameView = (TextView)view.findViewById(R.id.name);

		// Schedules the automatic close 5000 ms, or five seconds, after the view is created.
		handler.postDelayed(runnable, 5000);

		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				getDialog().dismiss();
			}
		});

		startpointView.setText(startpoint);
		endpointView.setText(endpoint);

		// secondEndPoint has to be a non-null string; an empty one hides the second end point view
		// instead of showing a blank line.
		if(secondEndPoint.equals(""))
			secondEndPointView.setVisibility(View.GONE);
		else
			secondEndPointView.setText(secondEndPoint);

		nameView.setText(name);
		return view;

	}
	

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Cancels the pending timed close however the dialog ends, so the runnable doesn't reach
		// for a dialog that is gone.
		handler.removeCallbacks(runnable);
		super.onDismiss(dialog);
	}

	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * Each value is read once in onCreateView, so setting it after the view exists doesn't change
	 * the text shown.
	 */
	public void setEndpoint(final String endpoint) {
		this.endpoint = endpoint;
	}



	public String getSecondEndPoint() {
		return secondEndPoint;
	}

	public void setSecondEndPoint(final String secondEndPoint) {
		this.secondEndPoint = secondEndPoint;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getStartpoint() {
		return startpoint;
	}

	public void setStartpoint(final String startpoint) {
		this.startpoint = startpoint;
	}
}
