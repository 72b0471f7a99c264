package com.obnolix.royal_taxi.application.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obnolix.royal_taxi.application.controller.SMSAuthActivity;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;

/**
 * First registration step: the driver enters the 8-digit phone number to verify. A valid number
 * is saved on SMSAuthActivity and the flow moves to the T&C step (status 2).
 */
public class AuthPhoneFragment extends Fragment {
    private EditText mPhoneEditText;
    private Button mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth_phone, container, false);
        mPhoneEditText = (EditText) rootView.findViewById(R.id.auth_phone_edit_text);
        mNextButton = (Button) rootView.findViewById(R.id.auth_phone_next_btn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEditText.getText().toString().trim();
                if (isPhoneValid(phone)) {
                    // The phone must be saved before switching, because status 2 hands it to
                    // the T&C fragment.
                    ((SMSAuthActivity) getActivity()).savePhoneNum(phone);
                    ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(2);
                }
            }
        });
        return rootView;
    }

    /**
     * Same checks as the client phone of a new order: not empty, digits only, exactly 8 digits.
     */
    private boolean isPhoneValid(String phone) {
        if (phone.length() == 0) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.please_enter_phone_number));
            return false;
        } else if (!phone.matches("[0-9]+")) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.phone_number_wrong_format));
            return false;
        } else if (phone.length() != 8) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.phone_must_equal_8_digit));
            return false;
        }
        return true;
    }
}
