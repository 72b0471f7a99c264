/*
 * Robolectric tests that drive the profile settings screen against the server the Driver helper
 * talks to, checking both what the screen shows and, through serverProfile, what the server holds
 * afterwards. Most tests start with open, which sets a session token for one account and then
 * waits until the nick name field is filled, so every assertion runs on loaded data. A typical
 * path types into fields, picks photos, taps an update button, asserts the next activity and the
 * toast, then reads the profile back with the session saved in the userInformation preferences.
 * Tests that change server data use separate account constants, so their edits do not disturb one
 * another.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 13: the profile screen, its password change, only-full-pay setting and e-payment details. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {

    /** Accounts of data.json that only these tests change (97130004 also collects in YedpayPaymentActivityTest). */
    private static final String NEW_DRIVER = "97130001", PASSWORD_DRIVER = "97130002", UPDATE_DRIVER = "97130003",
            EPAY_DRIVER = "97130004", OLD_DRIVER = "97130005";

    @Test
    public void driverUpdatesDetailsAndPhotosAndGoesHome() throws Exception {
        // For a normally registered account the Chinese name field is locked and the driver
        // licence picture row is hidden; the waiting-for-update test below expects the opposite.
        ProfileSettingActivity profile = open(NEW_DRIVER);
        assertEquals(NEW_DRIVER, Screen.text(profile, R.id.profile_driver_phone));
        assertEquals("WX1122", Screen.text(profile, R.id.profile_driver_license_plate_et));
        assertFalse(profile.findViewById(R.id.profile_chinese_name_et).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_driver_license_pic_layout).getVisibility());

        Screen.type(profile, R.id.profile_driver_license_plate_et, "WX1188");
        Screen.type(profile, R.id.profile_other_contact_et, "61234567");
        // The picked positions reach the server as named values: position 1 of the hours list is
        // asserted below as "evening", position 2 of the category list as "hybrid".
        choose(profile, R.id.profile_driver_available_hours_spinner, 1);
        choose(profile, R.id.profile_taxi_car_category_spinner, 2);
        // Both photos are picked before the update tap, so the request carries new pictures as
        // well as text.
        Driver.pickPhoto(profile, R.id.profile_driver_identity_pic_iv, Driver.picture(1600, 1200));
        Driver.pickPhoto(profile, R.id.profile_license_plate_pic_iv, Driver.picture(1600, 1200));
        profile.findViewById(R.id.profile_update_detail_btn).performClick();
        // Asserts that a successful update leaves the profile screen and that the next activity is
        // HomeActivity, found within the 5000 limit.
        assertEquals(HomeActivity.class.getName(), Driver.next(profile, 5000).getComponent().getClassName());
        assertEquals(profile.getString(R.string.updated), Screen.toast());
        // The new plate is also cached on the device under userLicensePlate, besides being sent to
        // the server.
        assertEquals("WX1188", profile.getSharedPreferences("userInformation", 0).getString("userLicensePlate", ""));

        // Read back from the server with the saved token, so these checks prove that the values
        // were uploaded and not just kept on the screen.
        JsonObject kept = serverProfile(profile);
        assertEquals("WX1188", kept.get("licensePlate").getAsString());
        assertEquals("61234567", kept.get("otherPhone").getAsString());
        assertEquals("evening", kept.get("driverShift").getAsString());
        assertEquals("hybrid", kept.get("taxiCategory").getAsString());
        // A picture counts as uploaded when the stored link downloads to at least one byte.
        assertTrue(Driver.download(kept.get("licensePlatePic").getAsString()).length > 0);
        assertTrue(Driver.download(kept.get("taxiDriverRegistrationPic").getAsString()).length > 0);
    }

    @Test
    public void driverWaitingForUpdateFillsTheFullFormFirst() throws Exception {
        LoginActivity login = Driver.logIn(UPDATE_DRIVER, "driver123");
        // Logging in as UPDATE_DRIVER raises an alert, and its positive button leads to the
        // profile form.
        assertTrue(Screen.until(() -> Screen.alert() != null, 5000));
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = Driver.next(login, 1000);
        assertEquals("loginAuth", intent.getStringExtra("type"));
        // Built from the login's own intent, so the screen runs in "loginAuth" mode: no back
        // button, no personal or e-payment sections, and an editable Chinese name.
        ProfileSettingActivity profile = loaded(Robolectric.buildActivity(ProfileSettingActivity.class, intent).setup().get());
        assertEquals(View.GONE, profile.findViewById(R.id.backBtn).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.personal_info_section).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.epay_info_section).getVisibility());
        assertTrue(profile.findViewById(R.id.profile_chinese_name_et).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_driver_license_pic_layout).getVisibility());

        Screen.type(profile, R.id.profile_chinese_name_et, "馬國強");
        Screen.type(profile, R.id.profile_english_name_et, "Ma Kwok Keung");
        Screen.type(profile, R.id.profile_other_contact_et, "62345678");
        Driver.pickPhoto(profile, R.id.profile_driver_identity_pic_iv, Driver.picture(1600, 1200));
        Driver.pickPhoto(profile, R.id.profile_license_plate_pic_iv, Driver.picture(1600, 1200));
        // The third photo is required here because this mode shows the driver licence picture row.
        Driver.pickPhoto(profile, R.id.profile_driver_license_pic_iv, Driver.picture(1600, 1200));
        profile.findViewById(R.id.profile_update_detail_btn).performClick();
        assertEquals(HomeActivity.class.getName(), Driver.next(profile, 5000).getComponent().getClassName());

        JsonObject kept = serverProfile(profile);
        // Completing the full form moves the account to "normal" on the server.
        assertEquals("normal", kept.get("accountInfoStatus").getAsString());
        assertEquals("馬國強", kept.get("chineseName").getAsString());
        assertEquals("Ma Kwok Keung", kept.get("englishName").getAsString());
    }

    @Test
    public void oldDriverSeesTheShortFormAndStaysAfterUpdating() throws Exception {
        ProfileSettingActivity profile = open(OLD_DRIVER);
        // In the short form each of these five rows is hidden.
        for (int id : new int[] {R.id.profile_update_password_layout, R.id.profile_chinese_name_layout,
                R.id.profile_other_contact_layout, R.id.profile_driver_license_pic_layout, R.id.profile_driver_available_hours_layout}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
        Screen.type(profile, R.id.profile_driver_identity_et, "TD20015");
        Driver.pickPhoto(profile, R.id.profile_driver_identity_pic_iv, Driver.picture(1600, 1200));
        Driver.pickPhoto(profile, R.id.profile_license_plate_pic_iv, Driver.picture(1600, 1200));
        profile.findViewById(R.id.profile_update_detail_btn).performClick();
        // On this form an update does not navigate away: the test waits for the updated toast and
        // then asserts that no activity starts within 200.
        assertTrue(Screen.until(() -> profile.getString(R.string.updated).equals(Screen.toast()), 5000));
        assertNull(Driver.next(profile, 200));

        JsonObject kept = serverProfile(profile);
        assertEquals("TD20015", kept.get("taxiDriverRegistrationNumber").getAsString());
        // The update keeps the account in "old" status while still storing the registration number
        // and the photos.
        assertEquals("old", kept.get("accountInfoStatus").getAsString());
        assertTrue(Driver.download(kept.get("licensePlatePic").getAsString()).length > 0);
    }

    @Test
    public void passwordChangeSendsTheDriverToLogInAgain() throws Exception {
        ProfileSettingActivity profile = open(PASSWORD_DRIVER);
        Screen.type(profile, R.id.profile_update_password_et, "secret789");
        Screen.type(profile, R.id.profile_confirm_update_password_et, "secret789");
        profile.findViewById(R.id.profile_update_password_btn).performClick();
        assertTrue(Screen.until(() -> Screen.alert() != null, 5000));
        assertEquals(profile.getString(R.string.password_updated_please_relogin), Screen.alert());
        // The stored password is replaced with an empty string; because the default passed is
        // null, the check also proves that the key is still present.
        assertEquals("", profile.getSharedPreferences("userInformation", 0).getString("userPw", null));
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Driver.next(profile, 1000).getComponent().getClassName());

        LoginActivity old = Driver.logIn(PASSWORD_DRIVER, "driver123");
        // Logging in with the old password ends in a toast and no navigation, so the change really
        // reached the server.
        assertTrue(Screen.until(() -> Screen.toast() != null, 5000));
        assertNull(Driver.next(old, 200));
        LoginActivity again = Driver.logIn(PASSWORD_DRIVER, "secret789");
        assertEquals(HomeActivity.class.getName(), Driver.next(again, 5000).getComponent().getClassName());
    }

    @Test
    public void onlyFullPaySettingIsKeptAndFiltersTheOrderList() throws Exception {
        // nanoTime makes the start point unique, so rows left over from earlier runs cannot
        // satisfy the list checks.
        String place = "旺角 " + System.nanoTime();
        // Both orders are created under EPAY_DRIVER's token; they differ only in the second
        // argument, "1" against "0", and in their start point suffix.
        Driver.token(EPAY_DRIVER);
        Driver.order(null, "1", place + " 全數", "中環", null);
        Driver.order(null, "0", place + " 折扣", "中環", null);

        // open switches the token to NEW_DRIVER, whose order list is the one checked below.
        ProfileSettingActivity profile = open(NEW_DRIVER);
        SharedPreferences user = profile.getSharedPreferences("userInformation", 0);
        CheckBox onlyFullPay = profile.findViewById(R.id.settingMenuItemOnlyFullPayOrderCheckBox);
        assertFalse(onlyFullPay.isChecked());
        // Ticks the box, which starts unticked for this account.
        onlyFullPay.performClick();
        profile.findViewById(R.id.profile_update_order_selection_btn).performClick();
        assertEquals(HomeActivity.class.getName(), Driver.next(profile, 5000).getComponent().getClassName());
        // The default passed is true, so this check only passes if the setting was actually
        // written, and written as false.
        assertFalse(user.getBoolean("OnlyFullPayOrderEnabled", true));
        assertFalse(serverProfile(profile).get("acceptDiscount").getAsBoolean());

        ActivityController<HomeActivity> home = Driver.home();
        ListView orders = home.get().findViewById(R.id.listView1);
        // Waits up to 10000 for the "1" order to be listed; only after that is the absence of the
        // "0" order meaningful.
        assertTrue(Screen.until(() -> startPoints(orders).contains(place + " 全數"), 10000));
        assertFalse(startPoints(orders).contains(place + " 折扣"));
        Driver.close(home);

        // Reopening shows the box ticked again, restored from the saved setting; unticking and
        // saving turns acceptDiscount back to true.
        ProfileSettingActivity again = open(NEW_DRIVER);
        assertFalse(user.getBoolean("OnlyFullPayOrderEnabled", true));
        CheckBox box = again.findViewById(R.id.settingMenuItemOnlyFullPayOrderCheckBox);
        assertTrue(box.isChecked());
        box.performClick();
        again.findViewById(R.id.profile_update_order_selection_btn).performClick();
        // Any next activity is accepted here; the asserts that follow check the stored setting and
        // the server.
        assertNotNull(Driver.next(again, 5000));
        assertTrue(user.getBoolean("OnlyFullPayOrderEnabled", false));
        assertTrue(serverProfile(again).get("acceptDiscount").getAsBoolean());
    }

    @Test
    public void ePaymentDetailsAreAppliedForOrModifiedAndGoHome() throws Exception {
        ProfileSettingActivity profile = open(NEW_DRIVER);
        // NEW_DRIVER starts with the Alipay line reading "not activated" (未開通).
        assertEquals("未開通", Screen.text(profile, R.id.profile_payment_alipay_verification_tv));
        ProfilePaymentSettingActivity apply = paymentScreen(profile);
        // An account with no e-payment details opens the screen in apply mode: the modify button
        // is hidden and the bank name field is empty.
        assertEquals(View.GONE, apply.findViewById(R.id.profile_payment_modify_confirm_btn).getVisibility());
        assertEquals("", Screen.text(apply, R.id.profile_payment_bankname_et));
        Screen.type(apply, R.id.profile_payment_bankname_et, "中國銀行");
        Screen.type(apply, R.id.profile_payment_drivername_chinese_et, "周文傑");
        Screen.type(apply, R.id.profile_payment_drivername_english_et, "CHOW MAN KIT");
        Screen.type(apply, R.id.profile_payment_bank_number_et, "012-345-67890");
        // submit also answers the are-the-details-right question, which must come before anything
        // is sent.
        submit(apply, R.id.profile_payment_apply_btn);
        assertTrue(Screen.until(() -> apply.getString(R.string.epayment_info_success).equals(Screen.alert()), 5000));
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), Driver.next(apply, 1000).getComponent().getClassName());
        // A freshly reopened profile shows the application as "processing" (處理中).
        assertEquals("處理中", Screen.text(open(NEW_DRIVER), R.id.profile_payment_alipay_verification_tv));

        // EPAY_DRIVER is already activated, so the same button opens modify mode: the apply button
        // is hidden and the saved bank name is filled in.
        ProfileSettingActivity activated = open(EPAY_DRIVER);
        assertEquals("已開通", Screen.text(activated, R.id.profile_payment_alipay_verification_tv));
        ProfilePaymentSettingActivity modify = paymentScreen(activated);
        assertEquals(View.GONE, modify.findViewById(R.id.profile_payment_apply_btn).getVisibility());
        assertEquals("恒生銀行", Screen.text(modify, R.id.profile_payment_bankname_et));
        Screen.type(modify, R.id.profile_payment_bank_number_et, "024-654321-883");
        submit(modify, R.id.profile_payment_modify_confirm_btn);
        assertTrue(Screen.until(() -> modify.getString(R.string.epayment_info_success).equals(Screen.alert()), 5000));
        // The changed account number is stored while the status stays "activated".
        JsonObject alipay = serverProfile(modify).getAsJsonObject("paymentMethodStatus").getAsJsonObject("alipay");
        assertEquals("activated", alipay.get("status").getAsString());
        assertEquals("024-654321-883", alipay.get("bankAccountNumber").getAsString());
    }

    @Test
    public void formRulesStopTheRequest() throws Exception {
        ProfileSettingActivity profile = open(EPAY_DRIVER);
        // Each pair breaks one rule: "abc12" has five characters, and the second pair differs in
        // its last character; refusals holds the matching message at the same index.
        String[][] passwords = {{"abc12", "abc12"}, {"abc123", "abc124"}};
        int[] refusals = {R.string.password_not_less_6_digit, R.string.not_same_password};
        for (int i = 0; i < passwords.length; i++) {
            Screen.type(profile, R.id.profile_update_password_et, passwords[i][0]);
            Screen.type(profile, R.id.profile_confirm_update_password_et, passwords[i][1]);
            profile.findViewById(R.id.profile_update_password_btn).performClick();
            assertEquals(profile.getString(refusals[i]), Screen.toast());
        }

        // Photos are picked first so that the update gets past the picture check and stops at the
        // phone rule.
        Driver.pickPhoto(profile, R.id.profile_driver_identity_pic_iv, Driver.picture(1600, 1200));
        Driver.pickPhoto(profile, R.id.profile_license_plate_pic_iv, Driver.picture(1600, 1200));
        // Seven digits, one short of the required eight.
        Screen.type(profile, R.id.profile_other_contact_et, "6123456");
        profile.findViewById(R.id.profile_update_detail_btn).performClick();
        assertEquals(profile.getString(R.string.phone_must_equal_8_digit), Screen.toast());

        ProfilePaymentSettingActivity payment = paymentScreen(profile);
        // Clearing the English name of a prefilled modify form triggers its own toast.
        Screen.type(payment, R.id.profile_payment_drivername_english_et, "");
        submit(payment, R.id.profile_payment_modify_confirm_btn);
        assertEquals(payment.getString(R.string.please_enter_bank_english_name), Screen.toast());

        // After letting pending work run, the test asserts there is no navigation, no alert and no
        // change on the server: otherPhone is still empty and the English name is unchanged.
        Screen.run(1000);
        assertNull(Driver.next(profile, 100));
        assertNull(Screen.alert());
        JsonObject kept = serverProfile(profile);
        assertEquals("", kept.get("otherPhone").getAsString());
        assertEquals("LAM CHUN WAH", kept.getAsJsonObject("paymentMethodStatus").getAsJsonObject("alipay").get("bankAccountEnglishName").getAsString());
        Driver.token(EPAY_DRIVER);
    }

    @Test
    public void buttonsThatNeedTheProfileWaitForIt() throws Exception {
        Driver.device();
        // The session token is overwritten with "expired" before the activity is built, so the
        // profile load fails and an alert appears.
        Driver.session().edit().putString("token", "expired").commit();
        // Built without open, because open would wait for a nick name that never arrives.
        ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        assertTrue(Screen.until(() -> Screen.alert() != null, 5000));
        // Each of the three buttons is tapped while the profile is missing; the test then asserts
        // that none of the taps starts an activity within 100.
        for (int id : new int[] {R.id.profile_update_detail_btn, R.id.profile_update_password_btn, R.id.profile_apply_modify_electric_pay_btn}) {
            profile.findViewById(id).performClick();
        }
        assertNull(Driver.next(profile, 100));
    }

    // ---- helpers ----

    /** Logs the driver in and opens the profile screen as the menu does, once it has loaded. */
    private static ProfileSettingActivity open(String phone) throws Exception {
        // The token must be in place before the activity is built, since its profile request uses
        // the saved session.
        Driver.token(phone);
        return loaded(Robolectric.buildActivity(ProfileSettingActivity.class).setup().get());
    }

    private static ProfileSettingActivity loaded(ProfileSettingActivity profile) throws Exception {
        // A filled nick name field is taken as the sign that the profile has arrived; the assert
        // fails the test if it stays empty past 5000.
        assertTrue(Screen.until(() -> Screen.text(profile, R.id.profile_driver_nick_name).length() > 0, 5000));
        return profile;
    }

    /** The start points the rows of the order list show. */
    private static List<String> startPoints(ListView list) {
        List<String> shown = new ArrayList<>();
        // The adapter is checked on every pass, so a list that has no adapter yet yields an empty
        // list, and a polling Screen.until simply tries again.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row, so the start point text is read
            // from a freshly bound view.
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.startPoint)).getText().toString());
        }
        return shown;
    }

    /** Taps the e-payment button, picks the only platform and opens the screen it starts. */
    private static ProfilePaymentSettingActivity paymentScreen(ProfileSettingActivity profile) throws Exception {
        profile.findViewById(R.id.profile_apply_modify_electric_pay_btn).performClick();
        // The e-payment button opens a list dialog; item 0 is picked.
        shadowOf(Screen.alertDialog()).clickOnItem(0);
        // The started intent is captured and the activity is built from it by hand, because
        // Robolectric records started activities but does not launch them.
        Intent intent = Driver.next(profile, 1000);
        return Robolectric.buildActivity(ProfilePaymentSettingActivity.class, intent).setup().get();
    }

    /** Taps the button and confirms the are-the-details-right question. */
    private static void submit(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The confirmation question must be showing; the assert fails the test if the button
        // refused the input instead.
        assertEquals(screen.getString(R.string.is_data_is_valid), Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Screen.run(60) is called after confirming, before the caller's next checks.
        Screen.run(60);
    }

    /** The driver's profile as the stand-in keeps it, asked with the saved session. */
    private static JsonObject serverProfile(Activity screen) throws Exception {
        // The token comes from the screen's own userInformation preferences, with "" when none is
        // saved; the reply's "data" object is returned.
        String reply = Driver.http(screen.getSharedPreferences("userInformation", 0).getString("token", ""), "GET", "profile", null);
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** Taps the spinner and picks the item at position in the list it offers. */
    private static void choose(Activity screen, int spinner, int position) {
        // The spinner opens an alert dialog list, and the item is chosen there.
        screen.findViewById(spinner).performClick();
        shadowOf(Screen.alertDialog()).clickOnItem(position);
    }
}
