/*
 * Shows the charged amount from the "amount" extra as "HK$ " followed by that text, and its
 * confirm button starts HomeActivity in a cleared task.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnolix.royal_taxi.driver.R;

public class YedpaySuccessActivity extends Activity{

    //UI
    private TextView                yedSuccessDescriptionView;
    private Button                  yedSuccessConfirmBtn;

    //Local vars
    public String                   yedAmountString;
    private String                  yedDescriptionString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yedpay_success);

        yedAmountString             = getIntent().getStringExtra("amount");
        yedSuccessDescriptionView   = (TextView) findViewById(R.id.yedpay_success_description_view);
        yedSuccessConfirmBtn        = (Button) findViewById(R.id.yedpay_success_confirm_btn);

        // The amount is shown exactly as received; the payment screen only pads a leading dot and
        // adds no further formatting.
        yedDescriptionString        = "HK$ "+yedAmountString;
        yedSuccessDescriptionView.setText(yedDescriptionString);
        yedSuccessConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(YedpaySuccessActivity.this, HomeActivity.class);
                // Clearing the task on the way home removes this screen and any screens below it
                // from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
