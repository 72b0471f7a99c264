/*
 * Lets the user pick a phone number from three sources and reports it through the Response set by
 * setResponse: the device call log, a list of numbers used before, or a typed number. onCreateView
 * fills two static parallel lists from the call log and loads the used-number record from the
 * "recordArray" preferences. In that record, entries are joined by commas, and each is a number,
 * optionally followed by a newline and a bracketed name. Picking from the call log, or typing and
 * pressing done, appends to that record; the clean text deletes it. setResponse must be called
 * before any pick, because every path that reports calls response.onFinish.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnolix.royal_taxi.application.connector.Response;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.UtilToolsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhoneDialogFragment extends DialogFragment{
	private Response response;
	private View.OnClickListener listener;
	private Button backbtn, doneBtn;
	private TextView cleanText;
	private EditText phone;
	private ListView callLogList;
	private ListView usedPhoneList;
	/**
	 * Entries of the used-number record, newest first once getUsedPhone has reversed them.
	 */
	private String [] usedPhone;
	/**
	 * Display text for each call-log row, newest first; being static, it is recreated in every
	 * onCreateView before getCallDetails fills it.
	 */
	private static ArrayList<String> callRecord;
	/**
	 * Parallel to callRecord: the same index holds only the raw number, which is what a call-log
	 * click reports.
	 */
	private static ArrayList<String> tempCallRecord;
	private UtilToolsManager mUtilToolsManager;
	
	static PhoneDialogFragment newInstance() {
		return new PhoneDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilToolsManager = UtilToolsManager.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.phone_dialog_fragment, container);
		// Both lists must exist before getCallDetails runs, because it appends into them.
		callRecord = new ArrayList<String>();
		tempCallRecord = new ArrayList<String>();
		getCallDetails(getActivity());			//get call log entries
		getUsedPhone();
		backbtn = (Button) rootView.findViewById(R.id.backBtn);
		doneBtn = (Button) rootView.findViewById(R.id.doneBtn);
		phone = (EditText) rootView.findViewById(R.id.phoneText);
		cleanText = (TextView) rootView.findViewById(R.id.cleanText);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("recordArray", Context.MODE_PRIVATE);
		String recordArrayStr = prefs.getString("recordArrayStr", "");
		// cleanText is shown only when a saved record exists.
		if (!recordArrayStr.equals("")) {		//check the used phone number record or not
			cleanText.setVisibility(View.VISIBLE);
		}
		
		callLogList = (ListView) rootView.findViewById(R.id.listView1);
		usedPhoneList = (ListView) rootView.findViewById(R.id.listView2);
		callLogList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.phone_dialog_textview, callRecord));
		usedPhoneList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.phone_dialog_textview, usedPhone));
		callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	//get select phone
				SharedPreferences prefs = getActivity().getSharedPreferences("recordArray", Context.MODE_PRIVATE);
				String recordArrayStr = prefs.getString("recordArrayStr", "");
				SharedPreferences.Editor editor = prefs.edit();
				// The display text, with the cached name if there is one, goes into the record,
				// while the raw number from tempCallRecord at the same position is what gets
				// reported.
				editor.putString("recordArrayStr", recordArrayStr.equals("") ? callRecord.get(position) : recordArrayStr+","+callRecord.get(position));
				editor.commit();
				response.onFinish(tempCallRecord.get(position));
				getDialog().dismiss();
			}
		});
		usedPhoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	//get select phone
				// An entry such as "222\n(A)" splits into "222" and "(A)", so only the number part
				// is reported.
				String [] tmpStr = usedPhone[position].split("\n");
				response.onFinish(tmpStr[0]);
				getDialog().dismiss();
			}
		});
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				if(v == backbtn){
					getDialog().dismiss();
				}
				else if(v == doneBtn){	//save used phone number record
					SharedPreferences prefs = getActivity().getSharedPreferences("recordArray", Context.MODE_PRIVATE);
					String recordArrayStr = prefs.getString("recordArrayStr", "");
					SharedPreferences.Editor editor = prefs.edit();
					// Without READ_CONTACTS permission the dialog closes with nothing saved or
					// reported, since phoneToContentListName reads the contacts provider.
					if (!checkReadContactsPermission()) {
						// permission not granted
						getDialog().dismiss();
						return;
					}
					// When checkContentList accepts the typed text, the entry gets the matched
					// contact name appended as "\n(name)"; with no contact match the name part is
					// empty, giving "number\n()".
					if (mUtilToolsManager.checkContentList(phone.getText().toString())) {
						if (recordArrayStr.equals("")) {	//check the used phone number record or not
							editor.putString("recordArrayStr", phone.getText().toString()+"\n("+phoneToContentListName(phone.getText().toString())+")");
						}
						else {
							// With an existing record, empty input is not appended, but commit
							// still runs and the empty text is still reported below.
							if (!phone.getText().toString().equals("")) {
								editor.putString("recordArrayStr", recordArrayStr+","+phone.getText().toString()+"\n("+phoneToContentListName(phone.getText().toString())+")");
							}
						}
						editor.commit();
					} else {
						if (recordArrayStr.equals("")) {	//check the used phone number record or not
							editor.putString("recordArrayStr", phone.getText().toString());
						}
						else {
							if (!phone.getText().toString().equals("")) {
								editor.putString("recordArrayStr", recordArrayStr+","+phone.getText().toString());
							}
						}
						editor.commit();
					}
					
					response.onFinish(phone.getText().toString());
					getDialog().dismiss();
				}
				else if(v == cleanText){	//clean used phone number record
					// Removing the key makes the next getUsedPhone read the empty default.
					cleanUsedPhone();
					getDialog().dismiss();
					cleanText.setVisibility(View.INVISIBLE);
				}
			}
		};
		cleanText.setOnClickListener(listener);
		backbtn.setOnClickListener(listener);
		doneBtn.setOnClickListener(listener);
		return rootView;
	}
	
	public void setResponse(Response response){
		this.response = response;
	}

	// Get call log, newest first
	private static String getCallDetails(Context context) {
		StringBuffer tmp = new StringBuffer();

		// Rows are sorted by DATE descending, so both lists run newest first.
		Cursor managedCursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null,
				CallLog.Calls.DATE + " DESC");
		int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		while (managedCursor.moveToNext()) {
			String n = managedCursor.getString(name);
			String num = managedCursor.getString(number);
			// A null cached name means the call log has no name for that number, so only the
			// number is shown.
			if (n == null) {
				callRecord.add(num);	//get caller phone number
			} else {
				callRecord.add(num+"\n("+n+")");	//get caller name and phone number
			}
			tempCallRecord.add(num);
		}
		managedCursor.close();

		return tmp.toString();
	}
	
	/**
	 * Scans every row of the contacts phone table and returns the display name of the first row
	 * whose number PhoneNumberUtils.compare treats as equal to phone, which tolerates formatting
	 * differences; returns an empty string when none matches.
	 */
	private String phoneToContentListName(String phone) {
		String ContactName = "";
		Cursor contacts = getActivity().getContentResolver().query(
			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
			null, null);

		while (contacts.moveToNext()) {
			String phoneNo = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String name = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			if (PhoneNumberUtils.compare(phoneNo, phone)) {
				ContactName = name;
				break;
			}
		}
		contacts.close();
		return ContactName;
	}
	
	private void getUsedPhone() {	//get used phone number record
		SharedPreferences prefs = getActivity().getSharedPreferences("recordArray", Context.MODE_PRIVATE);
		String recordArrayStr = prefs.getString("recordArrayStr", "");
		// An empty record splits into a single empty string, so the used-number list then shows
		// one blank row.
		usedPhone = recordArrayStr.split(",");
		List<String> list = Arrays.asList(usedPhone);
		// Arrays.asList is backed by usedPhone, so reversing the list reverses the array itself
		// and puts the latest appended entry first; for "111,222\n(A)" the array becomes
		// ["222\n(A)", "111"].
		Collections.reverse(list);
	}
	
	private void cleanUsedPhone() {	//clean used phone number record
		SharedPreferences prefs = getActivity().getSharedPreferences("recordArray", Context.MODE_PRIVATE);
		prefs.edit().remove("recordArrayStr").commit();
	}
	
	private boolean checkReadContactsPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the getInstance call in onCreate.
		mUtilToolsManager.unregister(getActivity());
	}
}
