package com.obnolix.royal_taxi.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder that checks a set of permissions and tells a PermissionListener. When every permission
 * is held (SYSTEM_ALERT_WINDOW counts as held when the app may draw over other apps) the listener
 * is told at once; otherwise TedPermissionActivity asks for the missing ones and reports those
 * still denied.
 */
public class TedPermission {

    /**
     * Checks waiting for their TedPermissionActivity, by the id passed in its intent.
     */
    static final Map<Integer, TedPermission> pending = new HashMap<>();
    private static int nextId;

    private Context context;
    PermissionListener listener;
    String[] permissions = new String[0];
    String rationaleTitle, rationaleMessage, rationaleConfirmText;
    String deniedTitle, deniedMessage, gotoSettingButtonText, deniedCloseButtonText;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleTitle(String rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return this;
    }

    /**
     * Shown before the system asks, with the rationale confirm button.
     */
    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setRationaleConfirmText(String rationaleConfirmText) {
        this.rationaleConfirmText = rationaleConfirmText;
        return this;
    }

    public TedPermission setDeniedTitle(String deniedTitle) {
        this.deniedTitle = deniedTitle;
        return this;
    }

    /**
     * Shown when something is still denied, with a button to the app's settings and a close
     * button. Without it the denial is reported straight away.
     */
    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String gotoSettingButtonText) {
        this.gotoSettingButtonText = gotoSettingButtonText;
        return this;
    }

    public TedPermission setDeniedCloseButtonText(String deniedCloseButtonText) {
        this.deniedCloseButtonText = deniedCloseButtonText;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        if (deniedPermissions(context, permissions).isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        int id = nextId++;
        pending.put(id, this);
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * The permissions of the list that are not held.
     */
    static ArrayList<String> deniedPermissions(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean held;
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                held = Settings.canDrawOverlays(context);
            } else {
                held = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (!held) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
