/*
 * Robolectric tests of the floating order window that HomeActivity owns and FloatingWindowService
 * drives. They check when it shows, given the saved EnableFloatingWindow flag and which package is
 * on top, what its order cells and header taps send back to home, and how home copes when adding
 * an overlay window fails. Each test logs a driver in through Driver, writes the flag, opens home
 * with its order list and keeps the window view in fields. inFront fakes the running process, top
 * task and home-screen launcher, then advances the main looper before visibility is read. A tap
 * starts an intent toward HomeActivity, which the tests take from the shadow application and hand
 * back with newIntent.
 */
package com.obnolix.royal_taxi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.controller.TakeOrderActivity;
import com.obnolix.royal_taxi.application.view.FloatingWindowView;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/** Job 16: the floating order window over other apps, its service and its taps. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

    /** Accounts of data.json that only this test uses: the driver at the window, the one who makes the orders. */
    private static final String TAKER = "97531001", OWNER = "97531003";

    private Application app;
    /**
     * Kept between openHome calls so a second call closes the earlier home before opening another
     * one.
     */
    private ActivityController<HomeActivity> home;
    /**
     * The view home returns from getFloatingWindow; tests read its visibility, its parent and its
     * child cells.
     */
    private FloatingWindowView window;

    @Test
    public void newOrderShowsACellOnTheHomeScreenAndItsTapHoldsTheOrder() throws Exception {
        // The owner's token is taken before openHome logs the taker in, so the order below is made
        // by another account than the one at the window.
        String owner = Driver.token(OWNER);
        openHome(true);
        // startedServices removes each intent it reads, so this is the only check of the
        // started-service queue in the test.
        assertTrue("home starts the service", startedServices().contains(FloatingWindowService.class.getName()));
        assertEquals("the take-order tab binds it", 1, shadowOf(app).getBoundServiceConnections().size());
        inFront("com.example.launcher");
        assertEquals(View.VISIBLE, window.getVisibility());

        // The nanoTime suffix makes the start point unique, so cell matches this order and not one
        // already in the data.
        String startPoint = "彌敦道 " + System.nanoTime();
        // Appending "" turns the returned id into a String, to compare with the oID extras below.
        String oID = Driver.order(owner, "1", startPoint, "旺角", null) + "";
        View cell = cell(startPoint);
        assertNotNull("no cell for order " + oID + ":\n" + Screen.text(window), cell);
        // Tapping the cell's content starts an activity aimed at HomeActivity, carrying action
        // "order_selected" and the order's oID.
        cell.findViewById(R.id.ordercontent).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("order_selected", back.getStringExtra("action"));
        assertEquals(oID, back.getStringExtra("oID"));

        // Handing the intent back to home must lead it to start TakeOrderActivity for the same oID
        // within 5000 ms; the server then answers status 1 for the taker's current order.
        home.newIntent(back);
        Intent taking = Driver.next(home.get(), 5000);
        assertEquals(TakeOrderActivity.class.getName(), taking.getComponent().getClassName());
        assertEquals(oID, taking.getStringExtra("oID"));
        assertTrue(Driver.http(Driver.token(), "GET", "currentOrder/" + oID, null).contains("\"status\":1"));
    }

    @Test
    public void windowShowsOnlyOverTheHomeScreenWhenTurnedOnAndItsHeaderTapsPickThePage() throws Exception {
        // With the flag off, the window stays GONE even with the launcher on top.
        openHome(false);
        inFront("com.example.launcher");
        assertEquals("turned off at login", View.GONE, window.getVisibility());

        // openHome closes the first home before opening a new one with the flag on.
        openHome(true);
        inFront("com.example.launcher");
        assertEquals(View.VISIBLE, window.getVisibility());
        // Any package other than the launcher hides it; going from the launcher back to this app
        // also hides it.
        inFront("com.example.maps");
        assertEquals(View.GONE, window.getVisibility());
        inFront("com.example.launcher");
        inFront(app.getPackageName());
        assertEquals(View.GONE, window.getVisibility());

        // The page indices follow the header taps: "make_order" moves the pager to page 2,
        // "take_order" to page 1.
        ViewPager pager = home.get().findViewById(R.id.pager);
        window.findViewById(R.id.takeordertextview).performClick();
        Intent makeOrder = shadowOf(app).getNextStartedActivity();
        assertEquals("make_order", makeOrder.getStringExtra("action"));
        home.newIntent(makeOrder);
        assertEquals(2, pager.getCurrentItem());
        window.findViewById(R.id.ordertextview).performClick();
        Intent takeOrder = shadowOf(app).getNextStartedActivity();
        assertEquals("take_order", takeOrder.getStringExtra("action"));
        home.newIntent(takeOrder);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @Config(shadows = NoOverlayPermission.class)
    public void withoutTheOverlayPermissionTheWindowNeverShowsAndHomeGoesOn() throws Exception {
        // openHome is not used here because it asserts the window has a parent, which the refusing
        // window manager prevents.
        app = RuntimeEnvironment.getApplication();
        Driver.token(TAKER);
        app.getSharedPreferences("FloatingWindow", 0).edit().putBoolean("EnableFloatingWindow", true).commit();
        inFront(app.getPackageName());
        home = Driver.homeWithOrderList();
        window = home.get().getFloatingWindow();
        // The overlay add threw, so the window never got a parent, yet home opened.
        assertNull(window.getParent());
        inFront("com.example.launcher");
        assertEquals(View.GONE, window.getVisibility());
        // Closed here because no later openHome call closes it.
        Driver.close(home);
    }

    /** The window manager of a device where the app may not draw over other apps. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class NoOverlayPermission extends ShadowWindowManagerImpl {
        /**
         * Only overlay windows are refused; other windows, such as the activity's own, go on to
         * the normal shadow.
         */
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // The cast relies on params passed to the window manager being
            // WindowManager.LayoutParams.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                throw new WindowManager.BadTokenException("Unable to add window -- permission denied for window type 2038");
            }
            super.addView(view, params);
        }
    }

    /** Opens home for the taker, the window turned on or off as the settings dialog leaves it, this app in front. */
    private void openHome(boolean windowOn) throws Exception {
        // Only one home and one floating window exist at a time.
        if (home != null) {
            Driver.close(home);
        }
        app = RuntimeEnvironment.getApplication();
        Driver.token(TAKER);
        // Overlay drawing is allowed so the window is added and the parent assertion below holds.
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes the flag at once, before home is built and reads it.
        app.getSharedPreferences("FloatingWindow", 0).edit().putBoolean("EnableFloatingWindow", windowOn).commit();
        inFront(app.getPackageName());
        home = Driver.homeWithOrderList();
        window = home.get().getFloatingWindow();
        // The window is attached whether the flag is on or off; the flag only affects visibility.
        assertTrue(window.getParent() != null);
        Screen.run(1500);
        // The empty loop drains every activity started during start-up, so the next
        // getNextStartedActivity returns only what a window tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission screens of the start
        }
    }

    /** Puts the package in front (this app, the home screen "com.example.launcher", or another app) and lets the service see it. */
    private void inFront(String packageName) {
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        // The process is marked foreground only when the package is this app, cached otherwise.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = packageName.equals(app.getPackageName())
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task's activity is named packageName + ".Main", e.g. "com.example.maps.Main".
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(manager).setTasks(Collections.singletonList(task));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Main";
        // Registering the launcher for ACTION_MAIN with CATEGORY_HOME makes "com.example.launcher"
        // the home screen; other packages are ordinary apps.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // 1100 ms of main-looper time pass, so the window's visibility has updated before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The window's cell whose start point is the order's, waiting for it to come. */
    private View cell(String startPoint) throws Exception {
        // A one-element array lets the lambda store the match.
        View[] found = new View[1];
        Screen.until(() -> {
            // Child 0 is skipped; cells are searched from index 1 and the last match wins.
            for (int i = 1; i < window.getChildCount(); i++) {
                if (Screen.text(window.getChildAt(i)).contains(startPoint)) {
                    found[0] = window.getChildAt(i);
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    private String startedServices() {
        StringBuilder names = new StringBuilder();
        // Each getNextStartedService call removes the intent it returns, so a second call of this
        // method returns only services started after the first.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.append(intent.getComponent().getClassName()).append('\n');
        }
        return names.toString();
    }
}
