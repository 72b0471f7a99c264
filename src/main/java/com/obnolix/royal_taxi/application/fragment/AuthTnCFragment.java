package com.obnolix.royal_taxi.application.fragment;

import com.obnolix.royal_taxi.application.controller.SMSAuthActivity;

/**
 * Registration T&C step: accepting requests phone verification and places a call, as
 * SMSTncFragment does at login. When the user comes back, the verification status decides
 * between the success step (3) and the fail step (4).
 */
public class AuthTnCFragment extends SMSTncFragment {

    @Override
    protected void onPhoneVerified() {
        ((SMSAuthActivity) getActivity()).switchToDetailAuthFragment(3);
    }
}
