package com.obnolix.royal_taxi.manager;

import java.util.ArrayList;

/**
 * Told by TedPermission whether every permission asked for is held.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
