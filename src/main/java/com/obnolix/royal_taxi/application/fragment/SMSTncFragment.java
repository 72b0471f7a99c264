/*
 * Runs the phone verification step: a button click sends a verify request for the number set by
 * setPhoneNumber and, on success, places a phone call to a fixed number. When the user comes back
 * from the call, onResume waits and then asks the server for the verification status. It shows the
 * success path through onPhoneVerified, or hands over to SMSAuthActivity's detail step 4 when
 * verification is still needed or any request fails. The isVerifyBtnClicked flag links the call to
 * the next resume, and the main-thread handler holds the delayed status request until onDestroy
 * removes it.
 */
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
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.VerifyStatusObject;

public class SMSTncFragment extends Fragment {
    private Button mDigitButton;

    private RequestAPIManager mRequestAPIManager;
    /**
     * True only between a successful verify request and the next onResume, so only the resume that
     * follows the placed call polls the status.
     */
    private boolean isVerifyBtnClicked = false;
    /**
     * Empty until setPhoneNumber runs; it must be set before the button is pressed, since both
     * requests send it.
     */
    private String phoneNumber = "";
    /**
     * Bound to the main looper, so the delayed poll and its view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRequestAPIManager = RequestAPIManager.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_smstn_c, container, false);
        setupView(rootView);
        return rootView;
    }

    private void callAuthMethod() {
        // The button stays disabled with a waiting label until a result arrives, which blocks a
        // second request while one is pending.
        mDigitButton.setEnabled(false);
        mDigitButton.setText(getActivity().getResources().getString(R.string.please_wait_for_verify));
        mRequestAPIManager.requestVerify(phoneNumber, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                // ACTION_CALL dials at once rather than opening the dialer; leaving for the call
                // pauses this fragment, so onResume runs when the user returns.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12345678"));
                startActivity(phoneIntent);
                // Set only after the call has started, so the resume that follows the call finds
                // it true.
                isVerifyBtnClicked = true;
            }

            @Override
            public void onErrorResponse(String error, String code) {
                // On failure the button is restored so the user can try again.
                mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                mDigitButton.setEnabled(true);
                isVerifyBtnClicked = false;
                ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(4);
            }
        });
    }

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
            // Cleared at once, so a further resume during the wait does not schedule a second
            // poll.
            isVerifyBtnClicked = false;
            mDigitButton.setEnabled(false);
            // The status is queried 10000 ms (10 s) after resuming, unless the screen is destroyed
            // first. getActivity() is read only when the runnable runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestAPIManager.getInstance(getActivity()).getVerifyStatus(phoneNumber, new APIDataResponseStringInterface() {
                        @Override
                        public void onResponse(String response, String code) {
                            mDigitButton.setEnabled(true);
                            Gson gson = new Gson();
                            // The response body is parsed as JSON into VerifyStatusObject, and
                            // needVerify decides between the detail step and the success path.
                            VerifyStatusObject verifyStatusObject = gson.fromJson(response, VerifyStatusObject.class);
                            if (verifyStatusObject.needVerify()) {
                                mDigitButton.setEnabled(true);
                                isVerifyBtnClicked = false;
                                mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                                ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(4);
                            } else {
                                mDigitButton.setEnabled(true);
                                isVerifyBtnClicked = false;
                                mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                                onPhoneVerified();
                            }

                        }

                        @Override
                        public void onErrorResponse(String error, String code) {
                            mDigitButton.setEnabled(true);
                            isVerifyBtnClicked = false;
                            mDigitButton.setText(getActivity().getResources().getString(R.string.auth_tnc_2));
                            ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(4);
                        }
                    });
                }
            }, 10000);
        }
    }

    /**
     * What a verified number leads to. At login it is the success dialog, whose button leads to
     * login again; the registration step (AuthTnCFragment) goes on to its success step instead.
     */
    protected void onPhoneVerified() {
        DialogManager.getInstance(getActivity(), false).showCustomNormalDialog(getActivity().getResources().getString(R.string.phone_num_verify_success), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Unregisters the request manager obtained in onCreateView with the same activity.
        mRequestAPIManager.unregister(getActivity());
    }
}
