/*
 * Inflates the fail layout and wires its single button to open LoginActivity as the new root of
 * its task.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnolix.royal_taxi.application.controller.LoginActivity;
import com.obnolix.royal_taxi.driver.R;

/**
 * Shown when the phone verification failed. Its button goes back to the login screen, like the
 * back button of SMSAuthActivity.
 */
public class AuthFailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing container with false gives the root its layout params without attaching it,
        // since the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_auth_fail, container, false);
        Button backButton = (Button) rootView.findViewById(R.id.auth_fail_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                // CLEAR_TASK with NEW_TASK empties the task LoginActivity starts in, so back from
                // login does not return to the verification screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
