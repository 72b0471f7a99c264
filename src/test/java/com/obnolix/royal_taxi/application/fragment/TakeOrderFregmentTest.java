/*
 * Robolectric tests that drive the home screen's live order list and the take-order and result
 * screens against the server, creating, holding, taking and cancelling orders as several drivers
 * through Driver. Each order gets its own start point from street(), and every check finds its row
 * by that text, so orders from other tests or earlier runs do not disturb positions counted from
 * the top. openHome must run before any list helper, because those helpers read home. Every screen
 * opened through next or open is kept in screens, and leaveHome finishes and destroys them after
 * each test so their timers stop.
 */
package com.obnolix.royal_taxi.application.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.controller.TakeOrderActivity;
import com.obnolix.royal_taxi.application.controller.TakeOrderSuccessActivity;
import com.obnolix.royal_taxi.driver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 6 and 7: the live order list of the take-order tab, and taking an order from it. */
@RunWith(RobolectricTestRunner.class)
public class TakeOrderFregmentTest {

    /**
     * GREEN drivers of data.json that only these tests and HomeActivityTest use, so no other
     * test's orders reach their lists: the driver at the device, an order owner, and another driver
     * whose own orders live 20 s and are locked to near drivers for 4 s and to e-payment for 8 s.
     */
    private static final String ME = "97500001", OWNER = "97500002", OTHER = "97500003";
    /**
     * Static, so it keeps counting across all tests in the run while JUnit builds a new instance
     * for each test; a start point is never reused.
     */
    private static int streetNumber;

    /**
     * Set by openHome; app, controller and home stay null in a test until it runs.
     */
    private Application app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Controllers of every activity opened by next or open, so that destroyFinished and leaveHome
     * can reach them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Finishes each screen that is still alive, destroys all finished ones, then closes home only
     * if openHome ran.
     */
    @After
    public void leaveHome() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.get().finish();
            }
        }
        // finish only marks a screen as finishing; this step takes it through pause, stop and
        // destroy.
        destroyFinished();
        if (controller != null) {
            Driver.close(controller);
        }
    }

    // ---- job 6: the live order list ----

    @Test
    public void handshakeFillsTheListAndAnotherDriversNewOrderAppearsAtOnce() throws Exception {
        // This order is created before home opens, so it can only reach the list through the first
        // fill.
        String owner = Driver.token(OWNER);
        String before = street();
        order(owner, before, null);
        openHome();
        assertTrue(rowText(before).contains("周文傑"));
        // Installed after home opens, so only players created by the later orders are counted.
        int[] beeps = beeps();
        app.getSharedPreferences("MuteSound", 0).edit().putBoolean("EnableMuteSound", false).commit();

        String start = street();
        order(owner, start, null);
        // The new order must be on top, and the tab's count must match the adapter's rows.
        assertTrue(Screen.until(() -> position(start) == 0 && tabCount() == rows(), 5000));
        assertTrue(rowText(start).contains("公海"));
        assertEquals(1, beeps[0]);

        app.getSharedPreferences("MuteSound", 0).edit().putBoolean("EnableMuteSound", true).commit();
        String muted = street();
        order(owner, muted, null);
        assertTrue(Screen.until(() -> position(muted) == 0 && tabCount() == rows(), 5000));
        // Still 1: the muted order adds a row but starts no player.
        assertEquals(1, beeps[0]);
    }

    @Test
    public void eventsOfOtherDriversHoldReleaseTakeCancelAndUpdateOrders() throws Exception {
        String owner = Driver.token(OWNER), other = Driver.token(OTHER);
        openHome();
        String held = street(), taken = street(), cancelled = street(), grouped = street();
        int heldId = order(owner, held, null), takenId = order(owner, taken, null), cancelledId = order(owner, cancelled, null);
        order(owner, grouped, "4");
        // Newest first: grouped was created last and sits at 0, cancelled at 1, taken at 2 and
        // held, the first, at 3.
        assertTrue(Screen.until(() -> position(grouped) == 0 && position(held) == 3, 5000));
        assertTrue(rowText(grouped).contains("綠的車隊"));
        assertEquals(color(R.color.deep_green), tagColor(grouped));

        // The second element of the reply is compared with "1" as the server's success flag.
        assertEquals("1", Driver.as(other, r -> Driver.api().occupyOrderAPIRequest(heldId + "", r))[1]);
        assertTrue(Screen.until(() -> position(held) < 0, 5000));
        assertEquals("1", Driver.as(other, r -> Driver.api().releaseOrderAPIRequest(heldId + "", r))[1]);
        // On release the order comes back to its old place, 3, and not to the top.
        assertTrue(Screen.until(() -> position(held) == 3, 5000));

        // The order is occupied before it is taken; only the take call's reply is checked.
        Driver.as(other, r -> Driver.api().occupyOrderAPIRequest(takenId + "", r));
        assertEquals("1", Driver.as(other, r -> Driver.api().takeOrderAPIRequest(takenId + "", "1", r))[1]);
        Driver.as(owner, r -> Driver.api().userCancelOrderAPIRequest(cancelledId + "", r));
        assertTrue(Screen.until(() -> position(taken) < 0 && position(cancelled) < 0, 5000));
        // Marks the taken order SUCCESS so it does not stay open as the other driver's.
        Driver.as(other, r -> Driver.api().setOrderStatusAPIRequest(takenId + "", "SUCCESS", r));

        // the owner puts the group second in his group order: its order comes back updated
        Driver.as(owner, r -> Driver.api().setDriverOwnedGroupAPI("[\"5\",\"4\"]", r));
        // The same row stays in the list, and its tag turns from deep_green to group_yellow.
        assertTrue(Screen.until(() -> tagColor(grouped) == color(R.color.group_yellow), 5000));
        // The owner's group order is emptied again, and the tab must still match the rows.
        Driver.as(owner, r -> Driver.api().setDriverOwnedGroupAPI("[]", r));
        assertEquals(rows(), tabCount());
    }

    @Test
    public void expireSoonLockOffAndExpiryChangeTheList() throws Exception {
        String other = Driver.token(OTHER);
        // The other driver's reported position is the one the distance lock is measured from.
        Driver.as(other, r -> Driver.api().reportCurrentLocationAPIRequest("114.1694", "22.3193", r));
        openHome();
        // the device is in Macau, some 60 km away, as the location service keeps it
        app.getSharedPreferences("userInformation", 0).edit().putString("longitude", "113.5439").putString("latitude", "22.1987").commit();
        String start = street();
        int id = order(other, start, null);
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));
        // OTHER's orders live only 20 s, so the row shows the expire-soon label.
        assertTrue(Screen.until(() -> rowText(start).contains(home.getString(R.string.expire_soon)), 5000));

        // Each tap goes to tapForToast, which resets toasts first. While the near-driver lock
        // holds, the tap only gives its toast.
        assertEquals(home.getString(R.string.over_five_km_distance_lock), tapForToast(start));
        assertTrue(Screen.until(() -> home.getString(R.string.epay_lock).equals(tapForToast(start)), 6000));
        // Polls by tapping until a tap shows no toast; that last tap is the one that starts
        // TakeOrderActivity.
        assertTrue(Screen.until(() -> tapForToast(start) == null, 6000));
        Intent taking = Driver.next(home, 5000);
        assertEquals(TakeOrderActivity.class.getName(), taking.getComponent().getClassName());
        // The take screen gets the order id as the string extra "oID".
        assertEquals(id + "", taking.getStringExtra("oID"));
        TakeOrderActivity activity = open(taking, TakeOrderActivity.class);
        // Backing out of the take screen puts the order back in the list.
        activity.onBackPressed();
        destroyFinished();
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));

        // Up to 20 s, which matches OTHER's order life, until the order expires and leaves the
        // list.
        assertTrue(Screen.until(() -> position(start) < 0, 20000));
        assertEquals(rows(), tabCount());
    }

    @Test
    public void ordersOfDriversWhoBlacklistedMeAreLeftOut() throws Exception {
        String owner = Driver.token(OWNER), other = Driver.token(OTHER);
        String hidden = street();
        // This order is created before the blacklist call, and home is not open yet.
        order(owner, hidden, null);
        Driver.as(owner, r -> Driver.api().driverBlacklistDriverAPI(ME, r));
        try {
            openHome();
            String shown = street();
            order(other, shown, null);
            assertTrue(Screen.until(() -> position(shown) >= 0, 5000));
            // The order made before the blacklist must be missing from the first fill.
            assertEquals(-1, position(hidden));

            Driver.as(owner, r -> Driver.api().driverUnBlacklistDriverAPI(ME, r));
            String again = street();
            order(owner, again, null);
            assertTrue(Screen.until(() -> position(again) >= 0, 5000));

            // with no blocked-by set stored yet, the event starts one
            app.getSharedPreferences("blackListData", 0).edit().remove("blacklistedByList").commit();
            Driver.as(owner, r -> Driver.api().driverBlacklistDriverAPI(ME, r));
            String blocked = street();
            order(owner, blocked, null);
            // The blacklist event takes away the owner's row that is already listed, and the order
            // made after it never shows.
            assertTrue(Screen.until(() -> position(again) < 0, 5000));
            assertEquals(-1, position(blocked));

            // the 30 s poll asks for the list again and refreshes the active-driver counts
            Driver.as(owner, r -> Driver.api().driverUnBlacklistDriverAPI(ME, r));
            SharedPreferences startUp = app.getSharedPreferences("startUpData", 0);
            // The key is removed so that its return proves the poll ran.
            startUp.edit().remove("activeGreenDriver").commit();
            // Moves the main looper's clock ahead 30 s, so the delayed poll runs without a real
            // wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(Screen.until(() -> position(hidden) >= 0 && position(blocked) >= 0 && startUp.contains("activeGreenDriver"), 5000));
            assertTrue(Integer.parseInt(startUp.getString("activeGreenDriver", "0")) >= 1);
        } finally {
            // Always lifts the blacklist, so a failed assertion does not leave OWNER hiding ME's
            // view for the other tests that share these drivers.
            Driver.as(owner, r -> Driver.api().driverUnBlacklistDriverAPI(ME, r));
        }
    }

    // ---- job 7: taking an order ----

    @Test
    public void driverTakesAnOrderAndReportsSuccess() throws Exception {
        String owner = Driver.token(OWNER);
        openHome();
        String start = street();
        int id = order(owner, start, null);
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));
        // Tapping a free row opens the take screen for that order.
        tap(start);
        TakeOrderActivity taking = next(home, TakeOrderActivity.class);
        TextView count = taking.findViewById(R.id.count);
        assertTrue(Screen.until(() -> start.equals(Screen.text(taking, R.id.startPoint)) && "3".equals(count.getText().toString()), 5000));
        assertEquals("尖沙咀", Screen.text(taking, R.id.endPoint));
        assertEquals("周文傑", Screen.text(taking, R.id.name));
        // The min5Btn choice must show in the order history as TIME_SELECT_1.
        taking.findViewById(R.id.min5Btn).performClick();

        TakeOrderSuccessActivity success = next(taking, TakeOrderSuccessActivity.class);
        assertTrue(Screen.until(() -> start.equals(Screen.text(success, R.id.startPoint)), 5000));
        assertEquals("重新致電客人\n61234567", Screen.text(success, R.id.notice));
        success.findViewById(R.id.success_contact).performClick();
        // The contact button on the result screen returns to home.
        assertNotNull(next(success, HomeActivity.class));
        String history = Driver.as(owner, r -> Driver.api().fetchOrderDetailAPIRequest(id + "", true, r))[0];
        // The history is the assertion message, so a failure shows what the server holds.
        assertTrue(history, history.contains("TIME_SELECT_1") && history.contains("\"SUCCESS\""));
    }

    @Test
    public void otherResultsAreReportedAndCallTheOrderOwner() throws Exception {
        String owner = Driver.token(OWNER);
        openHome();
        // Each of the three results goes through the same steps on a new order.
        for (String status : new String[] {"UNABLE_TO_REACH", "WRONG_PRESS", "CLIENT_MISSING"}) {
            int id = order(owner, street(), null);
            // A null token acts as the driver at the device, ME; ownOrderInTheListCanBeCancelled
            // relies on this too.
            Driver.as(null, r -> Driver.api().occupyOrderAPIRequest(id + "", r));
            Driver.as(null, r -> Driver.api().takeOrderAPIRequest(id + "", "0", r));
            // The result screen is opened directly with the order id, skipping the take screen.
            TakeOrderSuccessActivity success = open(new Intent(app, TakeOrderSuccessActivity.class).putExtra("oID", id + ""),
                    TakeOrderSuccessActivity.class);
            assertTrue(Screen.until(() -> Screen.text(success, R.id.startPoint).length() > 0, 5000));
            // Maps each status to its button: UNABLE_TO_REACH to fail_contact, WRONG_PRESS to
            // wrong_contact, the rest to missing_contact.
            int button = status.equals("UNABLE_TO_REACH") ? R.id.fail_contact : status.equals("WRONG_PRESS") ? R.id.wrong_contact : R.id.missing_contact;
            success.findViewById(button).performClick();
            List<String> started = new ArrayList<>();
            assertTrue(Screen.until(() -> {
                // Drains every started intent. Screens are recorded by class name, and others by
                // action and data, so the call intent can be matched.
                for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                    started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData());
                }
                return started.contains(HomeActivity.class.getName());
            }, 5000));
            // Every result must also start a call to the order owner's number, which is the value
            // of OWNER.
            assertTrue(started.toString(), started.contains(Intent.ACTION_CALL + " tel:" + OWNER));
            String history = Driver.as(owner, r -> Driver.api().fetchOrderDetailAPIRequest(id + "", true, r))[0];
            assertTrue(history, history.contains("\"" + status + "\""));
        }
    }

    @Test
    public void backOrTheCountdownReleasesTheOrderForOthers() throws Exception {
        String owner = Driver.token(OWNER), other = Driver.token(OTHER);
        openHome();
        String start = street();
        int id = order(owner, start, null);
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));
        tap(start);
        TakeOrderActivity back = next(home, TakeOrderActivity.class);
        // back before the screen's delayed fetch: the closed screen asks the server nothing
        ShadowToast.reset();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        destroyFinished();
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Gives the closed screen's delayed work a further chance to run; there must still be no
        // toast.
        Screen.run(1000);
        assertEquals(null, Screen.toast());

        tap(start);
        TakeOrderActivity timeout = next(home, TakeOrderActivity.class);
        // Opening the take screen holds the order, so its row leaves the list.
        assertTrue(Screen.until(() -> position(start) < 0, 5000));
        // The screen's countdown must finish it within 15 s, with no user action.
        assertTrue(Screen.until(timeout::isFinishing, 15000));
        destroyFinished();
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));
        // The other driver can occupy the order, which shows that the countdown released it; the
        // next line frees it again.
        assertEquals("1", Driver.as(other, r -> Driver.api().occupyOrderAPIRequest(id + "", r))[1]);
        Driver.as(other, r -> Driver.api().releaseOrderAPIRequest(id + "", r));
    }

    @Test
    public void bookingAWeekAheadShowsItsDateWhenTakenAndAfter() throws Exception {
        String owner = Driver.token(OWNER);
        openHome();
        Date week = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
        // Formatted in the device's default time zone, as is the label below.
        String needed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(week);
        String start = street();
        String reply = Driver.as(owner, r -> Driver.api().createOrderAPIRequest("0", "61234567", start, "尖沙咀", null, null, needed, "0", null, r))[0];
        // The order id is read from data.oID in the create reply, because this path bypasses
        // order().
        String id = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("oID").getAsString();
        // For example, a booking for 03-14 09:30 must show as "預約 03-14 09:30".
        String label = "預約 " + new SimpleDateFormat("MM-dd HH:mm").format(week);
        assertTrue(Screen.until(() -> rowText(start).contains(label), 5000));
        // ME occupies the order before opening the take screen directly on it.
        Driver.as(null, r -> Driver.api().occupyOrderAPIRequest(id, r));
        TakeOrderActivity taking = open(new Intent(app, TakeOrderActivity.class).putExtra("oID", id), TakeOrderActivity.class);
        assertTrue(Screen.until(() -> Screen.text(taking, R.id.remark).endsWith(label), 5000));
        // Booked orders are confirmed with bookOrderConfirmBtn and not with a time button.
        taking.findViewById(R.id.bookOrderConfirmBtn).performClick();
        TakeOrderSuccessActivity success = next(taking, TakeOrderSuccessActivity.class);
        assertTrue(Screen.until(() -> Screen.text(success, R.id.remark).endsWith(label), 5000));
        success.findViewById(R.id.success_contact).performClick();
        assertNotNull(next(success, HomeActivity.class));
    }

    @Test
    public void ownOrderInTheListCanBeCancelled() throws Exception {
        String owner = Driver.token(OWNER), other = Driver.token(OTHER);
        openHome();
        String theirs = street(), mine = street();
        order(owner, theirs, null);
        int id = order(null, mine, null);
        assertTrue(Screen.until(() -> position(mine) >= 0 && position(theirs) >= 0, 5000));
        // The cancel button shows only on rows of orders created by the driver at the device.
        assertEquals(View.GONE, row(theirs).findViewById(R.id.cancelOrder).getVisibility());
        View cancel = row(mine).findViewById(R.id.cancelOrder);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue(Screen.until(() -> position(mine) < 0, 5000));
        // After the cancel, the first element of another driver's occupy reply must be the
        // server's refusal text.
        assertEquals("訂單已不能接", Driver.as(other, r -> Driver.api().occupyOrderAPIRequest(id + "", r))[0]);
    }

    @Test
    public void orderHeldBySomeoneElseShowsTheServersMessage() throws Exception {
        String owner = Driver.token(OWNER), other = Driver.token(OTHER);
        openHome();
        String start = street();
        int id = order(owner, start, null);
        assertTrue(Screen.until(() -> position(start) >= 0, 5000));
        // the other driver holds it before this list has heard of that
        assertTrue(Driver.http(other, "POST", "holdOrder", "oID=" + id).contains("\"status\":1"));
        tap(start);
        assertTrue(Screen.until(() -> "訂單已被其他司機揀選".equals(Screen.toast()), 5000));
        // The refused tap must start no screen within 200 ms.
        assertEquals(null, Driver.next(home, 200));
        Driver.as(other, r -> Driver.api().releaseOrderAPIRequest(id + "", r));
    }

    // ---- helpers ----

    /** Logs in at the device as ME and opens home once its live list has arrived. */
    private void openHome() throws Exception {
        Driver.token(ME);
        app = RuntimeEnvironment.getApplication();
        Driver.grantPermissions();
        // Location mode is set to high accuracy before the home screen is built.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        controller = Driver.homeWithOrderList();
        home = controller.get();
    }

    /** A start point no other order has. */
    private static String street() {
        // Pre-increment, so the first start point ends in 1 and each later one is one higher.
        return "彌敦道" + ++streetNumber + "號";
    }

    /** Creates an order from start to 尖沙咀 (to the group gID when given) as the driver of token; its id. */
    private static int order(String token, String start, String gID) throws Exception {
        return Driver.order(token, "0", start, "尖沙咀", gID);
    }

    /** Counts the beeps the app starts. */
    private static int[] beeps() {
        int[] beeps = new int[1];
        // Each data source gets media info of 2000 ms and 0, so the shadow player can accept it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // One count per created player; the array holder lets the lambda change the count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps[0]++);
        return beeps;
    }

    private int tagColor(String start) {
        // The tag's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row(start).findViewById(R.id.orderTag).getBackground()).getColor();
    }

    private int color(int id) {
        return home.getResources().getColor(id);
    }

    private ListView list() {
        return home.findViewById(R.id.listView1);
    }

    private int rows() {
        // Assumes the adapter is set, so use it only after the list has arrived.
        return list().getAdapter().getCount();
    }

    private int tabCount() {
        String tab = Screen.text(home, R.id.button2);
        // Reads the number between the first '(' and the first ')', so "(12)" in the tab label
        // gives 12.
        return Integer.parseInt(tab.substring(tab.indexOf('(') + 1, tab.indexOf(')')));
    }

    /** The list position of the order starting at start, or -1. */
    private int position(String start) {
        // Re-reads the adapter on each step; with no adapter yet, the result is -1.
        for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
            if (start.equals(Screen.text(row(i), R.id.startPoint))) {
                return i;
            }
        }
        return -1;
    }

    private View row(int position) {
        // Builds a fresh row view with no view to recycle, so reading it does not disturb the
        // shown list.
        return list().getAdapter().getView(position, null, list());
    }

    private View row(String start) {
        return row(position(start));
    }

    private String rowText(String start) {
        // Gives "" for an absent row, so contains checks fail and Screen.until keeps polling.
        return position(start) < 0 ? "" : Screen.text(row(start));
    }

    private void tap(String start) {
        int position = position(start);
        // Goes through the list's item-click listener with id 0, as a user tap would.
        list().performItemClick(row(position), position, 0);
    }

    /** Taps the row and gives the toast it shows at once, or null. */
    private String tapForToast(String start) {
        ShadowToast.reset();
        tap(start);
        return Screen.toast();
    }

    /** The activity of this type that the given one starts next, built and shown. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The controller is kept so the screen is destroyed with the others.
        ActivityController<T> opened = Driver.next(from, type);
        screens.add(opened);
        return opened.get();
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // setup creates, starts and resumes the activity and makes it visible.
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        screens.add(opened);
        return opened.get();
    }

    /** Destroys the finished screens, as Android does (Robolectric keeps them, and their timers, going). */
    private void destroyFinished() {
        for (ActivityController<?> screen : screens) {
            // Skips screens already destroyed, so calling this twice, as leaveHome does after a
            // test, is harmless.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }
}
