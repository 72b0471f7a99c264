/*
 * Shows the verified phone number and, on its button, opens RegisterActivity with that number as
 * an extra. The number must be set through setPhoneNumber before the view is created.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obnolix.royal_taxi.application.controller.RegisterActivity;
import com.obnolix.royal_taxi.driver.R;

/**
 * Shown once the phone number is verified. Its button opens RegisterActivity with the verified
 * number.
 */
public class AuthSuccessFragment extends Fragment {
    /**
     * Defaults to an empty string, so without setPhoneNumber both the label and the extra are "".
     */
    private String phoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth_success, container, false);
        TextView phoneTextView = (TextView) rootView.findViewById(R.id.auth_success_phone_text_view);
        Button registerButton = (Button) rootView.findViewById(R.id.auth_success_register_btn);
        // The label is set once, when the view is created. A later setPhoneNumber does not change
        // the label, though the click sends the current value.
        phoneTextView.setText(phoneNumber);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegisterActivity.class);
                // The key's spelling is the one RegisterActivity reads.
                intent.putExtra("phoneNumner", phoneNumber);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Called by SMSAuthActivity before the fragment is attached.
     */
    public void setPhoneNumber(String phoneNum) {
        // Read at view creation for the label and again on each click for the extra.
        phoneNumber = phoneNum;
    }
}
