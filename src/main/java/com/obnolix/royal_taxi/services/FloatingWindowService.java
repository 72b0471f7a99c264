package com.obnolix.royal_taxi.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.view.FloatingWindowView;
import com.obnolix.royal_taxi.model.TakeOrderObject;

import java.util.List;

/**
 * Drives the floating order window. Once a second it works out what is in front and, when that
 * changes, broadcasts "mainService.Application" (this app), "mainService.Home" (the home screen,
 * where the window shows) or "mainService.OtherApplication". The take-order tab binds to it and
 * hands it the window, whose taps bring HomeActivity back.
 */
public class FloatingWindowService extends Service {

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mLastState;

    private Runnable mStateChecker = new Runnable() {
        @Override
        public void run() {
            String state = currentState();
            if (!state.equals(mLastState)) {
                mLastState = state;
                sendBroadcast(new Intent(state));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.post(mStateChecker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mStateChecker);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TakerOrderBinder();
    }

    /**
     * This app's process in the foreground is the app; otherwise the top task tells the home
     * screen from any other app.
     */
    private String currentState() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid() && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return "mainService.Application";
                }
            }
        }
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            String topPackage = tasks.get(0).topActivity.getPackageName();
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            for (ResolveInfo info : getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.equals(topPackage)) {
                    return "mainService.Home";
                }
            }
        }
        return "mainService.OtherApplication";
    }

    /**
     * Brings HomeActivity back to the front with the action (and order id) its onNewIntent reads.
     */
    private void backToHome(String action, String orderId) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("action", action);
        if (orderId != null) {
            intent.putExtra("oID", orderId);
        }
        startActivity(intent);
    }

    public class TakerOrderBinder extends Binder {

        /**
         * Wires the window's taps to HomeActivity and enables it as the "FloatingWindow"
         * preference says (on when never set).
         */
        public void setFloatingWindow(FloatingWindowView floatingWindowView) {
            floatingWindowView.setonItemClickListener(new FloatingWindowView.onItemClickListener() {
                @Override
                public void onResumeClick() {
                    backToHome("take_order", null);
                }

                @Override
                public void onMakeOrderClick() {
                    backToHome("make_order", null);
                }

                @Override
                public void onClickItem(TakeOrderObject.OrderDataObject.OrderList item) {
                    backToHome("order_selected", "" + item.getOrderId());
                }
            });
            floatingWindowView.setEnable(getSharedPreferences("FloatingWindow", MODE_PRIVATE).getBoolean("EnableFloatingWindow", true));
        }
    }
}
