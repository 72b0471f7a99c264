package com.obnolix.royal_taxi.application.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.controller.SMSAuthActivity;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.VerifyStatusObject;

/**
 * Registration T&C step: accepting requests phone verification and places a call, as
 * SMSTncFragment does at login. When the user comes back, the verification status decides
 * between the success step (3) and the fail step (4).
 */
public class AuthTnCFragment extends Fragment {
    private Button mDigitButton;

    private RequestAPIManager mRequestAPIManager;
    private boolean isVerifyBtnClicked = false;
    private String phoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRequestAPIManager = RequestAPIManager.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_smstn_c, container, false);
        setupView(rootView);
        return rootView;
    }

    private void callAuthMethod() {
        // Disabled while the request runs, so a second tap cannot send another request.
        mDigitButton.setEnabled(false);
        mDigitButton.setText(getActivity().getResources().getString(R.string.please_wait_for_verify));
        mRequestAPIManager.requestVerify(phoneNumber, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String message) {
                // ACTION_CALL needs the CALL_PHONE permission, as in SMSTncFragment.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12345678"));
                startActivity(phoneIntent);
                // The next onResume, when the user returns from the call, runs the status check.
                isVerifyBtnClicked = true;
            }

            @Override
            public void onErrorResponse(String error, String message) {
                mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                mDigitButton.setEnabled(true);
                isVerifyBtnClicked = false;
                ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(4);
            }
        });
    }

    /**
     * Called by SMSAuthActivity before the fragment is attached.
     */
    public void setPhoneNumber(String phoneNum) {
        phoneNumber = phoneNum;
    }

    private void setupView(View rootView) {
        mDigitButton = (Button) rootView.findViewById(R.id.sms_tnc_accept_btn);
        mDigitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAuthMethod();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isVerifyBtnClicked) {
            isVerifyBtnClicked = false;
            mDigitButton.setEnabled(false);
            final Handler handler = new Handler(Looper.getMainLooper());
            // The status is queried 10 s after resuming, as in SMSTncFragment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestAPIManager.getInstance(getActivity()).getVerifyStatus(phoneNumber, new APIDataResponseStringInterface() {
                        @Override
                        public void onResponse(String response, String message) {
                            mDigitButton.setEnabled(true);
                            mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                            VerifyStatusObject verifyStatusObject = new Gson().fromJson(response, VerifyStatusObject.class);
                            // Still needing verification means it failed (4); otherwise the
                            // number is verified (3).
                            if (verifyStatusObject.needVerify()) {
                                ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(4);
                            } else {
                                ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(3);
                            }
                        }

                        @Override
                        public void onErrorResponse(String error, String message) {
                            mDigitButton.setEnabled(true);
                            mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                            ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(4);
                        }
                    });
                }
            }, 10000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRequestAPIManager.unregister(getActivity());
    }
}
