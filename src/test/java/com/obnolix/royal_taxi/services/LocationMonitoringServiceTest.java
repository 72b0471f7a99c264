/*
 * Robolectric tests of the location service that home starts. A simulated GPS fix is saved as text
 * in the "userInformation" preferences, and the server records it as the place an order was taken.
 * It is shown as a street name from the StreetGeocoder shadow, and the distance lock uses it when
 * the driver taps an order. openHome grants location permissions, opens home, finds the
 * LocationMonitoringService start intent and creates the service from it directly. moveTo feeds
 * fixes through the LocationManager shadow and waits until the saved longitude matches.
 * StreetGeocoder keeps the last query in a static field and answers any place with one fixed
 * address.
 */
package com.obnolix.royal_taxi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.controller.TakeOrderActivity;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job 17: the device's location kept, reported to the server, named on the take-order tab and used by the distance lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMonitoringServiceTest.StreetGeocoder.class)
public class LocationMonitoringServiceTest {

    /** Accounts of data.json that only this test uses: the driver whose location is followed, the one who makes the orders. */
    private static final String DRIVER = "97531002", OWNER = "97531003";

    private Application app;
    private HomeActivity home;
    /**
     * The same manager whose shadow moveTo feeds fixes to.
     */
    private LocationManager locationManager;

    @Test
    public void locationIsKeptReportedAndNamed() throws Exception {
        // The owner's token is taken first; openHome then logs DRIVER in, and Driver.token() with
        // no argument is used for that driver's requests.
        String owner = Driver.token(OWNER);
        openHome();
        moveTo(114.1700, 22.2950);
        // Coordinates are saved as their Java string forms: 114.1700 becomes "114.17" and 22.2950
        // becomes "22.295".
        assertEquals("114.17", app.getSharedPreferences("userInformation", 0).getString("longitude", ""));
        assertEquals("22.295", app.getSharedPreferences("userInformation", 0).getString("latitude", ""));

        // Fifteen seconds of main-looper time pass before the label is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TextView label = home.findViewById(R.id.current_location_textview);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("梳士巴利道10號", label.getText().toString());
        // The geocoder was asked latitude first: 22.295, 114.17 gives "22.295,114.17".
        assertEquals("22.295,114.17", StreetGeocoder.asked);

        // Where the driver was when taking an order is what the server kept from the report.
        String oID = Driver.order(owner, "1", "彌敦道", "旺角 " + System.nanoTime(), null) + "";
        // The order is held, then taken with arriveTime 1, before the server is asked where it was
        // taken.
        assertTrue(Driver.http(Driver.token(), "POST", "holdOrder", "oID=" + oID).contains("\"status\":1"));
        assertTrue(Driver.http(Driver.token(), "POST", "takeOrder", "oID=" + oID + "&arriveTime=1").contains("\"status\":1"));
        String where = Driver.http(owner, "GET", "order/takeOrderLocation/" + oID, null);
        // The server keeps longitude first, "114.17,22.295", which is the order of the fix
        // reported above.
        assertTrue(where, where.contains("\"takeOrderLngLat\":\"114.17,22.295\""));
        // The order is marked SUCCESS so it is no longer open.
        Driver.http(Driver.token(), "POST", "order/" + oID, "status=SUCCESS");
    }

    @Test
    public void distanceLockStopsADriverFarFromTheLockedPickUp() throws Exception {
        String owner = Driver.token(OWNER);
        openHome();
        // A fix away from the order's pick-up; the tap below must be refused by the distance lock.
        moveTo(114.1872, 22.3825);
        String endPoint = "紅磡 " + System.nanoTime();
        String oID = Driver.order(owner, "1", "尖沙咀碼頭", endPoint, null) + "";
        tapRow(endPoint);
        assertEquals(home.getString(R.string.over_five_km_distance_lock), Screen.toast());
        // The refusal leaves no activity started within 500 ms and the server answers status 403
        // for the driver's current order.
        assertNull(Driver.next(home, 500));
        assertTrue(Driver.http(Driver.token(), "GET", "currentOrder/" + oID, null).contains("\"status\":403"));

        // Ten seconds of main-looper time pass before the driver moves and tries again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The same fix as in the first test; from here the tap leads to TakeOrderActivity.
        moveTo(114.1700, 22.2950);
        tapRow(endPoint);
        Intent taking = Driver.next(home, 5000);
        assertEquals(TakeOrderActivity.class.getName(), taking.getComponent().getClassName());
        assertTrue(Driver.http(Driver.token(), "GET", "currentOrder/" + oID, null).contains("\"status\":1"));
        // The order is released so the driver holds nothing afterwards.
        Driver.http(Driver.token(), "POST", "releaseOrder", "oID=" + oID);
    }

    /** Logs the driver in, opens home with the location on and allowed, and runs the location service it starts. */
    private void openHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        Driver.token(DRIVER);
        // Overlay drawing is allowed so home's start-up is not held back by the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setLocationEnabled(true);
        home = Driver.homeWithOrderList().get();
        Intent started = null;
        // Every started service is drained; the last one naming LocationMonitoringService is kept.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(LocationMonitoringService.class.getName())) {
                started = intent;
            }
        }
        assertNotNull("home starts the location service", started);
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and created here.
        Robolectric.buildService(LocationMonitoringService.class, started).create();
    }

    /** The device's GPS gives a new fix; waits for the report to reach the server. */
    private void moveTo(double longitude, double latitude) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        // The fix has 5 m accuracy and time stamps taken now, in both wall-clock and
        // elapsed-realtime terms.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // Waits up to 1000 ms until the saved longitude equals the double's string, e.g. 114.17
        // gives "114.17"; the assertion fails if it never does.
        assertTrue(Screen.until(() -> ("" + longitude).equals(app.getSharedPreferences("userInformation", 0).getString("longitude", "")), 1000));
        // A further 500 ms of running so the report has time to reach the server.
        Screen.run(500);
    }

    /** Taps the take-order row whose end point this is, once the list shows it. */
    private void tapRow(String endPoint) throws Exception {
        ListView list = home.findViewById(R.id.listView1);
        // -1 until the lambda finds the row.
        int[] row = {-1};
        assertTrue(Screen.until(() -> (row[0] = Screen.row(list, endPoint)) >= 0, 5000));
        // The row's view is built by the adapter and clicked at its position, with id 0.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
        Screen.run(800);
    }

    /** The device's geocoder (a Google service on a phone): one street for any place; it keeps what it was asked. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static so the test can read the query without the geocoder instance home made.
         */
        static String asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Kept latitude first, as the method receives them.
            asked = latitude + "," + longitude;
            Address address = new Address(Locale.TRADITIONAL_CHINESE);
            address.setAddressLine(0, "梳士巴利道10號");
            // A modifiable list with the one address.
            return new ArrayList<>(Collections.singletonList(address));
        }
    }
}
