/*
 * Robolectric tests for the registration form on its own: each field rule and the clear button.
 * openForm builds RegisterActivity with a fixed phone extra, fill puts valid values into every
 * text field, and confirmRejected taps confirm and returns the toast while asserting that no
 * confirmation dialog appeared. The rule test breaks one field at a time and mends it before
 * breaking the next, so each message shows that the earlier rules pass. fill and PHOTOS are
 * package-visible because SMSAuthActivityTest reuses them.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3's form: its field rules and the clear button (the whole register flow is in SMSAuthActivityTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest {

    /**
     * Order: identity, licence plate and driver licence picture; the rule test leaves the last one
     * for the missing-picture case.
     */
    static final int[] PHOTOS = {R.id.register_driver_identity_pic_iv, R.id.register_license_plate_pic_iv, R.id.register_driver_license_pic_iv};

    /** Fills every text field of the form with valid values. */
    static void fill(Activity register, String nickName) {
        // Only text fields are filled here; spinners and photos are left to the caller.
        Screen.type(register, R.id.register_driver_nick_name, nickName);
        Screen.type(register, R.id.register_update_password_et, "secret88");
        Screen.type(register, R.id.register_confirm_update_password_et, "secret88");
        Screen.type(register, R.id.register_chinese_name_et, "陳小新");
        Screen.type(register, R.id.register_english_name_et, "Chan Siu San");
        Screen.type(register, R.id.register_other_contact_et, "61234567");
        Screen.type(register, R.id.register_driver_identity_et, "TD20001");
        Screen.type(register, R.id.register_driver_license_plate_et, "XY1234");
        Screen.type(register, R.id.register_driver_call_sign_et, "A88");
    }

    private static RegisterActivity openForm() throws Exception {
        Driver.device();
        // The phone is passed as an extra under the key "phoneNumner"; the clear test checks that
        // it survives clearing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phoneNumner", "60000001");
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /** Taps confirm: the toast the rule shows, with no confirmation asked, so nothing is sent. */
    private static String confirmRejected(RegisterActivity register) {
        // Earlier toasts are cleared first so that the toast returned belongs to this tap.
        ShadowToast.reset();
        register.findViewById(R.id.register_driver_account_btn).performClick();
        // Idling the main looper runs any posted work, so a confirmation dialog would exist by now
        // if validation had passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screen.alertDialog());
        return Screen.toast();
    }

    @Test
    public void eachFieldRuleShowsItsOwnMessageAndSendsNothing() throws Exception {
        RegisterActivity register = openForm();
        fill(register, "");
        assertEquals(register.getString(R.string.please_enter_username), confirmRejected(register));
        // Seven characters, one over the limit.
        Screen.type(register, R.id.register_driver_nick_name, "SevenCh");
        assertEquals(register.getString(R.string.username_not_more_6_digit), confirmRejected(register));
        // Short enough, but the '!' counts as a special character.
        Screen.type(register, R.id.register_driver_nick_name, "小新!");
        assertEquals(register.getString(R.string.not_allow_special_char), confirmRejected(register));
        Screen.type(register, R.id.register_driver_nick_name, "小新");
        // Both fields get the same five digits, so the length rule, not the matching rule, is the
        // one that fires.
        Screen.type(register, R.id.register_update_password_et, "12345");
        Screen.type(register, R.id.register_confirm_update_password_et, "12345");
        assertEquals(register.getString(R.string.password_not_less_6_digit), confirmRejected(register));
        Screen.type(register, R.id.register_update_password_et, "secret88");
        Screen.type(register, R.id.register_confirm_update_password_et, "secret89");
        assertEquals(register.getString(R.string.not_same_password), confirmRejected(register));
        Screen.type(register, R.id.register_confirm_update_password_et, "secret88");

        // A small 40 by 30 picture is enough for the rules, which only need a picture in each
        // slot.
        Uri picture = Driver.picture(40, 30);
        Driver.pickPhoto(register, PHOTOS[0], picture);
        Driver.pickPhoto(register, PHOTOS[1], picture);
        // Only two of the three required pictures are set.
        assertEquals(register.getString(R.string.please_upload_required_image), confirmRejected(register));
        Driver.pickPhoto(register, PHOTOS[2], picture);
        Screen.type(register, R.id.register_other_contact_et, "6123456");
        // With all pictures set, a seven-digit other contact is the next rule to fire.
        assertEquals(register.getString(R.string.other_phone_must_equal_8_digit), confirmRejected(register));

        Screen.type(register, R.id.register_other_contact_et, "61234567");
        // With every field valid, the confirmation question appears; it is left unanswered, so
        // nothing is sent.
        register.findViewById(R.id.register_driver_account_btn).performClick();
        assertEquals(register.getString(R.string.is_data_is_valid), Screen.alert());
    }

    @Test
    public void clearButtonEmptiesTheForm() throws Exception {
        RegisterActivity register = openForm();
        fill(register, "小新");
        Driver.pickPhoto(register, PHOTOS[0], Driver.picture(40, 30));
        // The hours spinner is a TextView that shows the chosen label; item 2 of its dialog shows
        // special_shift.
        TextView hours = register.findViewById(R.id.register_driver_available_hours_spinner);
        hours.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(register.getString(R.string.special_shift), hours.getText().toString());

        register.findViewById(R.id.register_clear_all_content_btn).performClick();
        for (int id : new int[] {R.id.register_driver_nick_name, R.id.register_update_password_et, R.id.register_confirm_update_password_et,
                R.id.register_chinese_name_et, R.id.register_english_name_et, R.id.register_other_contact_et,
                R.id.register_driver_identity_et, R.id.register_driver_license_plate_et, R.id.register_driver_call_sign_et}) {
            assertEquals("", Screen.text(register, id));
        }
        // Clearing resets the hours choice to day_shift but keeps the phone that came with the
        // intent.
        assertEquals(register.getString(R.string.day_shift), hours.getText().toString());
        assertEquals("60000001", Screen.text(register, R.id.register_driver_phone));
        // The photo shows the placeholder again, so a tap opens the picker at once.
        register.findViewById(PHOTOS[0]).performClick();
        // A started-for-result activity proves that the tap went straight to the picker.
        assertNotNull(shadowOf(register).getNextStartedActivityForResult());
    }
}
