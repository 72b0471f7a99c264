package com.obnolix.royal_taxi.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.manager.RequestAPIManager;

/**
 * Follows the device's location through the GPS and network providers, keeps the latest one as
 * "longitude" / "latitude" strings in the "userInformation" preferences and reports it to the
 * server (reportLocation). Without the location permission it does nothing.
 */
public class LocationMonitoringService extends Service implements LocationListener {

    private LocationManager mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.getAllProviders().contains(provider)) {
                    // At most one fix every 10 seconds from each provider.
                    mLocationManager.requestLocationUpdates(provider, 10000, 0, this);
                }
            }
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        String longitude = "" + location.getLongitude();
        String latitude = "" + location.getLatitude();
        SharedPreferences.Editor editor = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
        editor.putString("longitude", longitude);
        editor.putString("latitude", latitude);
        editor.commit();
        // The answer changes nothing here; the next fix is reported anyway.
        RequestAPIManager.getInstance(this).reportCurrentLocationAPIRequest(longitude, latitude, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
            }

            @Override
            public void onErrorResponse(String error, String code) {
            }
        });
    }
}
