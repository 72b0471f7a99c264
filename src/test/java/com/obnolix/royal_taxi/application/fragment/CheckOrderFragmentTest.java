/*
 * Robolectric tests of the records tab (CheckOrderFragment) inside HomeActivity, run against the
 * shared server. Orders are created, taken, cancelled and blacklisted directly through
 * Driver.api() under several drivers' tokens, and the UI is then checked by rebuilding rows from
 * the list's adapter with row(). The driver logged in last is the device's driver; a null token in
 * Driver.as and order acts as that driver. Every controller opened through home() or open() is
 * recorded in opened and closed after each test. Each test cancels the still-open orders it
 * created, so the next test's first page is not crowded.
 */
package com.obnolix.royal_taxi.application.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.application.controller.CheckOrderDetailActivity;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.driver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Job 9: the order records tab (own, taken and admin records, paging, badges, live updates), the
 * order detail, cancelling, re-activating and blacklisting the other driver.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOrderFragmentTest {

    /**
     * Accounts of data.json that only these tests use (blue taxis, out of the other tests' way).
     * OWNER also owns the expired order 901 of data.json; THIRD is the one OWNER blacklists, and
     * the only one that pages through its own records.
     */
    private static final String OWNER = "97100001", TAKER = "97100002", THIRD = "97100003";

    /**
     * Holds every screen a test opened, in opening order; closeScreens closes each one after the
     * test so no screen carries over into the next test.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            Driver.close(controller);
        }
    }

    @Test
    public void recordsTabListsOwnAndTakenOrdersAndMergesLiveChanges() throws Exception {
        // TAKER logs in first and OWNER last, so the device and the null-token helpers act as
        // OWNER.
        String taker = Driver.token(TAKER);
        String owner = Driver.token(OWNER);
        int mine = order("旺角", "中環");
        // This order belongs to TAKER, and OWNER then takes it, so it belongs on OWNER's taken
        // list and not on his own list.
        int theirs = Driver.order(taker, "0", "沙田", "大埔", null);
        take(owner, theirs);
        HomeActivity home = home();
        // button1 is the records tab title; tapping it opens the tab with the own-orders list.
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, mine) != null, 5000));
        String shown = Screen.text(row(list, mine));
        // An untaken own order shows the finding-driver text, and its cancel button stays visible
        // until someone takes it (see the GONE check below).
        assertTrue(shown, shown.contains("旺角") && shown.contains("中環") && shown.contains(home.getString(R.string.finding_driver)));
        assertEquals(View.VISIBLE, row(list, mine).findViewById(R.id.cancelOrder).getVisibility());
        assertNull(row(list, theirs));

        // A new own order and its taking reach the first page through the socket.
        int live = order("元朗", "屯門");
        assertTrue(Screen.until(() -> row(list, live) != null, 5000));
        take(taker, live);
        // The taker's name appearing in the row shows that the taking event was merged into the
        // existing row.
        assertTrue(Screen.until(() -> Screen.text(row(list, live)).contains("馮接單"), 5000));
        assertEquals(View.GONE, row(list, live).findViewById(R.id.cancelOrder).getVisibility());
        // The taking is kept when the next own order arrives.
        int next = order("荃灣", "葵涌");
        assertTrue(Screen.until(() -> row(list, next) != null, 5000));
        assertTrue(Screen.text(row(list, live)).contains("馮接單"));

        // takeOrderBtn switches the tab to the orders OWNER took: the order OWNER took appears
        // with its blacklist label, and own orders disappear.
        home.findViewById(R.id.takeOrderBtn).performClick();
        assertTrue(Screen.until(() -> row(list, theirs) != null, 5000));
        shown = Screen.text(row(list, theirs));
        assertTrue(shown, shown.contains("沙田") && shown.contains("馮接單") && shown.contains(home.getString(R.string.add_make_order_driver_to_black_list)));
        assertNull(row(list, mine));
        // On the taken list, the call-driver button dials the driver who made the order, here
        // TAKER.
        assertEquals("tel:" + TAKER, placedCall(home, row(list, theirs).findViewById(R.id.callDriver)));
        // Only the two orders that are still open are cancelled; the taken ones were completed by
        // take().
        cancel(owner, mine);
        cancel(owner, next);
    }

    @Test
    public void detailShowsTheOrderItsHistoryAndWhereItWasTaken() throws Exception {
        String taker = Driver.token(TAKER);
        // TAKER reports a position before taking the order. Note the argument order (longitude
        // 114.1694, then latitude 22.3193), which the marker checks below confirm.
        assertEquals("1", Driver.as(taker, r -> Driver.api().reportCurrentLocationAPIRequest("114.1694", "22.3193", r))[1]);
        String owner = Driver.token(OWNER);
        int taken = order("尖沙咀", "紅磡");
        take(taker, taken);
        int open = order("將軍澳", "西貢");
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, taken) != null && row(list, open) != null, 5000));

        // callClient dials the client phone of the order, which Driver.order filled in.
        assertEquals("tel:61234567", placedCall(home, row(list, taken).findViewById(R.id.callClient)));
        assertEquals("tel:" + TAKER, placedCall(home, row(list, taken).findViewById(R.id.callDriver)));

        row(list, taken).findViewById(R.id.detailPageBtn).performClick();
        // The detail screen is started for a result, which is what lets home reload the list when
        // the result comes back below.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(taken + "", intent.getStringExtra("oID"));
        CheckOrderDetailActivity detail = open(CheckOrderDetailActivity.class, intent);
        assertTrue(Screen.until(() -> Screen.text(detail.getWindow().getDecorView()).contains("尖沙咀"), 5000));
        String shown = Screen.text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("紅磡") && shown.contains("61234567") && shown.contains("司機:馮接單  車牌:RC1002"));
        List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.takeOrderLocationMapView)).getMapAsync(map::add);
        assertEquals(1, map.get(0).getMarkers().size());
        // The one marker sits where TAKER reported his position before taking the order.
        assertEquals(22.3193, map.get(0).getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(114.1694, map.get(0).getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.takeOrderLocationMapViewLayout).getVisibility());
        detail.findViewById(R.id.backBtn).performClick();
        assertTrue(detail.isFinishing());

        // Coming back reloads the list.
        Object before = list.getAdapter();
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(Screen.until(() -> list.getAdapter() != before && row(list, taken) != null, 5000));

        // No take-order location in the history: no map.
        row(list, open).findViewById(R.id.detailPageBtn2).performClick();
        CheckOrderDetailActivity untaken = open(CheckOrderDetailActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        assertTrue(Screen.until(() -> Screen.text(untaken.getWindow().getDecorView()).contains("將軍澳"), 5000));
        assertEquals(View.GONE, untaken.findViewById(R.id.takeOrderLocationMapViewLayout).getVisibility());
        cancel(owner, open);
    }

    @Test
    public void cancellingAnOwnOrderCancelsItButATakenOneShowsTheServersMessage() throws Exception {
        String taker = Driver.token(TAKER);
        String owner = Driver.token(OWNER);
        int cancelled = order("荃灣", "葵涌");
        int raced = order("青衣", "東涌");
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, cancelled) != null && row(list, raced) != null, 5000));

        row(list, cancelled).findViewById(R.id.cancelOrder).performClick();
        // The confirmation text is the confirm_cancel string with a question mark appended.
        assertEquals(home.getString(R.string.confirm_cancel) + "?", Screen.alert());
        Object before = list.getAdapter();
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a new adapter whose row shows the cancelled label, so the UI reloaded after
        // the server accepted the cancellation.
        assertTrue(Screen.until(() -> list.getAdapter() != before
                && Screen.text(row(list, cancelled)).contains(home.getString(R.string.already_cancel)), 5000));
        // On the server, status 4 marks the cancelled order; the raced one below ends at 3 after
        // take() reports SUCCESS.
        assertEquals(4, ownRecord(cancelled).get("status").getAsInt());

        // The order is taken while the confirmation is open.
        row(list, raced).findViewById(R.id.cancelOrder).performClick();
        // The order is taken while the confirmation is still open, so the cancel request reaches
        // the server too late and the server's refusal message is shown as a toast.
        take(taker, raced);
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> "訂單已不能取消".equals(Screen.toast()), 5000));
        assertEquals(3, ownRecord(raced).get("status").getAsInt());
    }

    @Test
    public void reActivatingAnExpiredOrderHandlesItsBadgeAndFillsTheMakeOrderTab() throws Exception {
        Driver.token(OWNER);
        // The badge is read over the API before home opens; order 901 of data.json keeps it at 1
        // or more.
        int expired = badge("expiredOrder");
        assertTrue(expired >= 1);
        HomeActivity home = home();
        TextView title = home.findViewById(R.id.button1);
        // The tab title reads record plus the count in parentheses; polling waits for the badge to
        // load, e.g. "(2)" when expired is 2.
        assertTrue(Screen.until(() -> title.getText().toString().equals(home.getString(R.string.record) + "(" + expired + ")"), 5000));
        title.performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, 901) != null, 5000));
        assertTrue(Screen.text(row(list, 901)).contains(home.getString(R.string.expire)));

        // Re-activating 901 lowers the badge by one, both on the title (via the socket event) and
        // over the API, moves the pager to page 2 and fills the make-order form from 901.
        row(list, 901).findViewById(R.id.reOrder).performClick();
        // handleOrder/901 on the stand-in, and its badge event back through the socket.
        assertTrue(Screen.until(() -> title.getText().toString().equals(home.getString(R.string.record) + "(" + (expired - 1) + ")"), 5000));
        assertEquals(expired - 1, badge("expiredOrder"));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        View form = Screen.fragment(home, MakeOrderFragment.class).getView();
        assertEquals("觀塘", Screen.text(form, R.id.startPointBtn));
        assertEquals("九龍塘", Screen.text(form, R.id.endPointBtn1));
        // These are the start point, end point and client phone stored with order 901.
        assertEquals("61230901", Screen.text(form, R.id.phone));
    }

    @Test
    public void blacklistingTheDriverWhoTookAnOrderRefreshesBlockedBy() throws Exception {
        String third = Driver.token(THIRD);
        String owner = Driver.token(OWNER);
        int taken = order("大圍", "火炭");
        take(third, taken);
        HomeActivity home = home();
        // The app first fills blacklistedByList itself. The test then overwrites it with an
        // unrelated number, so finding it emptied later proves the app refetched it after
        // blacklisting.
        SharedPreferences blackList = home.getSharedPreferences("blackListData", 0);
        assertTrue(Screen.until(() -> blackList.contains("blacklistedByList"), 5000));
        blackList.edit().putStringSet("blacklistedByList", Set.of("90000000")).commit();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, taken) != null, 5000));

        TextView button = row(list, taken).findViewById(R.id.addBlackListBtn);
        // On OWNER's own list, an order taken by another driver offers add_driver_to_black_list, a
        // different label from the one shown on the taken list.
        assertEquals(home.getString(R.string.add_driver_to_black_list), button.getText().toString());
        button.performClick();
        assertEquals(home.getString(R.string.is_confirm_add_black_list), Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> home.getString(R.string.success).equals(Screen.toast()), 5000));
        assertTrue(Screen.until(() -> blackList.getStringSet("blacklistedByList", null).isEmpty(), 5000));
        // OWNER's blacklist on the server must now include THIRD's phone.
        assertTrue(Driver.as(null, r -> Driver.api().driverGetBlacklistAPI(r))[0].contains("\"phone\":\"" + THIRD + "\""));
        int next = order("大圍", "火炭");
        // Being blacklisted, THIRD gets status 403 when trying to occupy OWNER's next order.
        assertEquals("403", Driver.as(third, r -> Driver.api().occupyOrderAPIRequest(next + "", r))[1]);
        cancel(owner, next);
    }

    @Test
    public void onlyAnAdminHasTheAllRecordsTab() throws Exception {
        Driver.token(OWNER);
        int mine = order("北角", "柴灣");
        HomeActivity driver = home();
        driver.findViewById(R.id.button1).performClick();
        // A plain driver's records tab hides the all-records button.
        assertEquals(View.GONE, driver.findViewById(R.id.allBtn).getVisibility());
        // The order is cancelled as OWNER before the admin logs in, since null would act as the
        // admin afterwards; the admin then sees it as cancelled.
        cancel(null, mine);

        Driver.token(Driver.ADMIN, "admin123");
        // Read as the admin, this badge counts other drivers' expired orders and is shown on the
        // all-records button.
        int expiredOfOthers = badge("expiredClientOrder");
        HomeActivity admin = home();
        admin.findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.allBtn).getVisibility());
        // Its label carries the BadgeViews of the pending complaints and of the others' expired orders.
        assertTrue(Screen.until(() -> Screen.text(admin.findViewById(R.id.allBtn)).equals("全部記錄\n0\n" + expiredOfOthers + "\n"), 5000));
        ListView list = records(admin);
        admin.findViewById(R.id.allBtn).performClick();
        assertTrue(Screen.until(() -> row(list, mine) != null, 5000));
        assertTrue(Screen.text(row(list, mine)).contains(admin.getString(R.string.already_cancel)));
    }

    @Test
    public void pagingStepsBackFromAnEmptyPageAndThePickerOpensAPage() throws Exception {
        Driver.token(THIRD);
        // With 11 orders and a page size of 10, page 1 holds the newest ten, ids 1 to 10 including
        // ids.get(10), and page 2 holds only ids.get(0).
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            ids.add(order("上水" + i, "粉嶺"));
        }
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        Button page = home.findViewById(R.id.record_paging_button);
        View refresh = home.findViewById(R.id.refresh_order_btn);
        assertTrue(Screen.until(() -> row(list, ids.get(10)) != null, 5000));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1", page.getText().toString());

        home.findViewById(R.id.record_paging_right_btn).performClick();
        assertTrue(Screen.until(() -> row(list, ids.get(0)) != null, 5000));
        assertEquals("2", page.getText().toString());
        // The refresh button shows on page 2 and is hidden again on page 1.
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // Past the end: the page stays, and one step left is the first page again.
        Object second = list.getAdapter();
        // Page 3 is empty, so after the loading dialog closes, the adapter and the page label stay
        // on page 2.
        home.findViewById(R.id.record_paging_right_btn).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.until(() -> !loading.isShowing(), 5000));
        assertEquals(second, list.getAdapter());
        assertEquals("2", page.getText().toString());
        // One step left from the kept page 2 reaches page 1, not page 2.
        home.findViewById(R.id.record_paging_left_btn).performClick();
        assertTrue(Screen.until(() -> row(list, ids.get(10)) != null, 5000));
        assertEquals("1", page.getText().toString());
        assertEquals(View.GONE, refresh.getVisibility());

        page.performClick();
        AlertDialog picker = Screen.alertDialog();
        ((NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setValue(2);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> row(list, ids.get(0)) != null, 5000));
        assertEquals("2", page.getText().toString());
        // Null acts as THIRD, the device's driver, which made all 11 orders.
        for (int id : ids) {
            cancel(null, id);
        }
    }

    // ---- helpers ----

    /** Opens home for the driver logged in last, once its socket is connected (see Driver.homeWithOrderList()). */
    private HomeActivity home() throws Exception {
        // Driver.homeWithOrderList returns a controller that is already set up; recording it lets
        // closeScreens close it after the test.
        ActivityController<HomeActivity> home = Driver.homeWithOrderList();
        opened.add(home);
        return home.get();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the full create, start and resume sequence before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static int order(String from, String to) throws Exception {
        // A null token makes the order as the device's driver, with "0" and the null last argument
        // passed on unchanged to Driver.order.
        return Driver.order(null, "0", from, to, null);
    }

    /** The driver of this token holds and takes the order, then reports the ride done (and is free again). */
    private static void take(String token, int oID) throws Exception {
        // Each of the three calls must return status "1": occupy holds the order, take takes it,
        // and SUCCESS completes the ride.
        assertEquals("1", Driver.as(token, r -> Driver.api().occupyOrderAPIRequest(oID + "", r))[1]);
        assertEquals("1", Driver.as(token, r -> Driver.api().takeOrderAPIRequest(oID + "", "1", r))[1]);
        assertEquals("1", Driver.as(token, r -> Driver.api().setOrderStatusAPIRequest(oID + "", "SUCCESS", r))[1]);
    }

    private static void cancel(String token, int oID) throws Exception {
        assertEquals("1", Driver.as(token, r -> Driver.api().userCancelOrderAPIRequest(oID + "", r))[1]);
    }

    /** The device driver's own record of this order, as the stand-in has it (among the newest ten). */
    private static JsonObject ownRecord(int oID) throws Exception {
        // Page "0" is the first page, so an order outside the newest ten is not found and the
        // method returns null.
        String reply = Driver.as(null, r -> Driver.api().checkOwnOrderAPIRequest("0", r))[0];
        for (JsonElement record : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data")) {
            if (record.getAsJsonObject().get("oID").getAsInt() == oID) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private static int badge(String name) throws Exception {
        String reply = Driver.as(null, r -> Driver.api().getRecordBadgeNumberAPI(r))[0];
        // Throws if the badge object lacks this name, since get returns null.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get(name).getAsInt();
    }

    /** The records tab's list. */
    private static ListView records(HomeActivity home) {
        return Screen.fragment(home, CheckOrderFragment.class).getView().findViewById(R.id.listView1);
    }

    /** A fresh view of the list's row of this order (its buttons act as the shown row's), or null. */
    private static View row(ListView list, int oID) {
        // The adapter is re-read on every pass, so a list with no adapter yet yields null instead
        // of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row view on each call; clicks on it
            // still go through the adapter's listeners.
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by the text "#" followed by the order id.
            if (Screen.text(row, R.id.orderId).equals("#" + oID)) {
                return row;
            }
        }
        return null;
    }

    /** The number the button dials. */
    private static String placedCall(Activity activity, View button) {
        // Drains activities started earlier, so the next started one can only be the call started
        // by this click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier screens
        }
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The data string is the tel: URI, e.g. "tel:61234567".
        return intent.getDataString();
    }
}
