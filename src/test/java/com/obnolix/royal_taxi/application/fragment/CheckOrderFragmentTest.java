package com.obnolix.royal_taxi.application.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.controller.CheckOrderDetailActivity;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.services.FloatingWindowService;

import io.socket.thread.EventThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        // HomeActivity disconnects its socket when destroyed; the disconnect handler hands it to
        // the fragments in HomeActivity's static fields, so it must run before the next test's
        // home screen replaces them.
        socketEvents().await(5, TimeUnit.SECONDS);
    }

    @Test
    public void recordsTabListsOwnAndTakenOrdersAndMergesLiveChanges() throws Exception {
        String taker = token(TAKER);
        String owner = token(OWNER);
        int mine = order("旺角", "中環");
        int theirs = as(taker, () -> order("沙田", "大埔"));
        take(owner, theirs);
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, mine) != null, 5000));
        String shown = Screen.text(row(list, mine));
        assertTrue(shown, shown.contains("旺角") && shown.contains("中環") && shown.contains(home.getString(R.string.finding_driver)));
        assertEquals(View.VISIBLE, row(list, mine).findViewById(R.id.cancelOrder).getVisibility());
        assertNull(row(list, theirs));

        // A new own order and its taking reach the first page through the socket.
        int live = order("元朗", "屯門");
        assertTrue(Screen.until(() -> row(list, live) != null, 5000));
        take(taker, live);
        assertTrue(Screen.until(() -> Screen.text(row(list, live)).contains("馮接單"), 5000));
        assertEquals(View.GONE, row(list, live).findViewById(R.id.cancelOrder).getVisibility());

        home.findViewById(R.id.takeOrderBtn).performClick();
        assertTrue(Screen.until(() -> row(list, theirs) != null, 5000));
        shown = Screen.text(row(list, theirs));
        assertTrue(shown, shown.contains("沙田") && shown.contains("馮接單") && shown.contains(home.getString(R.string.add_make_order_driver_to_black_list)));
        assertNull(row(list, mine));
        assertEquals("tel:" + TAKER, placedCall(home, row(list, theirs).findViewById(R.id.callDriver)));
        cancel(owner, mine);
    }

    @Test
    public void detailShowsTheOrderItsHistoryAndWhereItWasTaken() throws Exception {
        String taker = token(TAKER);
        assertTrue(as(taker, () -> call(r -> api().reportCurrentLocationAPIRequest("114.1694", "22.3193", r))).startsWith("ok"));
        String owner = token(OWNER);
        int taken = order("尖沙咀", "紅磡");
        take(taker, taken);
        int open = order("將軍澳", "西貢");
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, taken) != null && row(list, open) != null, 5000));

        assertEquals("tel:61234567", placedCall(home, row(list, taken).findViewById(R.id.callClient)));
        assertEquals("tel:" + TAKER, placedCall(home, row(list, taken).findViewById(R.id.callDriver)));

        row(list, taken).findViewById(R.id.detailPageBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(taken + "", intent.getStringExtra("oID"));
        CheckOrderDetailActivity detail = open(CheckOrderDetailActivity.class, intent);
        assertTrue(Screen.until(() -> Screen.text(detail.getWindow().getDecorView()).contains("尖沙咀"), 5000));
        String shown = Screen.text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("紅磡") && shown.contains("61234567") && shown.contains("司機:馮接單  車牌:RC1002"));
        List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.takeOrderLocationMapView)).getMapAsync(map::add);
        assertEquals(1, map.get(0).getMarkers().size());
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
        String taker = token(TAKER);
        String owner = token(OWNER);
        int cancelled = order("荃灣", "葵涌");
        int raced = order("青衣", "東涌");
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, cancelled) != null && row(list, raced) != null, 5000));

        row(list, cancelled).findViewById(R.id.cancelOrder).performClick();
        assertEquals(home.getString(R.string.confirm_cancel) + "?", Screen.alert());
        Object before = list.getAdapter();
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> list.getAdapter() != before
                && Screen.text(row(list, cancelled)).contains(home.getString(R.string.already_cancel)), 5000));
        assertEquals(4, ownRecord(cancelled).get("status").getAsInt());

        // The order is taken while the confirmation is open.
        row(list, raced).findViewById(R.id.cancelOrder).performClick();
        take(taker, raced);
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> "訂單已不能取消".equals(Screen.toast()), 5000));
        assertEquals(3, ownRecord(raced).get("status").getAsInt());
    }

    @Test
    public void reActivatingAnExpiredOrderHandlesItsBadgeAndFillsTheMakeOrderTab() throws Exception {
        token(OWNER);
        int expired = badge("expiredOrder");
        assertTrue(expired >= 1);
        HomeActivity home = home();
        TextView title = home.findViewById(R.id.button1);
        assertTrue(Screen.until(() -> title.getText().toString().equals(home.getString(R.string.record) + "(" + expired + ")"), 5000));
        title.performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, 901) != null, 5000));
        assertTrue(Screen.text(row(list, 901)).contains(home.getString(R.string.expire)));

        row(list, 901).findViewById(R.id.reOrder).performClick();
        // handleOrder/901 on the stand-in, and its badge event back through the socket.
        assertTrue(Screen.until(() -> title.getText().toString().equals(home.getString(R.string.record) + "(" + (expired - 1) + ")"), 5000));
        assertEquals(expired - 1, badge("expiredOrder"));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        View form = fragment(home, MakeOrderFragment.class).getView();
        assertEquals("觀塘", ((TextView) form.findViewById(R.id.startPointBtn)).getText().toString());
        assertEquals("九龍塘", ((TextView) form.findViewById(R.id.endPointBtn1)).getText().toString());
        assertEquals("61230901", ((TextView) form.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void blacklistingTheDriverWhoTookAnOrderRefreshesBlockedBy() throws Exception {
        String third = token(THIRD);
        String owner = token(OWNER);
        int taken = order("大圍", "火炭");
        take(third, taken);
        HomeActivity home = home();
        SharedPreferences blackList = home.getSharedPreferences("blackListData", 0);
        assertTrue(Screen.until(() -> blackList.contains("blacklistedByList"), 5000));
        blackList.edit().putStringSet("blacklistedByList", Set.of("90000000")).commit();
        home.findViewById(R.id.button1).performClick();
        ListView list = records(home);
        assertTrue(Screen.until(() -> row(list, taken) != null, 5000));

        TextView button = row(list, taken).findViewById(R.id.addBlackListBtn);
        assertEquals(home.getString(R.string.add_driver_to_black_list), button.getText().toString());
        button.performClick();
        assertEquals(home.getString(R.string.is_confirm_add_black_list), Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(() -> home.getString(R.string.success).equals(Screen.toast()), 5000));
        assertTrue(Screen.until(() -> blackList.getStringSet("blacklistedByList", null).isEmpty(), 5000));
        assertTrue(call(r -> api().driverGetBlacklistAPI(r)).contains("\"phone\":\"" + THIRD + "\""));
        int next = order("大圍", "火炭");
        assertTrue(as(third, () -> call(r -> api().occupyOrderAPIRequest(next + "", r))).startsWith("error 403"));
        cancel(owner, next);
    }

    @Test
    public void onlyAnAdminHasTheAllRecordsTab() throws Exception {
        token(OWNER);
        int mine = order("北角", "柴灣");
        HomeActivity driver = home();
        driver.findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, driver.findViewById(R.id.allBtn).getVisibility());
        cancel(null, mine);

        token(Driver.ADMIN, "admin123");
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
        token(THIRD);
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
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // Past the end: the page stays, and one step left is the first page again.
        Object second = list.getAdapter();
        home.findViewById(R.id.record_paging_right_btn).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.until(() -> !loading.isShowing(), 5000));
        assertEquals(second, list.getAdapter());
        assertEquals("2", page.getText().toString());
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
        for (int id : ids) {
            cancel(null, id);
        }
    }

    // ---- helpers ----

    private interface Request<T> {
        T run() throws Exception;
    }

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInformation", 0);
    }

    private static RequestAPIManager api() {
        return RequestAPIManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The intent of the last login, to the home screen. */
    private Intent next;

    private String token(String phone) throws Exception {
        return token(phone, "driver123");
    }

    /** Logs this driver in through the login screen; the session stays on the device. */
    private String token(String phone, String password) throws Exception {
        next = Driver.next(Driver.logIn(phone, password), 5000);
        assertNotNull(next);
        return session().getString("token", "");
    }

    /**
     * Opens the home screen from the last login's intent, with the floating-window service bound.
     * HomeActivity hands its socket to the fragments in its static fields when it connects, and its
     * pager makes them only once the screen is shown; so the socket's events wait (as over a
     * network slower than the screen) until the screen is up.
     */
    private HomeActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatingWindowService.class),
                Robolectric.buildService(FloatingWindowService.class).get().onBind(null));
        CountDownLatch shown = new CountDownLatch(1);
        EventThread.exec(() -> {
            try {
                shown.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            return open(HomeActivity.class, next);
        } finally {
            shown.countDown();
        }
    }

    /** Counts down once the socket events queued so far have been handled. */
    private static CountDownLatch socketEvents() {
        CountDownLatch done = new CountDownLatch(1);
        EventThread.exec(done::countDown);
        return done;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Makes one request through the app's RequestAPIManager: "ok <reply>" or "error <code> <message>". */
    private static String call(Consumer<APIDataResponseStringInterface> request) throws Exception {
        String[] reply = new String[1];
        request.accept(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String message) {
                reply[0] = "ok " + result;
            }

            @Override
            public void onErrorResponse(String result, String errorCode) {
                reply[0] = "error " + errorCode + " " + result;
            }
        });
        assertTrue(Screen.until(() -> reply[0] != null, 5000));
        return reply[0];
    }

    /** The same as the driver of this token (null: the device's own), keeping the device's session. */
    private static <T> T as(String token, Request<T> request) throws Exception {
        String own = session().getString("token", "");
        session().edit().putString("token", token == null ? own : token).commit();
        try {
            return request.run();
        } finally {
            session().edit().putString("token", own).commit();
        }
    }

    private static int order(String from, String to) throws Exception {
        String reply = call(r -> api().createOrderAPIRequest("0", "61234567", from, to, null, null, null, "0", null, r));
        return JsonParser.parseString(reply.substring(3)).getAsJsonObject().getAsJsonObject("data").get("oID").getAsInt();
    }

    /** The driver of this token holds and takes the order, then reports the ride done (and is free again). */
    private static void take(String token, int oID) throws Exception {
        assertTrue(as(token, () -> call(r -> api().occupyOrderAPIRequest(oID + "", r))).startsWith("ok"));
        assertTrue(as(token, () -> call(r -> api().takeOrderAPIRequest(oID + "", "1", r))).startsWith("ok"));
        assertTrue(as(token, () -> call(r -> api().setOrderStatusAPIRequest(oID + "", "SUCCESS", r))).startsWith("ok"));
    }

    private static void cancel(String token, int oID) throws Exception {
        assertTrue(as(token, () -> call(r -> api().userCancelOrderAPIRequest(oID + "", r))).startsWith("ok"));
    }

    /** The device driver's own record of this order, as the stand-in has it (among the newest ten). */
    private static JsonObject ownRecord(int oID) throws Exception {
        String reply = call(r -> api().checkOwnOrderAPIRequest("0", r));
        for (JsonElement record : JsonParser.parseString(reply.substring(3)).getAsJsonObject().getAsJsonArray("data")) {
            if (record.getAsJsonObject().get("oID").getAsInt() == oID) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private static int badge(String name) throws Exception {
        String reply = call(r -> api().getRecordBadgeNumberAPI(r));
        return JsonParser.parseString(reply.substring(3)).getAsJsonObject().getAsJsonObject("data").get(name).getAsInt();
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The records tab's list. */
    private static ListView records(HomeActivity home) {
        return fragment(home, CheckOrderFragment.class).getView().findViewById(R.id.listView1);
    }

    /** A fresh view of the list's row of this order (its buttons act as the shown row's), or null. */
    private static View row(ListView list, int oID) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.orderId)).getText().toString().equals("#" + oID)) {
                return row;
            }
        }
        return null;
    }

    /** The number the button dials. */
    private static String placedCall(Activity activity, View button) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier screens
        }
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getDataString();
    }
}
