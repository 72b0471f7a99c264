/*
 * Robolectric tests that call MyFirebaseMessagingService.onMessageReceived with built
 * RemoteMessage objects and read the popup that then shows over home. push puts the push type
 * under "pushStatusType" and its JSON under "message", beside a message id and sender, and waits
 * for Screen.popup() to return a new popup that is showing. That popup's text, read with
 * Screen.text, is then checked. An "orderTaken" push gives the taker with an arrival note and the
 * points of the order. An "orderStatus" push gives status lines and chooses which unlock button
 * shows, and another type leaves the current popup in place.
 */
package com.obnolix.royal_taxi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.google.firebase.messaging.RemoteMessage;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Job 18: pushed messages become the popups of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Built once per test in openHome; every push goes through it.
     */
    private MyFirebaseMessagingService service;
    /**
     * The popup the last push brought up.
     */
    private PopupWindow shown;

    @Test
    public void pushedMessagesShowTheOrderTakenAndTheStatusPopups() throws Exception {
        openHome();
        push("orderTaken", "{\"oID\":\"1203\",\"startPoint\":\"尖沙咀碼頭\",\"endPoint\":\"旺角\",\"secondEndPoint\":\"\","
                + "\"takenByName\":\"陳大文\",\"takenByPhone\":\"91234567\",\"arriveTime\":\"1\",\"takenLocation\":\"彌敦道\",\"flags\":1}");
        // arriveTime "1" adds a bracketed suffix after the taker's name; then come the start
        // point, end point and taken location, then the back button's text, and the empty
        // secondEndPoint adds no line.
        assertEquals("陳大文 (5分鐘)\n尖沙咀碼頭\n旺角\n彌敦道\n返回\n", Screen.text(shown.getContentView()));
        shown.getContentView().findViewById(R.id.backBtn).performClick();
        // The back button dismisses the popup.
        assertFalse(shown.isShowing());

        push("orderStatus", "{\"oID\":\"1203\",\"status\":\"CLIENT_MISSING\",\"startPoint\":\"尖沙咀碼頭\",\"endPoint\":\"旺角\","
                + "\"takenByName\":\"陳大文\",\"takenByPhone\":\"91234567\",\"takenByLicense\":\"AB1234\",\"clientPhone\":\"61234567\","
                + "\"timer\":\"2024-05-01 10:00:00\"}");
        String text = Screen.text(shown.getContentView());
        // Only containment is checked, so the order and any other lines of the popup are free.
        for (String line : new String[] {"狀態：個客走左", "柯打#1203", "司機:陳大文", "電話:91234567", "車牌:AB1234", "尖沙咀碼頭", "旺角", "2024-05-01 10:00:00"}) {
            assertTrue(line + " in\n" + text, text.contains(line));
        }
    }

    @Test
    public void popupsFollowTheArrivalTimeAndTheReportedStatus() throws Exception {
        openHome();
        // Pairs of arriveTime and the suffix expected after the name; "4" gives no suffix.
        String[] arrivals = {"0", " (現場)", "2", " (8分鐘)", "3", " (10分鐘)", "4", ""};
        for (int i = 0; i < arrivals.length; i += 2) {
            push("orderTaken", "{\"startPoint\":\"中環\",\"endPoint\":\"西環\",\"secondEndPoint\":\"上環\",\"takenByName\":\"李\","
                    + "\"arriveTime\":\"" + arrivals[i] + "\"}");
            // A non-empty secondEndPoint appears as its own line after the end point.
            assertEquals("李" + arrivals[i + 1] + "\n中環\n西環\n上環\n返回\n", Screen.text(shown.getContentView()));
        }

        // Pairs of pushed status and the status line the popup must contain.
        String[] statuses = {"WRONG_PRESS", "狀態：按错柯打", "UNABLE_TO_REACH", "狀態：柯打有問題", "SUCCESS", "狀態：成功聯絡"};
        for (int i = 0; i < statuses.length; i += 2) {
            push("orderStatus", "{\"oID\":\"7\",\"status\":\"" + statuses[i] + "\",\"takenByName\":\"李\"}");
            assertTrue(Screen.text(shown.getContentView()).contains(statuses[i + 1]));
            boolean success = statuses[i].equals("SUCCESS");
            // Only SUCCESS shows the skip button and hides the unlock button; every other status
            // here does the reverse.
            assertEquals(success ? View.VISIBLE : View.GONE, shown.getContentView().findViewById(R.id.unlock_multi_skipBtn).getVisibility());
            assertEquals(success ? View.GONE : View.VISIBLE, shown.getContentView().findViewById(R.id.unlock_multi_unlockBtn).getVisibility());
        }

        PopupWindow before = shown;
        Bundle other = new Bundle();
        other.putString("pushStatusType", "news");
        other.putString("message", "{}");
        // A push of type "news" must leave the same popup as the current one, still showing.
        service.onMessageReceived(new RemoteMessage(other));
        // 100 ms of running give any popup the push would make time to appear.
        Screen.run(100);
        assertTrue("other types show nothing", Screen.popup() == before && before.isShowing());
    }

    /** Logs a driver in, opens home and starts the messaging service as the system would. */
    private void openHome() throws Exception {
        Driver.token(Driver.DRIVER);
        ShadowSettings.setCanDrawOverlays(true);
        Driver.homeWithOrderList();
        // create runs the service's onCreate without a start intent, as the system does before
        // delivering messages.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A push as Firebase delivers it: its own fields, then the data. Waits for its popup. */
    private void push(String type, String message) throws Exception {
        Bundle bundle = new Bundle();
        // A message id made unique by nanoTime, and a sender, as Firebase adds to each push.
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        bundle.putString("from", "123456789012");
        bundle.putString("pushStatusType", type);
        bundle.putString("message", message);
        // The popup before the push is kept, so the wait below accepts only a different popup that
        // is showing, within 1000 ms.
        PopupWindow before = Screen.popup();
        service.onMessageReceived(new RemoteMessage(bundle));
        assertTrue(Screen.until(() -> Screen.popup() != before && Screen.popup().isShowing(), 1000));
        shown = Screen.popup();
    }
}
