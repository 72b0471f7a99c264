/*
 * Drives BlackListActivity against the server. Each test adds blacklist entries over HTTP with
 * Driver.http, builds the screen, waits for the list and taps a row's remove button. The first
 * test confirms, then checks the list, the toast, the server's list and the blacklistedByList
 * preference set. The second cancels and sends nothing, then deletes the entry on the server first
 * so that confirming shows the server's refusal while the row stays.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

/** Job 11: the blacklist lists the drivers this driver blacklisted; unblacklisting refreshes the list and the blocked-by data. */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    /** Accounts of data.json that only these tests use. */
    private static final String DRIVER = "97200004", OTHER = "97200005", THIRD = "97200003";

    @Test
    public void driverUnblacklistsADriverAfterConfirming() throws Exception {
        // DRIVER blacklists OTHER and THIRD, and OTHER blacklists DRIVER, so DRIVER is blocked by
        // OTHER.
        String other = Driver.token(OTHER), token = Driver.token(DRIVER);
        Driver.http(token, "POST", "blackList/" + OTHER, "");
        Driver.http(token, "POST", "blackList/" + THIRD, "");
        Driver.http(other, "POST", "blackList/" + DRIVER, "");
        SharedPreferences blockedBy = RuntimeEnvironment.getApplication().getSharedPreferences("blackListData", 0);
        // An unrelated number is seeded so the later equality check proves the screen replaced the
        // set with the server's data instead of adding to it.
        blockedBy.edit().putStringSet("blacklistedByList", Collections.singleton("91111111")).commit();

        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.blackListListView);
        // The two rows are OTHER then THIRD, as the next two assertions check.
        assertTrue(Screen.until(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("許文傑(97200005)\n移除\n", Screen.text(list.getAdapter().getView(0, null, list)));
        assertEquals("馮志偉(97200003)\n移除\n", Screen.text(list.getAdapter().getView(1, null, list)));

        list.getAdapter().getView(0, null, list).findViewById(R.id.black_list_kick_btn).performClick();
        assertEquals("確定將此司機移出黑名單？", Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both effects of the removal are awaited: the list shrinks to THIRD alone and the
        // blocked-by set now holds OTHER.
        assertTrue(Screen.until(() -> list.getAdapter().getCount() == 1
                && blockedBy.getStringSet("blacklistedByList", null).contains(OTHER), 5000));
        assertEquals("成功", Screen.toast());
        assertEquals("馮志偉(97200003)\n移除\n", Screen.text(list.getAdapter().getView(0, null, list)));
        assertEquals(new HashSet<>(Collections.singleton(OTHER)), blockedBy.getStringSet("blacklistedByList", null));
        // The server now lists only THIRD for DRIVER.
        assertEquals("{\"status\":1,\"msg\":\"success\",\"data\":[{\"driverName\":\"馮志偉\",\"phone\":\"97200003\"}]}",
                Driver.http(token, "GET", "blackList", null));
    }

    @Test
    public void cancellingSendsNothingAndAStaleRowShowsTheServersAnswer() throws Exception {
        String token = Driver.token(DRIVER);
        // Other tests may leave rows for DRIVER, so THIRD's row is found by its text and the count
        // is recorded, not assumed.
        Driver.http(token, "POST", "blackList/" + THIRD, "");
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.blackListListView);
        assertTrue(Screen.until(() -> Screen.row(list, THIRD) >= 0, 5000));
        int count = list.getAdapter().getCount(), at = Screen.row(list, THIRD);

        list.getAdapter().getView(at, null, list).findViewById(R.id.black_list_kick_btn).performClick();
        Screen.alertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The half-second run gives any request sent by mistake time to arrive before the server
        // is checked.
        Screen.run(500);
        assertTrue(Driver.http(token, "GET", "blackList", null).contains(THIRD));

        // Deleting THIRD on the server leaves the screen's row stale, so the next confirm asks to
        // remove an entry that is already gone.
        Driver.http(token, "DELETE", "blackList/" + THIRD, null);
        // Earlier toasts are cleared so the wait below ends only on the answer to this request.
        ShadowToast.reset();
        list.getAdapter().getView(at, null, list).findViewById(R.id.black_list_kick_btn).performClick();
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> Screen.toast() != null, 5000));
        assertEquals("這位司機不在黑名單內", Screen.toast());
        // The refused removal leaves the row count unchanged.
        assertEquals(count, list.getAdapter().getCount());
    }
}
