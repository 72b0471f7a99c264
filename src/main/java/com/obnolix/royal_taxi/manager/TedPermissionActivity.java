package com.obnolix.royal_taxi.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Transparent screen started by TedPermission.check. It shows the rationale, sends the user to
 * the overlay settings page when SYSTEM_ALERT_WINDOW is missing, asks the system for the other
 * missing permissions, shows the denied message (with a way to the app's settings) when some
 * are still missing, then tells the listener and closes.
 */
public class TedPermissionActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 10;
    private static final int REQUEST_OVERLAY = 11;
    private static final int REQUEST_SETTINGS = 12;

    private int mId;
    private TedPermission mCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getIntExtra("id", -1);
        mCheck = TedPermission.pending.get(mId);
        if (mCheck == null) {
            finish();
            return;
        }
        // A recreated screen waits for the answer the first one asked for.
        if (savedInstanceState != null) {
            return;
        }
        if (mCheck.rationaleMessage == null) {
            askOverlay();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(mCheck.rationaleTitle)
                .setMessage(mCheck.rationaleMessage)
                .setCancelable(false)
                .setPositiveButton(mCheck.rationaleConfirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askOverlay();
                    }
                }).show();
    }

    private void askOverlay() {
        ArrayList<String> denied = TedPermission.deniedPermissions(this, mCheck.permissions);
        if (denied.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        } else {
            askPermissions();
        }
    }

    private void askPermissions() {
        ArrayList<String> denied = TedPermission.deniedPermissions(this, mCheck.permissions);
        // The overlay permission is granted on its settings page, never by the system dialog.
        denied.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (denied.isEmpty()) {
            showDenied();
        } else {
            requestPermissions(denied.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            showDenied();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            askPermissions();
        } else if (requestCode == REQUEST_SETTINGS) {
            report();
        }
    }

    /**
     * Reports at once when nothing is denied or no denied message is set. Otherwise the message
     * offers the app's settings page (the answer is reported on return) or closing.
     */
    private void showDenied() {
        if (TedPermission.deniedPermissions(this, mCheck.permissions).isEmpty() || mCheck.deniedMessage == null) {
            report();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(mCheck.deniedTitle)
                .setMessage(mCheck.deniedMessage)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        report();
                    }
                })
                .setNegativeButton(mCheck.deniedCloseButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report();
                    }
                })
                .setPositiveButton(mCheck.gotoSettingButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())), REQUEST_SETTINGS);
                    }
                }).show();
    }

    private void report() {
        TedPermission.pending.remove(mId);
        finish();
        ArrayList<String> denied = TedPermission.deniedPermissions(this, mCheck.permissions);
        if (denied.isEmpty()) {
            mCheck.listener.onPermissionGranted();
        } else {
            mCheck.listener.onPermissionDenied(denied);
        }
    }
}
