/*
 * Builds LoginActivity under Robolectric, directly or through Driver.logIn, and checks the form,
 * the startup data load and what each kind of account leads to. Gaining window focus starts the
 * load into the startUpData preferences. A good login saves the session into userInformation and
 * GroupData and starts HomeActivity. Other accounts get a toast, an alert, the SMS verification
 * screen or the profile screen.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the launcher starts and loads the startup data; a driver logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsTheLoginFormAndKeepsTheStartupData() throws Exception {
        // Driver.device prepares the device before the launcher is built directly rather than
        // through Driver.logIn.
        Driver.device();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.phone) instanceof EditText);
        assertTrue(login.findViewById(R.id.pw) instanceof EditText);
        assertTrue(login.findViewById(R.id.license) instanceof EditText);
        assertEquals("登入", Screen.text(login, R.id.loginBtn));
        assertEquals("註冊", Screen.text(login, R.id.regBtn));

        // The load starts on focus gain; the test waits up to 5000 ms for the activeRedDriver key,
        // then reads the other values.
        login.onWindowFocusChanged(true);
        SharedPreferences startUp = login.getSharedPreferences("startUpData", 0);
        assertTrue(Screen.until(() -> startUp.contains("activeRedDriver"), 5000));
        assertEquals("23330002", startUp.getString("redRoyalTaxiDriverHotline", ""));
        assertEquals("21110006", startUp.getString("blueGodTaxiDriverHotline", ""));
        assertEquals("startup_background", startUp.getString("backgroundTag", ""));
    }

    @Test
    public void driverLogsInToHomeWithTheSessionSaved() throws Exception {
        LoginActivity login = Driver.logIn(Driver.DRIVER, "driver123");
        Intent next = Driver.next(login, 5000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = login.getSharedPreferences("userInformation", 0);
        // Only the presence of a token is checked, not its value.
        assertTrue(user.getString("token", "").length() > 0);
        assertEquals(Driver.DRIVER, user.getString("phone", ""));
        // The flag is kept as the string "false", not as a boolean.
        assertEquals("false", user.getString("isManager", ""));
        assertEquals("RED", user.getString("taxiType", ""));
        assertEquals("nothing", login.getSharedPreferences("GroupData", 0).getString("myMainGroupID", ""));
    }

    @Test
    public void loginErrorsShowWhatTheServerSaid() throws Exception {
        LoginActivity wrong = Driver.logIn(Driver.DRIVER, "wrong-password");
        // A wrong password gives a toast; the toast text itself is the failure message if it is
        // empty.
        assertTrue(Screen.until(() -> Screen.toast() != null, 5000));
        assertTrue(Screen.toast(), Screen.toast().length() > 0);

        LoginActivity waiting = Driver.logIn(Driver.WAITING_APPROVAL, "driver123");
        assertTrue(Screen.until(() -> Screen.alert() != null, 5000));
        assertEquals(waiting.getString(R.string.thanks_for_login), Screen.alert());
        // A driver waiting for approval gets an alert and stays on the login screen, since nothing
        // starts within 200 ms.
        assertEquals(null, Driver.next(waiting, 200));
    }

    @Test
    public void loginLeadsToVerificationOrToTheProfileFirst() throws Exception {
        LoginActivity verify = Driver.logIn(Driver.NEED_VERIFY, "driver123");
        Intent sms = Driver.next(verify, 5000);
        assertEquals(SMSAuthActivity.class.getName(), sms.getComponent().getClassName());
        // The verification screen is told the reason, loginAuth, and the phone number to verify.
        assertEquals("loginAuth", sms.getStringExtra("type"));
        assertEquals(Driver.NEED_VERIFY, sms.getStringExtra("phone"));

        LoginActivity update = Driver.logIn(Driver.WAITING_UPDATE, "driver123");
        assertTrue(Screen.until(() -> Screen.alert() != null, 5000));
        assertEquals(update.getString(R.string.account_verification_is_needed), Screen.alert());
        // Only the alert's positive button leads on to the profile screen.
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent profile = Driver.next(update, 1000);
        assertEquals(ProfileSettingActivity.class.getName(), profile.getComponent().getClassName());
    }
}
