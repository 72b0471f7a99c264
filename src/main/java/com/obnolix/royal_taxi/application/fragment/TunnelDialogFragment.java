/*
 * Lets the driver toggle tunnel choices and a pay-double option, all held as bits of one int flag
 * that is reported through Response.onFinishInt. The caller sets flag with setFlag and the
 * response with setResponse before showing the dialog. checkFlag then checks the matching toggles,
 * and each click adds or subtracts its bit so that flag follows the toggles. The east, central and
 * west toggles exclude one another, while Shing Mun, Tai Lam and pay-double are independent. The
 * flag is reported when back is pressed and again from onStop whenever the dialog stops.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ToggleButton;

import com.obnolix.royal_taxi.application.connector.Response;
import com.obnolix.royal_taxi.driver.R;

public class TunnelDialogFragment extends DialogFragment{
	private Button backbtn;
	private ToggleButton tunnelEast, tunnelCent, tunnelWest, tunnelTaiLam, tunnelShingMun, tunnelTateCairn, tunnelLion, payDouble;
	/**
	 * Bit values used are 32768 (bit 15) for tunnelEast, 65536 (bit 16) for tunnelCent, 131072
	 * (bit 17) for tunnelWest, 262144 (bit 18) for tunnelTaiLam, 524288 (bit 19) for
	 * tunnelShingMun and 16777216 (bit 24) for payDouble; any other bits passed in through setFlag
	 * are left unchanged.
	 */
	private int flag;
	private Response response;
	private View.OnClickListener listener;
	
	static TunnelDialogFragment newInstance() {
		return new TunnelDialogFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog);
		// Recreated through the empty constructor, it has no response to report to, so it closes.
		if(response == null)
			dismiss();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.tunnel_dialog_fragment, container);
		backbtn = (Button) view.findViewById(R.id.backBtn);
		tunnelEast = (ToggleButton) view.findViewById(R.id.toggleButton1);
		tunnelCent = (ToggleButton) view.findViewById(R.id.toggleButton2);
		tunnelWest = (ToggleButton) view.findViewById(R.id.toggleButton3);
		tunnelTaiLam = (ToggleButton) view.findViewById(R.id.toggleButton7);
		tunnelShingMun = (ToggleButton) view.findViewById(R.id.toggleButton4);
		tunnelTateCairn = (ToggleButton) view.findViewById(R.id.toggleButton6);
		tunnelLion = (ToggleButton) view.findViewById(R.id.toggleButton5);
		payDouble = (ToggleButton) view.findViewById(R.id.toggleButton8);
		// Must run before any click, so each toggle's checked state matches its bit and adding or
		// subtracting never counts a bit twice.
		checkFlag();
		listener = new View.OnClickListener() {
			// A ToggleButton has already flipped its checked state when onClick runs, so isChecked
			// gives the new state.
			public void onClick(View v) {
				if (v == backbtn) {
					response.onFinishInt(flag);
					getDialog().dismiss();
				} else if (v == tunnelEast) {
					// Unchecking the other two first keeps at most one of bits 15 to 17 set.
					if (tunnelCent.isChecked()) {
						tunnelCent.setChecked(false);
						flag -= 65536;
					}
					if (tunnelWest.isChecked()) {
						tunnelWest.setChecked(false);
						flag -= 131072;
					}
					if (tunnelEast.isChecked()) {
						flag += 32768; 
						Log.d("TunnelDebug", "flag="+flag);
					}else {
						flag -= 32768; 
						Log.d("TunnelDebug", "flag="+flag);
					}
				} else if (v == tunnelCent) {
					// Example: with flag 32768 (east on), a click on central unchecks east and
					// subtracts 32768, then adds 65536 for the now-checked central, leaving 65536.
					if (tunnelEast.isChecked()) {
						tunnelEast.setChecked(false);
						flag -= 32768;
					}
					if (tunnelWest.isChecked()) {
						tunnelWest.setChecked(false);
						flag -= 131072;
					}
					if (tunnelCent.isChecked()) {
						flag += 65536; 
						Log.d("TunnelDebug", "flag="+flag);
					}else {
						flag -= 65536; 
						Log.d("TunnelDebug", "flag="+flag);
					}
				} else if (v == tunnelWest) {
					if (tunnelEast.isChecked()) {
						tunnelEast.setChecked(false);
						flag -= 32768;
					}
					if (tunnelCent.isChecked()) {
						tunnelCent.setChecked(false);
						flag -= 65536;
					}
					if (tunnelWest.isChecked()) {
						flag += 131072; 
						Log.d("TunnelDebug", "flag="+flag);
					}else {
						flag -= 131072; 
						Log.d("TunnelDebug", "flag="+flag);
					}
				} else if (v == tunnelShingMun) {
					if (tunnelShingMun.isChecked()) {
						flag += 524288;
						Log.d("TunnelDebug", "flag="+flag);
					}else {
						flag -= 524288;
						Log.d("TunnelDebug", "flag="+flag);
					}
				} else if (v == tunnelLion) {
					// no flag is kept for this tunnel
				} else if (v == tunnelTaiLam) {
					if (tunnelTaiLam.isChecked()) {
						flag += 262144;
						Log.d("TunnelDebug", "flag="+flag);
					}else {
						flag -= 262144;
						Log.d("TunnelDebug", "flag="+flag);
					}
				} else if (v == payDouble) {
					if (payDouble.isChecked()) {
						flag += 16777216;
						Log.d("TunnelDebug", "flag="+flag);
					}else {
						flag -= 16777216;
						Log.d("TunnelDebug", "flag="+flag);
					}
				}
			}
		};
		backbtn.setOnClickListener(listener);
		tunnelEast.setOnClickListener(listener);
		tunnelCent.setOnClickListener(listener);
		tunnelWest.setOnClickListener(listener);
		tunnelShingMun.setOnClickListener(listener);
		tunnelLion.setOnClickListener(listener);
		// tunnelTateCairn has no branch in the listener, so its clicks leave flag unchanged.
		tunnelTateCairn.setOnClickListener(listener);
		tunnelTaiLam.setOnClickListener(listener);
		payDouble.setOnClickListener(listener);
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d("TunnelDebug", "onStop Extra");
		// Runs on every stop, including after the back button has already reported, so the caller
		// can receive the same flag twice.
		response.onFinishInt(flag);
	}
	
	public void setResponse(Response response){
		this.response = response;
	}
	
	public void setFlag(int flag){
		// Affects the toggles only if called before onCreateView, where checkFlag reads it.
		this.flag = flag;
	}
	
	/**
	 * Checks the toggles whose bits are set in flag, so the add and subtract steps start from
	 * matching state. The five tunnel bits and the pay-double bit are read here.
	 */
	private void checkFlag() {
		if ((flag&32768) != 0) {
			tunnelEast.setChecked(true);
		}
		
		if ((flag&65536) != 0) {
			tunnelCent.setChecked(true);
		}
		
		if ((flag&131072) != 0) {
			tunnelWest.setChecked(true);
		}
		
		if ((flag&524288) != 0) {
			tunnelShingMun.setChecked(true);
		}
		
		if ((flag&262144) != 0) {
			tunnelTaiLam.setChecked(true);
		}

		if ((flag&16777216) != 0) {
			payDouble.setChecked(true);
		}
	}
}
