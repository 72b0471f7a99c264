/*
 * Shows the title and detail text of one notice, passed by NoticeActivity as the Serializable
 * extra "noticeObject", with a back control that finishes the activity.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.model.NoticeObject;

public class NoticeDetailActivity extends Activity {
    private View.OnClickListener listener;
    private TextView backBtn;
    private NoticeObject currentDetailObject;
    private TextView tvDetail;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticedetail);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 让APP常亮
        backBtn = (TextView)findViewById(R.id.backBtn);

        // get noticeentity
        try {
            // Missing extras or a wrong type throw here and are swallowed, leaving
            // currentDetailObject null.
            currentDetailObject = (NoticeObject) getIntent().getExtras().getSerializable("noticeObject");
        } catch (Exception e) {

        }

        tvDetail = (TextView)findViewById(R.id.tv_detail);
        tvTitle = (TextView)findViewById(R.id.tv_title);


        // events
        listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (v == backBtn) {
                    finish();
                }
            }
        };
        backBtn.setOnClickListener(listener);

        // With no notice, both text views keep their contents from the layout.
        if(currentDetailObject!= null){
            tvTitle.setText(currentDetailObject.getTitle());
            tvDetail.setText(currentDetailObject.getDetail());
        }

    }

}
