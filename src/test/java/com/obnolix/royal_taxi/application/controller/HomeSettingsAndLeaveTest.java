/*
 * Opens HomeActivity directly with the token of Driver.DRIVER, overlay permission granted and
 * location on, and drains what the start records. It then works the settings popup from the home
 * menu and the logout and back-key flows. The settings tests check that the checkboxes write to
 * SharedPreferences that home reads back, that the small toast size takes effect and what the GPS
 * check says in each location state. The leaving tests check that LocationMonitoringService is
 * stopped and LoginActivity starts with exactly the clear-top and new-task flags.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.services.LocationMonitoringService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 and 19: the settings dialog of the home menu; logging out and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsAndLeaveTest {

    /**
     * Both set by openHome and used by every test and helper.
     */
    private Application app;
    private HomeActivity home;

    @Test
    public void settingsDialogChangesWhatTheAppReads() throws Exception {
        openHome();
        PopupWindow settings = openSettings();
        CheckBox mute = settings.getContentView().findViewById(R.id.setting_menuitem_mute_item);
        CheckBox window = settings.getContentView().findViewById(R.id.setting_menuitem_window_item);
        // Defaults on a fresh home: sound muted, floating window off.
        assertTrue("muted until asked", mute.isChecked());
        assertFalse("the window is off at each login", window.isChecked());

        mute.performClick();
        assertFalse(mute.isChecked());
        // The default of true passed here means a false result proves the click wrote the
        // preference.
        assertFalse(app.getSharedPreferences("MuteSound", 0).getBoolean("EnableMuteSound", true));

        window.performClick();
        assertTrue(window.isChecked());
        assertTrue(app.getSharedPreferences("FloatingWindow", 0).getBoolean("EnableFloatingWindow", false));
        // This broadcast makes home apply the floating-window preference; Screen.run(100) gives it
        // time to be handled.
        app.sendBroadcast(new Intent("mainService.Home"));
        Screen.run(100);
        assertEquals(View.VISIBLE, home.getFloatingWindow().getVisibility());

        settings.getContentView().findViewById(R.id.setting_toast_small_tv).performClick();
        // The small size is 20, and the next toast's text must be 20 sp converted through the
        // display metrics, within 0.01 px.
        assertEquals(20, UtilToolsManager.getInstance(app).getToastSize());
        assertEquals("成功", Screen.toast());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastMsg);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()), toast.getTextSize(), 0.01);

        settings.getContentView().findViewById(R.id.setting_menuitem_gps_checking_item).performClick();
        // The GPS check closes the popup before showing its result alert.
        assertFalse(settings.isShowing());
        assertEquals(home.getString(R.string.gps_checked_ok), Screen.alert());

        // A newly opened popup must show the saved states, not the defaults.
        PopupWindow again = openSettings();
        assertFalse(((CheckBox) again.getContentView().findViewById(R.id.setting_menuitem_mute_item)).isChecked());
        assertTrue(((CheckBox) again.getContentView().findViewById(R.id.setting_menuitem_window_item)).isChecked());
    }

    @Test
    public void gpsCheckSaysWhatTheDeviceLacksAndTheWindowTurnedOffStaysHidden() throws Exception {
        openHome();
        LocationManager location = app.getSystemService(LocationManager.class);
        // With location off, the check asks for GPS, and its positive button opens the system
        // location settings.
        shadowOf(location).setLocationEnabled(false);
        openSettings().getContentView().findViewById(R.id.setting_menuitem_gps_checking_item).performClick();
        assertEquals("請打開GPS定位方可使用我們的服務", Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.run(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Sensors-only mode counts as too low an accuracy and gets its own message.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        openSettings().getContentView().findViewById(R.id.setting_menuitem_gps_checking_item).performClick();
        assertEquals("請提高GPS精準度，方可使用我們的服務", Screen.alert());

        PopupWindow settings = openSettings();
        // Two clicks turn the window on and off again; the default of true in the read shows false
        // was really written.
        settings.getContentView().findViewById(R.id.setting_menuitem_window_item).performClick();
        settings.getContentView().findViewById(R.id.setting_menuitem_window_item).performClick();
        assertFalse(app.getSharedPreferences("FloatingWindow", 0).getBoolean("EnableFloatingWindow", true));
        app.sendBroadcast(new Intent("mainService.Home"));
        Screen.run(100);
        assertEquals(View.GONE, home.getFloatingWindow().getVisibility());
    }

    @Test
    public void logOutFromTheMenuStopsTheLocationServiceAndShowsTheLoginScreen() throws Exception {
        openHome();
        // Set beforehand so that logout's reset of the flag can be seen.
        UtilToolsManager.setControlADDialogOpen(true);
        home.findViewById(R.id.imageButton).performClick();
        home.findViewById(R.id.logoutMenuItem).performClick();
        assertEquals(home.getString(R.string.confirm_exit), Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.run(100);

        assertStoppedLocationService();
        assertFalse(UtilToolsManager.getControlADDialogOpen());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // assertEquals on the flags means no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        // Building LoginActivity from that very intent shows it lands on the login form.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertTrue(Screen.text(screen.getWindow().getDecorView()).contains("登入"));
        assertTrue(screen.findViewById(R.id.phone) instanceof EditText);
    }

    @Test
    public void backKeyAsksFirstAndLeavesOnlyWhenConfirmed() throws Exception {
        openHome();
        UtilToolsManager.setControlADDialogOpen(true);
        backKey();
        assertEquals(home.getString(R.string.confirm_leave), Screen.alert());
        // The negative button must start nothing, stop no service and leave home running.
        Screen.alertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screen.run(100);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(home.isFinishing());

        backKey();
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.run(100);
        assertStoppedLocationService();
        // Unlike logout, leaving with the back key keeps the flag set.
        assertTrue("leaving keeps the ad flag", UtilToolsManager.getControlADDialogOpen());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    /** Logs the driver in and opens home with the floating window service bound; the start's own screens are let go. */
    private void openHome() throws Exception {
        // No login screen is used here; the token is set up first, so home opens as that driver.
        Driver.token(Driver.DRIVER);
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        home = Driver.home().get();
        Screen.run(500);
        // Each call removes one recorded item, so these empty loops drain the queues until null
        // and the tests see only what they cause.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission screen of the take-order tab
        }
        while (shadowOf(app).getNextStoppedService() != null) {
            // none expected; cleared so that the tests see only their own
        }
    }

    /** Opens the menu and taps its settings item; the settings popup. */
    private PopupWindow openSettings() throws Exception {
        // The settings item lives in the menu, so the menu button is tapped first.
        home.findViewById(R.id.imageButton).performClick();
        home.findViewById(R.id.settingMenuItem).performClick();
        PopupWindow settings = Screen.popup();
        assertTrue(settings.isShowing());
        // The text check confirms the popup shown is the settings one.
        assertTrue(Screen.text(settings.getContentView()).contains("檢查GPS"));
        return settings;
    }

    private void backKey() {
        // A full press, down then up, is sent as a real key would be.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void assertStoppedLocationService() {
        // The queue was drained in openHome, so the first stopped service is the one stopped by
        // leaving.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(LocationMonitoringService.class.getName(), stopped.getComponent().getClassName());
    }
}
