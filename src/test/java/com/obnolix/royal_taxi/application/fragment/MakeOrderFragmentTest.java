/*
 * Robolectric tests of MakeOrderFragment inside HomeActivity, sending orders to the shared server.
 * open() logs a driver in, marks first login as done, builds home and switches to the make-order
 * tab; the other helpers tap views and type into DialogManager popups, and send waits for the form
 * to clear after sending. Results are checked in two ways: record() reads the sender's own records
 * over the API, and inList() connects a separate socket.io client as another driver, completes the
 * handshake and reads that driver's live order list. The homeScreen, home and form fields always
 * point at the screen opened last.
 */
package com.obnolix.royal_taxi.application.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.StandInServer;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.CheckOrderObject;
import com.obnolix.royal_taxi.model.HandshakeJsonModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Job 8: the make-order tab builds an order and sends it. */
@RunWith(RobolectricTestRunner.class)
public class MakeOrderFragmentTest {

    /** Accounts of data.json for this job: MAKER is in groups 2 and 3; PEER owns group 2 (its default); OWNER3 owns group 3. */
    private static final String MAKER = "97111111", PEER = "97222222", OWNER3 = "97333333";

    /**
     * Replaced on every open(), so the helpers always act on the latest home screen and its
     * make-order fragment.
     */
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;
    private MakeOrderFragment form;

    @Test
    public void driverBuildsAnOrderThatReachesOtherDriversAndOwnRecords() throws Exception {
        // PEER's token is taken before MAKER logs in, so MAKER ends up as the device's driver
        // while PEER's list can still be read.
        String peerToken = Driver.token(PEER);
        open(MAKER);
        enter(R.id.startPointBtn, "尖沙咀海港城");
        enter(R.id.endPointBtn1, "機場一號客運大樓");
        enter(R.id.endPointBtn2, "青衣城");
        phone("61234567");
        click(R.id.five_car_btn);
        click(R.id.city_west_tunnel_btn);
        click(R.id.any_tunnel_btn);

        click(R.id.extreBtn);
        android.app.DialogFragment extra = dialogFragment();
        // Two options are toggled and addBtn is tapped twice; these show up in the order's flags
        // and its tips of 20.
        extra.getView().findViewById(R.id.toggleButton5).performClick();
        extra.getView().findViewById(R.id.toggleButton15).performClick();
        extra.getView().findViewById(R.id.addBtn).performClick();
        extra.getView().findViewById(R.id.addBtn).performClick();
        extra.getView().findViewById(R.id.backBtn).performClick();

        click(R.id.bookingBtn);
        dialogFragment().getView().findViewById(R.id.todayBtn).performClick();
        // The time is taken just before picking "15 minutes later", so the booked time must lie
        // within 2 s of before plus 900000 ms.
        long before = System.currentTimeMillis();
        shadowOf(Screen.alertDialog()).clickOnItem(0);
        assertEquals("今天 15分鐘後", text(R.id.bookingBtn));

        click(R.id.confirmBtn);
        ViewPager pager = home.findViewById(R.id.pager);
        // After a successful send the pager moves to page 1, and the form is reset to its
        // placeholder labels.
        assertTrue(Screen.until(() -> pager.getCurrentItem() == 1, 5000));
        assertEquals("起點/終點/中途//預約", text(R.id.startPointBtn) + "/" + text(R.id.endPointBtn1) + "/"
                + text(R.id.endPointBtn2) + "/" + text(R.id.phone) + "/" + text(R.id.bookingBtn));

        JSONObject order = inList(peerToken, "尖沙咀海港城");
        assertNotNull(order);
        assertEquals("機場一號客運大樓/青衣城/61234567", order.getString("endPoint") + "/" + order.getString("secondEndPoint") + "/" + order.getString("clientPhone"));
        // The expected value is a sum of distinct powers of two, equal to their bitwise OR. It is
        // compared as a string because the socket list carries flags as text.
        assertEquals((8 + 131072 + 134217728 + 0x80 + 0x400 + 1 + 4096) + "", order.getString("flags"));
        assertEquals(20, order.getInt("tips"));
        long booked = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getString("timeNeeded")).getTime();
        assertTrue(Math.abs(booked - (before + 15 * 60000)) < 2000);

        // The same order appears on PEER's live list and in MAKER's own records under one id.
        assertEquals(order.getInt("orderId"), record("尖沙咀海港城").getInt("oID"));
    }

    @Test
    public void taxiTypeOptionsHybridAndPickedTimeGoIntoTheOrder() throws Exception {
        open(MAKER);
        route("中環碼頭", "大埔墟");
        click(R.id.red_green_option_btn);
        click(R.id.city_west_tunnel_btn);
        click(R.id.fast_east_tunnel_btn);
        click(R.id.tai_red_tunnel_btn);
        click(R.id.five_car_btn);
        click(R.id.hybrid_car_btn);
        // Item 0 of the hybrid dialog sets both the hybrid category and the wheelchair option
        // shown on the button.
        shadowOf(Screen.alertDialog()).clickOnItem(0);
        assertEquals("混能的士 需要輪椅", text(R.id.hybrid_car_btn));
        click(R.id.nine_boy_btn);
        click(R.id.full_pay_btn);

        click(R.id.bookingBtn);
        dialogFragment().getView().findViewById(R.id.tmrBtn).performClick();
        // Item 5 of tomorrow's list opens a TimePickerDialog; 9:05 shows as "明天 9:05" and is
        // stored as tomorrow's date followed by " 09:05".
        shadowOf(Screen.alertDialog()).clickOnItem(5);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("明天 9:05", text(R.id.bookingBtn));
        send(R.id.confirmBtn);

        JSONObject green = record("中環碼頭");
        // Again a sum of distinct bits, six this time, one for each of the option taps above.
        assertEquals(524288 + 33554432 + 262144 + 1073741824 + 1 + 8192, green.getInt("flags"));
        assertEquals("hybrid", green.getString("taxiCategory"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 09:05",
                green.getString("timeNeeded").substring(0, 16));

        route("東涌站", "大澳");
        click(R.id.red_green_option_btn);
        // A second tap switches the red-green option again, and the listed buttons stop being
        // clickable; only two bits, 16384 and 1, remain in the flags.
        click(R.id.red_green_option_btn);
        for (int id : new int[] {R.id.city_west_tunnel_btn, R.id.any_tunnel_btn, R.id.nine_boy_btn, R.id.full_pay_btn, R.id.finishBtn1}) {
            assertFalse(view(id).isClickable());
        }
        send(R.id.confirmBtn);
        assertEquals(16384 + 1, record("東涌站").getInt("flags"));
    }

    @Test
    public void phoneRecordsAndSpeechFillTheForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Rows answers queries for both authorities. READ_CONTACTS is granted so that the contacts
        // query is allowed to run.
        Robolectric.setupContentProvider(Rows.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        open(MAKER);

        ListView calls = phoneDialog().findViewById(R.id.listView1);
        // A call-log entry shows its number and, on a new line, its cached name in parentheses;
        // choosing it fills in the number only.
        assertEquals("63336333\n(陳太)", calls.getAdapter().getItem(0));
        calls.performItemClick(null, 0, 0);
        assertEquals("63336333", text(R.id.phone));
        View dialog = phoneDialog();
        ((EditText) dialog.findViewById(R.id.phoneText)).setText("66668888");
        dialog.findViewById(R.id.doneBtn).performClick();
        assertEquals("66668888", text(R.id.phone));
        ListView used = phoneDialog().findViewById(R.id.listView2);
        assertEquals("66668888", used.getAdapter().getItem(0));
        // The used-numbers list shows the newest first, so 66668888 is item 0 and 63336333 is item
        // 1.
        used.performItemClick(null, 1, 1);
        assertEquals("63336333", text(R.id.phone));

        click(R.id.phone);
        popup().findViewById(R.id.custom_three_hori_left_button).performClick();
        // The spoken digits, with a space in between, become the 8-digit 98765432. Seven spoken
        // digits are refused, and the phone keeps its last value.
        speak("九八七六 五四三二");
        assertEquals("98765432", text(R.id.phone));
        // The used numbers are saved comma-joined in order of use; the call-log entry keeps its
        // name suffix.
        assertEquals("63336333\n(陳太),66668888,98765432", app.getSharedPreferences("recordArray", 0).getString("recordArrayStr", ""));
        click(R.id.phone);
        popup().findViewById(R.id.custom_three_hori_left_button).performClick();
        speak("九八七六五四三");
        assertEquals("電話號碼必須為8位數字", Screen.toast());
        assertEquals("98765432", text(R.id.phone));

        click(R.id.micBtn);
        // Words split on the connector: the first part fills the start point, the middle part
        // endPointBtn2 and the last part endPointBtn1.
        speak("旺角到紅磡到九龍塘");
        assertEquals("旺角/紅磡/九龍塘", text(R.id.startPointBtn) + "/" + text(R.id.endPointBtn2) + "/" + text(R.id.endPointBtn1));
        click(R.id.micBtn);
        speak("我想搭的士");
        // Speech without the connector shows the error toast with the heard text and leaves all
        // three route fields at their placeholders.
        assertEquals("輸入格式不正確，請再試:我想搭的士", Screen.toast());
        assertEquals("起點/中途/終點", text(R.id.startPointBtn) + "/" + text(R.id.endPointBtn2) + "/" + text(R.id.endPointBtn1));
    }

    @Test
    public void defaultGroupTakesTheOrderAndTheServerRefusalShowsItsMessage() throws Exception {
        String peerToken = Driver.token(PEER);
        String makerToken = Driver.token(MAKER);
        // OWNER3 sends through finishBtn1 with no group dialog, and the order reaches MAKER's live
        // list under the group name checked below.
        open(OWNER3);
        route("北角碼頭", "柴灣站");
        phone("62223333");
        send(R.id.finishBtn1);
        assertEquals(null, Screen.alertDialog());
        JSONObject order = inList(makerToken, "北角碼頭");
        assertEquals("紅的快線", order.getString("groupName"));

        // PEER kicks OWNER3 from group 2 over raw HTTP, so the next send is refused with the
        // server's message.
        assertTrue(Driver.http(peerToken, "POST", "kickUser/2", "memberPhone=" + OWNER3).contains("\"status\":1"));
        route("鰂魚涌", "西灣河");
        phone("62224444");
        click(R.id.finishBtn1);
        assertTrue(Screen.until(() -> "你不是這個群組的成員".equals(Screen.toast()), 5000));
        // After a refusal the form is not cleared, and no order reaches MAKER's list.
        assertEquals("鰂魚涌", text(R.id.startPointBtn));
        assertEquals(null, inList(makerToken, "鰂魚涌"));
    }

    @Test
    public void withoutADefaultGroupTheDriverPicksOneOfHisGroups() throws Exception {
        String peerToken = Driver.token(PEER);
        String ownerToken = Driver.token(OWNER3);
        open(MAKER);
        route("太古城", "筲箕灣");
        phone("63334444");
        click(R.id.finishBtn1);
        // MAKER has no default group, so a list of his groups appears; item 1 is picked, and
        // send(0) only waits because the tap already happened.
        assertTrue(Screen.until(() -> Screen.alertDialog() != null, 5000));
        ListView groups = Screen.alertDialog().getListView();
        assertEquals("紅的快線/東區車隊", groups.getAdapter().getItem(0) + "/" + groups.getAdapter().getItem(1));
        shadowOf(Screen.alertDialog()).clickOnItem(1);
        send(0);
        // The order reaches the owner of the picked group and not PEER, whose list belongs to the
        // other group.
        assertEquals("東區車隊", inList(ownerToken, "太古城").getString("groupName"));
        assertEquals(null, inList(peerToken, "太古城"));
    }

    @Test
    public void reactivatedOrderFillsTheFormAndTheAdminResendsIt() throws Exception {
        open(Driver.ADMIN, "admin123");
        // The admin creates an order with flags "4097" and category hybrid, then cancels it. Its
        // own record is read back and converted with Gson into the object that setReActiveOrder
        // takes.
        String created = Driver.as(null, r -> Driver.api().createOrderAPIRequest("4097", "64445555", "荃灣西站", "屯門市中心", null, null, null, "0", "hybrid", r))[0];
        String oID = new JSONObject(created).getJSONObject("data").getString("oID");
        Driver.as(null, r -> Driver.api().userCancelOrderAPIRequest(oID, r));
        CheckOrderObject.OrderDataObject old = new Gson().fromJson(record("荃灣西站").toString(), CheckOrderObject.OrderDataObject.class);

        click(R.id.any_tunnel_btn);
        home.findViewById(R.id.button1).performClick();
        // The order is queued for page 2, and switching to that tab makes the form load it;
        // Screen.run(200) lets the fragment apply it.
        UtilToolsManager.getInstance(home).setReActiveOrder(old, 2);
        home.switchToTargetFragment(2);
        Screen.run(200);
        assertEquals("荃灣西站/屯門市中心/中途/64445555", text(R.id.startPointBtn) + "/" + text(R.id.endPointBtn1) + "/"
                + text(R.id.endPointBtn2) + "/" + text(R.id.phone));
        assertEquals("混能的士 無需輪椅", text(R.id.hybrid_car_btn));
        assertEquals(View.VISIBLE, view(R.id.admin_reActive_order_btn).getVisibility());

        // any-tunnel, left on in the form, is off in the loaded order: a tap turns it on
        click(R.id.any_tunnel_btn);
        click(R.id.admin_reActive_order_btn);
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(Screen.until(() -> pager.getCurrentItem() == 1, 5000));
        JSONObject revived = inList(home.getSharedPreferences("userInformation", 0).getString("token", ""), "荃灣西站");
        // The resent order keeps its original id; its flags are the created 4097 plus the bit
        // added by the any-tunnel tap.
        assertEquals(oID + "/" + (4097 + 134217728) + "/hybrid", revived.getString("orderId") + "/" + revived.getString("flags") + "/" + revived.getString("taxiCategory"));
    }

    @Test
    public void aChoiceLeftOnAnEarlierHomeScreensFormDoesNotChangeTheNextOrder() throws Exception {
        open(MAKER);
        // A tap on the first home's form must not carry over: a second open builds a new home,
        // where one tap gives exactly 8 + 4096.
        click(R.id.five_car_btn);
        open(MAKER);
        route("觀塘APM", "藍田站");
        click(R.id.five_car_btn);
        send(R.id.confirmBtn);
        assertEquals(8 + 4096, record("觀塘APM").getInt("flags"));
    }

    @Test
    public void extrasDialogOpenWhileTheScreenIsRecreatedCloses() throws Exception {
        open(MAKER);
        click(R.id.extreBtn);
        assertNotNull(dialogFragment());
        // recreate() replaces the activity instance, so home is reassigned; the extras dialog must
        // not come back under the "dialog" tag.
        homeScreen.recreate();
        home = homeScreen.get();
        assertEquals(null, dialogFragment());
    }

    @Test
    public void badInputShowsItsMessageAndSendsNothingAndClearAsksFirst() throws Exception {
        open(MAKER);
        click(R.id.confirmBtn);
        assertEquals("請輸入起點", Screen.toast());
        // The phone field starts with the driver's own number.
        assertEquals(MAKER, text(R.id.phone));
        // The emoji, written as a surrogate pair, is refused with its toast, and the field keeps
        // its placeholder.
        enter(R.id.startPointBtn, "旺角\uD83D\uDE00");
        assertEquals("不可輸入表情符號", Screen.toast());
        assertEquals("起點", text(R.id.startPointBtn));
        enter(R.id.startPointBtn, "旺角");
        click(R.id.confirmBtn);
        assertEquals("請輸入終點", Screen.toast());
        enter(R.id.endPointBtn1, "紅磡");

        click(R.id.phone);
        // The manual-entry choice insists on 8 digits, while the right button of the three-button
        // choice accepts 7, which is then refused only at send time below.
        popup().findViewById(R.id.custom_four_hori_right_button).performClick();
        typeInPopup("1234567");
        assertEquals("請輸入8位數字的電話號碼", Screen.toast());
        assertEquals(MAKER, text(R.id.phone));
        click(R.id.phone);
        popup().findViewById(R.id.custom_three_hori_right_button).performClick();
        typeInPopup("1234567");
        assertEquals("1234567", text(R.id.phone));

        click(R.id.cleanBtn);
        assertEquals("確定清除已輸入的資料？", Screen.alert());
        Screen.alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the clear finish; the phone then becomes empty, not the driver's own number.
        Screen.run(100);
        assertEquals("起點/終點/", text(R.id.startPointBtn) + "/" + text(R.id.endPointBtn1) + "/" + text(R.id.phone));
        route("旺角", "紅磡");
        click(R.id.confirmBtn);
        assertEquals("1234567", text(R.id.phone));
        assertEquals("電話號碼必須為8位數字", Screen.toast());
        Screen.run(500);
        // After the 7-digit refusal, no order with this start point may appear in the own records.
        assertEquals(null, record("旺角"));
    }

    // ---- helpers ----

    private void route(String start, String end) throws Exception {
        enter(R.id.startPointBtn, start);
        enter(R.id.endPointBtn1, end);
    }

    /** Taps the send button (0: already tapped) and waits until the sent form is cleared. */
    private void send(int id) throws Exception {
        // An id of 0 means the send tap was already made, and the method only waits.
        if (id != 0) {
            click(id);
        }
        // The start point returning to its placeholder is the sign that the form was sent and
        // cleared; this waits up to 5000 ms.
        assertTrue(Screen.until(() -> text(R.id.startPointBtn).equals("起點"), 5000));
    }

    /** Types the client phone through the phone field's "enter manually" choice. */
    private void phone(String number) throws Exception {
        click(R.id.phone);
        // The right button of the four-button choice is the manual text entry.
        popup().findViewById(R.id.custom_four_hori_right_button).performClick();
        typeInPopup(number);
    }

    /** Opens the phone record dialog from the phone field's choices. */
    private View phoneDialog() throws Exception {
        click(R.id.phone);
        // The middle button of the three-button choice opens the phone record dialog.
        popup().findViewById(R.id.custom_three_hori_middle_button).performClick();
        return dialogFragment().getView();
    }

    /** Answers the speech recognizer the form started, as the recognizer returns its result. */
    private void speak(String words) throws Exception {
        Intent asked;
        // Skips other started activities until the speech request is found; if none is queued,
        // asked becomes null and the loop throws.
        do {
            asked = shadowOf(home).getNextStartedActivity();
        } while (!RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked.getAction()));
        ArrayList<String> results = new ArrayList<>(Arrays.asList(words));
        // The result list holds exactly one recognised phrase.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        Screen.run(100);
    }

    /** This driver's own record with this start point (the owned records over the API), or null. */
    private JSONObject record(String startPoint) throws Exception {
        // A null token reads the device driver's records, and "0" is the first page only.
        JSONArray list = new JSONObject(Driver.as(null, r -> Driver.api().checkOwnOrderAPIRequest("0", r))[0]).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("startPoint").equals(startPoint)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The device's call log (one call) and contacts (none). */
    public static class Rows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // The authority decides the content: the call log gets one row, and contacts get none.
            if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                rows.addRow(new Object[] {"63336333", "陳太", null, null});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs the driver in, opens home (past its first-login dialogs) and the make-order tab. */
    private void open(String phone) throws Exception {
        open(phone, "driver123");
    }

    private void open(String phone, String password) throws Exception {
        Driver.token(phone, password);
        // Marking first login as done before home is built skips the first-login dialogs.
        RuntimeEnvironment.getApplication().getSharedPreferences("checkFirstLogin", 0).edit().putString("checkFirstLogin", "1").commit();
        homeScreen = Driver.home();
        home = homeScreen.get();
        // button3 is the make-order tab title.
        home.findViewById(R.id.button3).performClick();
        form = Screen.fragment(home, MakeOrderFragment.class);
        Screen.run(300);
    }

    private View view(int id) {
        return form.getView().findViewById(id);
    }

    private String text(int id) {
        return Screen.text(form.getView(), id);
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        // Runs pending work for 100 ms so that each tap's dialogs and updates take effect before
        // the next step.
        Screen.run(100);
    }

    /** The popup DialogManager shows (a PopupWindow, not a Dialog). */
    private static View popup() throws Exception {
        PopupWindow popup = Screen.popup();
        // Screen.popup returns the latest PopupWindow, which must still be showing for its view to
        // be used.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void typeInPopup(String text) throws Exception {
        View popup = popup();
        ((EditText) popup.findViewById(R.id.custom_textfield_dialog_edittext)).setText(text);
        popup.findViewById(R.id.custom_textfield_dialog_confirm_btn).performClick();
        Screen.run(100);
    }

    /** Taps a route button and types the place in its text dialog. */
    private void enter(int id, String text) throws Exception {
        click(id);
        typeInPopup(text);
    }

    private android.app.DialogFragment dialogFragment() throws Exception {
        // Runs pending work first so that a just-shown DialogFragment is committed; returns null
        // when none is shown under the tag "dialog".
        Screen.run(100);
        return (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
    }

    /** The order with this start point on the live list of the driver with this token, over the dispatch socket; or null. */
    private static JSONObject inList(String token, String startPoint) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection, and websocket-only skips polling.
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        Socket socket = IO.socket(StandInServer.url(), options);
        CompletableFuture<JSONArray> list = new CompletableFuture<>();
        // The server asks for a handshake first; this answers with the token, a timestamp, the
        // currentOrders channel and field e.
        socket.on("handShakeRequired", args -> {
            HandshakeJsonModel model = new HandshakeJsonModel();
            model.setToken(token);
            model.setTs("" + System.currentTimeMillis());
            model.setChannelType("currentOrders");
            // e is computed over the model's JSON before e is set, so the signature covers the
            // token, the timestamp and the channel type.
            model.setE(UtilToolsManager.hmacSha256("YOUR_HANDSHAKE_HMAC_KEY", new Gson().toJson(model)));
            socket.emit("handShake", new Gson().toJson(model));
        });
        // Once the handshake is accepted, the order list is requested; its reply completes the
        // future.
        socket.on("handShake", args -> socket.emit("getOrderList", " "));
        socket.on("getOrderList", args -> {
            try {
                list.complete(((JSONObject) args[0]).getJSONObject("data").getJSONArray("orderList"));
            } catch (Exception e) {
                list.completeExceptionally(e);
            }
        });
        socket.connect();
        try {
            // Throws a TimeoutException if no list arrives within 5 s; the finally block always
            // disconnects the socket.
            JSONArray orders = list.get(5, TimeUnit.SECONDS);
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("startPoint").equals(startPoint)) {
                    return orders.getJSONObject(i);
                }
            }
            return null;
        } finally {
            socket.disconnect();
        }
    }
}
