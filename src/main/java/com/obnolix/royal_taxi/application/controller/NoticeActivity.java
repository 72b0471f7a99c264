/*
 * Shows every notice returned by one request in a RecyclerView and opens NoticeDetailActivity for
 * the tapped item. onCreate wires the adapter and its item listener, then starts getAllNotice.
 * getAllNotice shows a loading dialog, replaces mNoticelist with the parsed data and notifies the
 * adapter. The adapter reads mNoticelist through the outer field on each call, so swapping the
 * list reference and notifying is enough to refresh it. showLoadingMask and hideLoadingHUD share
 * the loadingDialog field, which decides whether a new dialog is created.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.NoticeObject;
import com.obnolix.royal_taxi.model.NoticeReponseModel;

import java.util.ArrayList;

public class NoticeActivity extends Activity {

    /**
     * Callback from the adapter to the activity, carrying the tapped notice.
     */
    public interface onItemClickListener {
        void OnItemClick(NoticeObject currentNoticeObject);
    }

    /**
     * Only one row type exists; its ordinal, 0, is what getItemViewType returns and what
     * onCreateViewHolder checks.
     */
    public enum ITEM_TYPE {
        CELL_TYPE_NOTICE
    }

    /**
     * Raw ArrayList, so items are cast to NoticeObject in onBindViewHolder. It starts empty, so no
     * rows show until the response arrives.
     */
    private ArrayList mNoticelist = new ArrayList<NoticeObject>();
    private CustomRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerV;
    private View.OnClickListener listener;
    private TextView backBtn;
    // api
    private RequestAPIManager mRequestAPIManager;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 让APP常亮

        backBtn = (TextView)findViewById(R.id.backBtn);
        // set recycle view
        mAdapter = new CustomRecyclerViewAdapter();
        mRecyclerV = (RecyclerView) findViewById(R.id.rv_main);
        mRecyclerV.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new onItemClickListener() {
            @Override
            public void OnItemClick(NoticeObject currentNoticeObject) {
                getNoticeDetail(currentNoticeObject);
            }
        });


        // events
        mRequestAPIManager = RequestAPIManager.getInstance(this);
        getAllNotice();
        listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (v == backBtn) {
                    finish();
                }
            }
        };
        backBtn.setOnClickListener(listener);
    }

    private void getNoticeDetail(NoticeObject currentNoticeObject){
        Intent myIntent = new Intent();
        Bundle bundle = new Bundle();
        // The key "noticeObject" must match the one NoticeDetailActivity reads, and the notice
        // must be Serializable to go in the bundle this way.
        bundle.putSerializable("noticeObject", currentNoticeObject);
        myIntent.putExtras(bundle);
        myIntent.setClass(NoticeActivity.this, NoticeDetailActivity.class);
        NoticeActivity.this.startActivity(myIntent);
    }

    private void getAllNotice () {
        // The dialog is shown before the request and hidden in both callbacks.
        showLoadingMask();
        mRequestAPIManager.getAllNoticeAPIRequest( new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                hideLoadingHUD();

                // update view
                NoticeReponseModel mNoticeReponseModel = new Gson().fromJson(result, NoticeReponseModel.class);

                // Copies the data into a fresh ArrayList; a null getData() would make this
                // constructor throw.
                mNoticelist =  new ArrayList<NoticeObject>  (mNoticeReponseModel.getData());
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onErrorResponse(String errorString, String code) {
                hideLoadingHUD();
                // code must be numeric, as in GroupMamberActivity. 827 opens the store
                // listing and exits the process; 401 goes to login and clears the task.
                if(Integer.parseInt(code) == 827){

                    DialogManager.getInstance(NoticeActivity.this, false).showOneButtonAlertDialogBuilder(errorString, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(goMarket);
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                }
                // 401   進入登入畫面
                else if(Integer.parseInt(code) == 401)
                {
                    DialogManager.getInstance(NoticeActivity.this, false).showOneButtonAlertDialogBuilder(errorString, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {

                            Intent myIntent = new Intent();
                            myIntent.setClass(NoticeActivity.this, LoginActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(myIntent);                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                }else{
                    DialogManager.getInstance(NoticeActivity.this,false).
                            showToast(
                                    errorString
                            );
                }
            }
        });
    }

    private void showLoadingMask() {
        try {
            // Creates a dialog only when none is held, so a call made while one exists does
            // nothing. The empty title and message are replaced by the custom layout; any
            // exception is swallowed.
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        }
        catch (Exception e)
        {

        }
    }

    private void hideLoadingHUD() {
        try {
            // The field is cleared only after cancelling a showing dialog on a live activity, or
            // in onDestroy. Otherwise the reference stays set, and later showLoadingMask calls do
            // nothing.
            if (loadingDialog != null && (!isFinishing() || isDestroyed()) && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void  onDestroy(){
        super.onDestroy();
        mRequestAPIManager.unregister(this);
        // Attempts to cancel a dialog still held at teardown; the conditions inside hideLoadingHUD
        // decide whether it does.
        hideLoadingHUD();
    }


    /**
     * Holds the title and start-date views, looked up once per inflated row.
     */
    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTilte;
        public TextView tvStartDate;
        public NoticeViewHolder(View view){
            super(view);
            tvTilte = (TextView)view.findViewById(R.id.tv_title);
            tvStartDate = (TextView)view.findViewById(R.id.tv_startdate);

        }
    }

    private class CustomRecyclerViewAdapter extends RecyclerView.Adapter{
        private onItemClickListener mListener;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Any other view type returns null, and getItemViewType never produces one.
            if (viewType == ITEM_TYPE.CELL_TYPE_NOTICE.ordinal()){
                return new NoticeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_notice_item, viewGroup, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast is needed because mNoticelist is a raw list; the final local is captured by
            // the click listener below.
            final NoticeObject tempObject = (NoticeObject) mNoticelist.get(position);

            if(viewHolder instanceof NoticeViewHolder){
                NoticeViewHolder temp = (NoticeViewHolder)viewHolder;
                // Appends a fixed suffix to each title.
                temp.tvTilte.setText(tempObject.getTitle() + "(點擊查看)");
                temp.tvStartDate.setText(tempObject.getStartdate());

            }

            // A new listener is set on every bind, so a recycled row reports the notice now bound
            // to it; nothing happens until setOnItemClickListener has been called.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.OnItemClick(tempObject);
                    }
                }
            });
        }

        public void setOnItemClickListener(onItemClickListener nListener){
            this.mListener = nListener;
        }

        @Override
        public int getItemCount() {
            return mNoticelist.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_TYPE.CELL_TYPE_NOTICE.ordinal();
        }
    }
}
