/*
 * Robolectric tests for phone verification with SMSAuthActivity, in its registration mode
 * ("RegisAuth") and its login mode ("loginAuth"). Each test follows the intents from screen to
 * screen: open builds the activity from an intent after asserting its target, and verify runs the
 * accept tap, the phone call, the return to the app and the delayed status check. The register
 * test goes on through RegisterActivity and back to LoginActivity; the other tests cover a
 * rotation, leaving early and a check made from a different device.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;
import java.util.UUID;

/** Jobs 3 and 4: registering a driver through phone verification, and the verification a login asks for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SMSAuthActivityTest {

    /** A driver of data.json whose login asks for verification, for this test alone. */
    private static final String MUST_VERIFY = "97890123";

    private static ActivityController<SMSAuthActivity> open(Intent intent) {
        // A wrong intent fails here, before an activity is built from it.
        assertEquals(SMSAuthActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SMSAuthActivity> controller = Robolectric.buildActivity(SMSAuthActivity.class, intent).setup();
        // Idling lets the first screen that the activity posts appear before the caller looks for
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Accepts the terms: requestVerify, the verification call, back from the call, and after the
     * wait getVerifyStatus. otherDevice: the status is asked from a device that never asked.
     */
    private static void verify(ActivityController<SMSAuthActivity> controller, boolean otherDevice) throws Exception {
        SMSAuthActivity sms = controller.get();
        sms.findViewById(R.id.sms_tnc_accept_btn).performClick();
        // A one-slot array lets the lambda keep the intent it last read; started activities that
        // are not ACTION_CALL are passed over until the call appears.
        Intent[] call = new Intent[1];
        assertTrue(Screen.until(() -> (call[0] = shadowOf(sms).getNextStartedActivity()) != null
                && Intent.ACTION_CALL.equals(call[0].getAction()), 5000));
        // The verification call dials the fixed number tel:12345678.
        assertEquals("tel:12345678", call[0].getDataString());
        if (otherDevice) {
            // Overwriting the InstanceID id with a random UUID makes the status check come from an
            // id that never asked for verification.
            sms.getSharedPreferences("InstanceID", 0).edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        // Pausing and resuming stands for returning from the call, and advancing the looper by 10
        // seconds lets the delayed getVerifyStatus run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void newDriverVerifiesThePhoneRegistersAndWaitsForApproval() throws Exception {
        // Builds an 8-digit number starting with 6: nextInt(9000000) gives 0 to 8999999, so for
        // example 234 yields "61000234"; the random part lets each run register a new phone.
        String phone = "6" + (1000000 + new Random().nextInt(9000000));
        Driver.device();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent regisAuth = Driver.tap(login, R.id.regBtn);
        // The register button's intent carries type "RegisAuth".
        assertEquals("RegisAuth", regisAuth.getStringExtra("type"));
        ActivityController<SMSAuthActivity> controller = open(regisAuth);
        SMSAuthActivity sms = controller.get();
        Screen.type(sms, R.id.auth_phone_edit_text, phone);
        sms.findViewById(R.id.auth_phone_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        verify(controller, false);
        // The success screen counts as shown once its register button exists.
        assertTrue(Screen.until(() -> sms.findViewById(R.id.auth_success_register_btn) != null, 5000));
        assertEquals(phone, Screen.text(sms, R.id.auth_success_phone_text_view));

        Intent form = Driver.tap(sms, R.id.auth_success_register_btn);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
        assertEquals(phone, Screen.text(register, R.id.register_driver_phone));
        RegisterActivityTest.fill(register, "小新");
        // Item 1 is picked in each of the three spinners before submitting.
        for (int spinner : new int[] {R.id.register_driver_available_hours_spinner, R.id.register_driver_taxi_type_spinner,
                R.id.register_taxi_car_category_spinner}) {
            register.findViewById(spinner).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        }
        Uri picture = Driver.picture(1600, 1200);
        for (int photo : RegisterActivityTest.PHOTOS) {
            Driver.pickPhoto(register, photo, picture);
            // The cropper returns the picture fitted into 1280 x 1280.
            assertEquals(1280, ((BitmapDrawable) ((ImageView) register.findViewById(photo)).getDrawable()).getBitmap().getWidth());
        }
        register.findViewById(R.id.register_driver_account_btn).performClick();
        // Accepts the are-the-details-right question, which sends the registration.
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> register.getString(R.string.thanks_for_registration).equals(Screen.alert()), 10000));
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Driver.next(register, 1000).getComponent().getClassName());

        // The stand-in holds the driver, waiting for approval.
        LoginActivity waiting = Driver.logIn(phone, "secret88");
        // The new account can log in, but it is shown the thanks_for_login alert instead of
        // reaching home.
        assertTrue(Screen.until(() -> Screen.alert() != null, 5000));
        assertEquals(waiting.getString(R.string.thanks_for_login), Screen.alert());
    }

    @Test
    public void driverWhoMustVerifyAcceptsAndThenLogsInToHome() throws Exception {
        LoginActivity login = Driver.logIn(MUST_VERIFY, "driver123");
        // MUST_VERIFY's login leads to the verification screen in "loginAuth" mode.
        Intent loginAuth = Driver.next(login, 5000);
        assertEquals("loginAuth", loginAuth.getStringExtra("type"));
        ActivityController<SMSAuthActivity> controller = open(loginAuth);
        // turned, the screen shows one terms screen, which verifies the login's phone
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child after recreating: the recreated activity holds a single terms screen.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.sms_auth_fragment_container)).getChildCount());
        verify(controller, false);
        // Success is shown in a popup window, not a dialog.
        assertTrue(Screen.until(() -> Screen.popup() != null && Screen.popup().isShowing(), 5000));
        View popup = Screen.popup().getContentView();
        assertEquals(login.getString(R.string.phone_num_verify_success),
                Screen.text(popup, R.id.custom_normal_dialog_title));
        popup.findViewById(R.id.custom_normal_dialog_btn).performClick();
        // The popup's button returns to LoginActivity; the next login then goes straight to
        // HomeActivity.
        Intent back = Driver.next(controller.get(), 1000);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        LoginActivity again = Driver.logIn(MUST_VERIFY, "driver123");
        assertEquals(HomeActivity.class.getName(), Driver.next(again, 5000).getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheStatusCheckEndsIt() throws Exception {
        LoginActivity login = Driver.logIn(Driver.NEED_VERIFY, "driver123");
        ActivityController<SMSAuthActivity> controller = open(Driver.next(login, 5000));
        SMSAuthActivity sms = controller.get();
        sms.findViewById(R.id.sms_tnc_accept_btn).performClick();
        Intent[] call = new Intent[1];
        assertTrue(Screen.until(() -> (call[0] = shadowOf(sms).getNextStartedActivity()) != null
                && Intent.ACTION_CALL.equals(call[0].getAction()), 5000));
        // The activity is destroyed after the call but before the 10-second status check; the test
        // passes if the later looper work and Screen.run complete without an error.
        controller.pause().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Screen.run(1000);
    }

    @Test
    public void failedVerificationShowsTheFailScreenAndBackLeadsToLogin() throws Exception {
        Driver.device();
        // An empty phone extra starts the registration flow on its phone-entry step, whose back
        // button returns to login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSAuthActivity.class).putExtra("type", "RegisAuth").putExtra("phone", "");
        SMSAuthActivity phoneStep = open(intent).get();
        assertEquals(LoginActivity.class.getName(), Driver.tap(phoneStep, R.id.sms_auth_backBtn).getComponent().getClassName());

        // A second activity is built from the same intent for the failing path.
        ActivityController<SMSAuthActivity> register = open(intent);
        ((EditText) register.get().findViewById(R.id.auth_phone_edit_text)).setText("60000002");
        register.get().findViewById(R.id.auth_phone_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The status is checked from another device id, so the fail screen is expected.
        verify(register, true);
        assertTrue(Screen.until(() -> register.get().findViewById(R.id.auth_fail_back_btn) != null, 5000));
        assertEquals(LoginActivity.class.getName(), Driver.tap(register.get(), R.id.auth_fail_back_btn).getComponent().getClassName());

        LoginActivity login = Driver.logIn(Driver.NEED_VERIFY, "driver123");
        ActivityController<SMSAuthActivity> loginAuth = open(Driver.next(login, 5000));
        // Login verification checked from another device also ends on the fail screen.
        verify(loginAuth, true);
        assertTrue(Screen.until(() -> loginAuth.get().findViewById(R.id.auth_fail_back_btn) != null, 5000));
    }
}
