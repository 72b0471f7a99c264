/*
 * Shows a dialog of option toggles and a tip amount field, and keeps the chosen options as bits in
 * a single long mask. The caller sets the response, the starting mask and the tip text before the
 * dialog is shown. onCreateView then binds the views, and checkFlag checks the toggles whose bits
 * are set. After that, one shared click listener adds or subtracts a toggle's bit as it turns on
 * or off. Some toggles switch off others and clear their bits. Leaving by the back button or the
 * Back key hands the mask and then the tip text to the response, then closes the dialog.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.obnolix.royal_taxi.application.connector.Response;
import com.obnolix.royal_taxi.driver.R;

public class ExtraDialogFragment extends DialogFragment {

	private Button backbtn;
	private Button addButton;
	private Button minorButton;
	private EditText editText;

	// car type toggle buttons
	private ToggleButton fivePeopleCar;

	// Zone Toggle Button
	private ToggleButton RestrictZone;
	private ToggleButton corssZone;
	private ToggleButton tunnelCent;
	private ToggleButton tunnelEast;
	private ToggleButton tunnelWes;


	// payment Toggle button
	private ToggleButton ninetyDiscountPay;
	private ToggleButton fullPay;

	// extra button toggle buttons
	private ToggleButton fiveDollarBtn;


	private ToggleButton electricCord;
	private ToggleButton familarClient;
	private ToggleButton backForth;
	private ToggleButton pets;
	private ToggleButton fastCar;
	private ToggleButton callClient;
	private ToggleButton haveTime;
	private ToggleButton behalfProcess;
	private ToggleButton fourPeople;

	private ToggleButton standardPrice;
	private ToggleButton additional;

	/**
	 * Starting text for the tip field, set by setTips before the view is created; a value of "0"
	 * is shown as an empty field.
	 */
	private String tips;

	private View.OnClickListener listener;

	/**
	 * Receives the results when the dialog closes; both close paths call it, so it has to be set
	 * before the dialog is shown.
	 */
	private Response response;

	/**
	 * Bit mask of selected options, with one bit for each bound toggle; it is handed back through
	 * onFinishInt when the dialog closes.
	 */
	private long flag;

	/**
	 * Builds a dialog that can't be cancelled; the overridden onBackPressed in onCreateDialog
	 * still reports the results and closes it.
	 */
	static ExtraDialogFragment newInstance()
	{
		ExtraDialogFragment f = new ExtraDialogFragment();
		f.setCancelable(false);
		return f;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// The Back key reports the mask and then the tip text before dismissing, in the same order
		// as the back button, so closing by key keeps the selection.
		return new Dialog(getActivity(), getTheme()){
			@Override
			public void onBackPressed()
			{
				response.onFinishInt(flag);
				response.onFinish(editText.getText().toString());
				getDialog().dismiss();
			}
		};
	}
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog);
		// Recreated through the empty constructor, it has no response to report to, so it closes.
		if(response == null)
			dismiss();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before the dialog's content is set, so this
		// stays ahead of inflation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.extra_dialog_fragment, container);

		getDialog().setCanceledOnTouchOutside(false);

		backbtn = (Button) view.findViewById(R.id.backBtn);
		addButton = (Button) view.findViewById(R.id.addBtn);
		minorButton = (Button) view.findViewById(R.id.minorBtn);
		editText = (EditText) view.findViewById(R.id.editText);

		fivePeopleCar = (ToggleButton) view.findViewById(R.id.toggleButton1);

		fullPay = (ToggleButton) view.findViewById(R.id.toggleButton2);
		ninetyDiscountPay = (ToggleButton) view.findViewById(R.id.toggleButton3);

		fourPeople = (ToggleButton) view.findViewById(R.id.toggleButton4);

		pets = (ToggleButton) view.findViewById(R.id.toggleButton5);

		RestrictZone = (ToggleButton) view.findViewById(R.id.toggleButton6);

		haveTime = (ToggleButton) view.findViewById(R.id.toggleButton7);


		corssZone = (ToggleButton) view.findViewById(R.id.toggleButton8);


		electricCord = (ToggleButton) view.findViewById(R.id.toggleButton9);

		callClient = (ToggleButton) view.findViewById(R.id.toggleButton10);

		backForth = (ToggleButton) view.findViewById(R.id.toggleButton11);

		familarClient = (ToggleButton) view.findViewById(R.id.toggleButton12);

		behalfProcess = (ToggleButton) view.findViewById(R.id.toggleButton13);


		standardPrice = (ToggleButton) view.findViewById(R.id.toggleButton14);
		additional = (ToggleButton) view.findViewById(R.id.toggleButton15);

		fastCar = (ToggleButton) view.findViewById(R.id.toggleButton16);

		fiveDollarBtn = (ToggleButton) view.findViewById(R.id.toggleButton17);

		// initial action
		editText.clearFocus();
		editText.setText(tips);

		// A stored tip of "0" is shown as an empty field, which matches how the minus button
		// clears the field at zero.
		if(editText.getText().toString().equals("0"))
			editText.setText("");

		// Runs after the views are bound and before the listener is attached; setChecked fires no
		// click, so this only mirrors the mask passed to setFlag and changes no bits.
		checkFlag();

		// One listener serves every button and picks its branch by comparing v by identity. A
		// toggle branch adds its bit when the toggle is now checked and subtracts it when
		// unchecked. That acts as setting and clearing only while each toggle's state matches its
		// bit. Example: flag 0x2 with fullPay turned on becomes 0x10000002.
		listener = new View.OnClickListener(){

			@Override
			public void onClick(final View v)
			{
				if(v == backbtn)
				{
					response.onFinishInt(flag);
					response.onFinish(editText.getText().toString());
					getDialog().dismiss();
				}

				else if (v == addButton)
				{
					// An empty field counts as 0, so for example "25" becomes "35".
					int tips = 0;
					if(!editText.getText().toString().equals(""))
						tips = Integer.parseInt(editText.getText().toString());
					tips+=10;
					editText.setText(""+tips);
				}

				else if (v == minorButton)
				{
					int tips = 0;
					if(!editText.getText().toString().equals(""))
						tips = Integer.parseInt(editText.getText().toString());
					tips-=10;

					// Zero or below clears the field instead of showing a number; for example "5"
					// gives -5 and then an empty field.
					if(tips<=0)
					{
						editText.setText("");
					}
					else
						editText.setText(""+tips);
				}

				else if (v == ninetyDiscountPay)
				{
					// fullPay and ninetyDiscountPay exclude each other. Unchecking the other one
					// with setChecked fires no click, so its bit is removed here by hand.
					if(fullPay.isChecked())
					{
						fullPay.setChecked(false);
						flag-=0x10000000L;
					}

					if(ninetyDiscountPay.isChecked())
						flag+=0x20000000L;
					else
						flag-=0x20000000L;
				}

				else if (v == RestrictZone)
				{
					if(RestrictZone.isChecked())
						flag+=0x2L;
					else
						flag-=0x2L;
				}

				else if (v == fullPay)
				{

					if(ninetyDiscountPay.isChecked())
					{
						ninetyDiscountPay.setChecked(false);
						flag-=0x20000000L;
					}

					if(fullPay.isChecked())
						flag+=0x10000000L;
					else
						flag-=0x10000000L;
				}

				else if (v == fivePeopleCar)
				{
					if(fivePeopleCar.isChecked())
						flag+=0x200000L;
					else
						flag-=0x200000L;
				}

				else if (v == electricCord)
				{
					if(electricCord.isChecked())
						flag+=0x10L;
					else
						flag-=0x10L;
				}

				else if (v == familarClient)
				{
					if(familarClient.isChecked())
						flag+=0x20L;
					else
						flag-=0x20L;
				}

				else if (v == backForth)
				{
					if(backForth.isChecked())
						flag+=0x40L;
					else
						flag-=0x40L;
				}

				else if (v == pets)
				{
					if(pets.isChecked())
						flag+=0x80L;
					else
						flag-=0x80L;
				}

				else if (v == corssZone)
				{
					if(corssZone.isChecked())
						flag+=0x100L;
					else
						flag-=0x100L;
				}

				else if (v == callClient)
				{
					// callClient and haveTime each switch off fastCar and drop its 0x4000000 bit,
					// and fastCar in turn clears both of them and their bits.
					if(fastCar.isChecked())
					{
						fastCar.setChecked(false);
						flag-=0x4000000L;
					}

					if(callClient.isChecked())
						flag+=0x800L;
					else
						flag-=0x800L;
				}

				else if (v == haveTime)
				{
					if(fastCar.isChecked())
					{
						fastCar.setChecked(false);
						flag-=0x4000000L;
					}

					if(haveTime.isChecked())
						flag+=0x400000L;
					else
						flag-=0x400000L;
				}

				else if (v == behalfProcess)
				{
					if(behalfProcess.isChecked())
						flag+=0x800000L;
					else
						flag-=0x800000L;
				}

				else if (v == fourPeople)
				{
					if(fourPeople.isChecked())
						flag+=0x1000000L;
					else
						flag-=0x1000000L;
				}

				else if (v == fastCar)
				{
					if(haveTime.isChecked())
					{
						haveTime.setChecked(false);
						flag-=0x400000L;
					}

					if(callClient.isChecked())
					{
						callClient.setChecked(false);
						flag-=0x800L;
					}

					if(fastCar.isChecked())
						flag+=0x4000000L;
					else
						flag-=0x4000000L;
				}

				else if (v == standardPrice)
				{
					// Only one of standardPrice and additional stays checked, and the other's bit
					// is removed first. Checking either one enables the tip field and its plus and
					// minus buttons; unchecking disables them.
					if(additional.isChecked())
						flag-=0x400L;

					if(standardPrice.isChecked())
					{
						additional.setChecked(false);
						editText.setEnabled(true);
						addButton.setEnabled(true);
						minorButton.setEnabled(true);

						flag+=0x200L;
					}
					else
					{
						editText.setEnabled(false);
						addButton.setEnabled(false);
						minorButton.setEnabled(false);

						flag-=0x200L;
					}
				}

				else if (v == additional)
				{
					if(standardPrice.isChecked())
						flag-=0x200L;

					if(additional.isChecked())
					{
						standardPrice.setChecked(false);
						editText.setEnabled(true);
						addButton.setEnabled(true);
						minorButton.setEnabled(true);
						flag+=0x400L;
					}
					else
					{
						editText.setEnabled(false);
						addButton.setEnabled(false);
						minorButton.setEnabled(false);

						flag-=0x400L;
						// Unchecking additional also empties the tip text, which unchecking
						// standardPrice does not do.
						editText.setText("");
					}
				}

				else if (v == fiveDollarBtn)
				{
					if(fiveDollarBtn.isChecked())
						flag+=0x100000L;
					else
						flag-=0x100000L;
				}
			}
		};

		// Only views registered here change the mask or the tip; a toggle left out would change
		// its look without changing flag.
		backbtn.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
		minorButton.setOnClickListener(listener);
		ninetyDiscountPay.setOnClickListener(listener);
		RestrictZone.setOnClickListener(listener);
		fullPay.setOnClickListener(listener);
		fivePeopleCar.setOnClickListener(listener);
		electricCord.setOnClickListener(listener);
		familarClient.setOnClickListener(listener);
		backForth.setOnClickListener(listener);
		pets.setOnClickListener(listener);
		corssZone.setOnClickListener(listener);
		callClient.setOnClickListener(listener);
		haveTime.setOnClickListener(listener);
		behalfProcess.setOnClickListener(listener);
		fourPeople.setOnClickListener(listener);
		fastCar.setOnClickListener(listener);
		standardPrice.setOnClickListener(listener);
		additional.setOnClickListener(listener);
		fiveDollarBtn.setOnClickListener(listener);

		return view;

	}

	@Override
	public void onStop() {
		super.onStop();


	}
	/**
	 * The setters have to be called before the dialog is shown, because onCreate checks response
	 * and onCreateView reads flag and tips.
	 */
	public void setResponse(Response response)
	{
		this.response = response;
	}

	public void setFlag(long flag)
	{
		this.flag = flag;
	}

	public void setTips(String tips)
	{
		this.tips = tips;
	}

	/**
	 * Only turns toggles on; a clear bit leaves the layout's own state alone. The tip controls are
	 * enabled when bit 0x200 or 0x400 is set. For example, a mask of 0x402 checks RestrictZone and
	 * additional and enables the tip field.
	 */
	private void checkFlag()
	{
		if((flag&0x2L) != 0)
			RestrictZone.setChecked(true);

		if((flag&0x10000000L) != 0)
			fullPay.setChecked(true);

		if((flag&0x20000000L) != 0)
			ninetyDiscountPay.setChecked(true);


		if((flag&0x200000L) != 0)
			fivePeopleCar.setChecked(true);

		if((flag&0x10L) != 0)
			electricCord.setChecked(true);

		if((flag&0x20L) != 0)
			familarClient.setChecked(true);

		if((flag&0x40L) != 0)
			backForth.setChecked(true);

		if((flag&0x80L) != 0)
			pets.setChecked(true);

		if((flag&0x100L) != 0)
			corssZone.setChecked(true);

		if((flag&0x200L) != 0)
		{
			standardPrice.setChecked(true);
			editText.setEnabled(true);
			addButton.setEnabled(true);
			minorButton.setEnabled(true);
		}
		if((flag&0x400L) != 0)
		{
			additional.setChecked(true);
			editText.setEnabled(true);
			addButton.setEnabled(true);
			minorButton.setEnabled(true);
		}

		if((flag&0x800L) != 0)
			callClient.setChecked(true);

		if((flag&0x400000L) != 0)
			haveTime.setChecked(true);

		if((flag&0x800000L) != 0)
			behalfProcess.setChecked(true);

		if((flag&0x1000000L) != 0)
			fourPeople.setChecked(true);

		if((flag&0x4000000L) != 0)
			fastCar.setChecked(true);

		if((flag&0x100000L) != 0)
			fiveDollarBtn.setChecked(true);
	}
}
