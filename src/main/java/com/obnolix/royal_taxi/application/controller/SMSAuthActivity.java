/*
 * Hosts the SMS verification flow in one container whose fragment is swapped as the flow moves on.
 * onCreate reads the "type" and "phone" extras. For type "loginAuth" it shows a terms fragment
 * holding the login phone; for any other type it shows the phone-entry fragment.
 * switchToDetailAuthFragment and savePhoneNum are public. The number stored by savePhoneNum is
 * what statuses 2 and 3 pass to their fragments, so it must be saved before switching to those.
 * The back control restarts LoginActivity as a new task.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnolix.royal_taxi.application.fragment.AuthFailFragment;
import com.obnolix.royal_taxi.application.fragment.AuthPhoneFragment;
import com.obnolix.royal_taxi.application.fragment.AuthSuccessFragment;
import com.obnolix.royal_taxi.application.fragment.AuthTnCFragment;
import com.obnolix.royal_taxi.application.fragment.SMSTncFragment;
import com.obnolix.royal_taxi.driver.R;

public class SMSAuthActivity extends Activity {

    /** Fragment Manager **/
    private FragmentManager smsAuthFragmentManager;
    /**
     * Reassigned on every switch; each transaction is committed once, and the field only keeps the
     * latest one.
     */
    private FragmentTransaction smsAuthFragmentTransaction;
    /** Fragment Manager **/

    /** View and Animation **/
    private TextView smsAuthBackBtn;

    /** View and Animation **/

    /** OnClickListener **/
    private View.OnClickListener smsAuthlistener;
    public int changeFlag = 0;
    /**
     * Starts empty, so statuses 2 and 3 hand an empty string to their fragments if savePhoneNum
     * was not called first.
     */
    public String phoneString = "";
    /**
     * The phone from the launching Intent; it is used only by the status 0 terms fragment.
     */
    private String loginPhone;
    /** OnClickListener **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_auth);
        smsAuthFragmentManager = getFragmentManager();
        smsAuthBackBtn = (TextView)findViewById(R.id.sms_auth_backBtn);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        loginPhone= intent.getStringExtra("phone");
        // The Intent must carry "type", because equals is called on it directly.
        if (type.equals("loginAuth")) {
            // A recreated screen's restored terms screen, which lacks the phone, is replaced.
            switchToDetailAuthFragment(0);
        } else {
            switchToDetailAuthFragment(1);
        }
        setupSMSAuthListener();
    }

    /**
     * Status codes: 0 is login terms, 1 is phone entry, 2 is terms with the saved number, 3 is
     * success and 4 is failure. Any other value changes nothing. Statuses 2 to 4 hide the back
     * control and nothing here shows it again, so after them this screen offers no way back to
     * login.
     */
    public void switchToDetailAuthFragment(int status) {
        switch (status) {
            case 0:
                SMSTncFragment smsTncFragment = new SMSTncFragment();
                smsAuthFragmentTransaction = smsAuthFragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the switch run even after state has been saved, at
                // the cost of the change being lost on restore. The commit is only scheduled, so
                // the phone setter below reaches the fragment before it is attached.
                smsAuthFragmentTransaction.replace(R.id.sms_auth_fragment_container, smsTncFragment).commitAllowingStateLoss();
                smsTncFragment.setPhoneNumber(loginPhone);
                break;
            case 1:
                AuthPhoneFragment authPhoneFragment = new AuthPhoneFragment();
                smsAuthFragmentTransaction = smsAuthFragmentManager.beginTransaction();
                smsAuthFragmentTransaction.replace(R.id.sms_auth_fragment_container, authPhoneFragment).commitAllowingStateLoss();
                break;
            case 2:
                AuthTnCFragment authTnCFragment = new AuthTnCFragment();
                smsAuthFragmentTransaction = smsAuthFragmentManager.beginTransaction();
                smsAuthFragmentTransaction.replace(R.id.sms_auth_fragment_container, authTnCFragment).commitAllowingStateLoss();
                authTnCFragment.setPhoneNumber(phoneString);
                smsAuthBackBtn.setVisibility(View.GONE);
                break;
            case 3:
                AuthSuccessFragment authSuccessFragment = new AuthSuccessFragment();
                smsAuthFragmentTransaction = smsAuthFragmentManager.beginTransaction();
                smsAuthFragmentTransaction.replace(R.id.sms_auth_fragment_container, authSuccessFragment).commitAllowingStateLoss();
                authSuccessFragment.setPhoneNumber(phoneString);
                smsAuthBackBtn.setVisibility(View.GONE);
                break;
            case 4:
                AuthFailFragment authFailFragment = new AuthFailFragment();
                smsAuthFragmentTransaction = smsAuthFragmentManager.beginTransaction();
                smsAuthFragmentTransaction.replace(R.id.sms_auth_fragment_container, authFailFragment).commitAllowingStateLoss();
                smsAuthBackBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void setupSMSAuthListener() {
        smsAuthlistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // Only the back control is wired to this listener.
                if (view == smsAuthBackBtn) {
                    i = new Intent();
                    i.setClass(SMSAuthActivity.this, LoginActivity.class);
                    // Clearing the task drops this screen and any earlier ones, so login starts
                    // with a fresh back stack.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        };

        smsAuthBackBtn.setOnClickListener(smsAuthlistener);
    }

    /**
     * Overwrites any earlier number.
     */
    public void savePhoneNum(String phoneNumber) {
        phoneString = phoneNumber;
    }
}
