/*
 * Drives HomeActivity under Robolectric after a real login through LoginActivity. It checks tab
 * switching, the first-login dialogs, the intents each menu item starts, e-payment gating and the
 * network mask that shows while the dispatch socket cannot connect. openHome fills the shared
 * controller and home fields, and leaveHome closes them after each test; tests also call it midway
 * to open home again for a second driver or a second visit. The network test points the
 * royal_taxi.server system property at an empty local port, then binds a relay there that forwards
 * to the real server, and restores the property in its finally block.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.StandInServer;
import com.obnolix.royal_taxi.driver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Locale;

/** Job 5: home after login, its tabs, its menu, and its connection to the dispatch socket. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Drivers of data.json no other test leaves with an order to finish; the second has e-payment activated. */
    private static final String DRIVER = "97500001", EPAY_DRIVER = "97500002";

    /**
     * Kept so leaveHome can close the activity; it stays null when a test fails before home opens,
     * which is why leaveHome checks it.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @After
    public void leaveHome() throws Exception {
        if (controller != null) {
            Driver.close(controller);
        }
    }

    /**
     * Tab pages are 0 for records, 1 for take-order and 2 for placing an order; home must land on
     * page 1.
     */
    @Test
    public void homeOpensOnTakeOrderWithThreeTabsConnectedToTheDispatchSocket() throws Exception {
        openHome(DRIVER, "driver123");
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Locale.TAIWAN, home.getResources().getConfiguration().getLocales().get(0));
        assertTrue(Screen.text(home, R.id.button1).startsWith("紀錄"));
        // The take-order label carries a count in parentheses, e.g. "接單(3)", once the order list
        // has come over the socket; the network test expects the bare label while disconnected.
        assertTrue(Screen.text(home, R.id.button2).matches("接單\\(\\d+\\)"));
        assertEquals("落柯打", Screen.text(home, R.id.button3));
        // The alert shown on a first login, read through Screen.alert as its message text.
        assertEquals(home.getString(R.string.only_full_pay_order_alert), Screen.alert());
        assertTrue(conditionsDialogShows());

        // Each tab button moves the pager to its own page: button1 to 0, button3 to 2, button2
        // back to 1.
        home.findViewById(R.id.button1).performClick();
        assertEquals(0, pager.getCurrentItem());
        home.findViewById(R.id.button3).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.button2).performClick();
        assertEquals(1, pager.getCurrentItem());

        // the first-login dialogs show once
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismisses the conditions dialog through its okBtn; shown dialogs without that button are
        // left alone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.okBtn) != null) {
                dialog.findViewById(R.id.okBtn).performClick();
            }
        }
        // A fresh home for the same driver shows neither dialog, so dismissing them must be
        // remembered beyond the activity instance.
        leaveHome();
        openHome(DRIVER, "driver123");
        assertEquals(null, Screen.alert());
        assertTrue(!conditionsDialogShows());
    }

    @Test
    public void recreatedHomeFeedsItsRestoredTabsFromTheSocket() throws Exception {
        openHome(DRIVER, "driver123");
        // recreate rebuilds the activity, so home must be taken again from the controller or later
        // lookups would hit the destroyed one.
        controller.recreate();
        home = controller.get();
        // A "(" in the label means the rebuilt tab got its count from the socket; Screen.until
        // polls this with a 5000 ms limit.
        assertTrue(Screen.until(() -> Screen.text(home, R.id.button2).contains("("), 5000));
    }

    @Test
    public void menuOpensTheScreensDialogsAndHotlines() throws Exception {
        openHome(DRIVER, "driver123");
        // Tapping any menu item must also hide the popUpView menu, checked after the first tap.
        View menu = home.findViewById(R.id.popUpView);
        home.findViewById(R.id.imageButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(ProfileSettingActivity.class.getName(), Driver.tap(home, R.id.personalPartiMenuItem).getComponent().getClassName());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(NoticeActivity.class.getName(), Driver.tap(home, R.id.alertMenuItem).getComponent().getClassName());

        // This item opens a choice list each time it is tapped, because choosing closes it; item 0
        // leads to groups and item 1 to the blacklist.
        home.findViewById(R.id.groupNBlacklistMenuItem).performClick();
        assertEquals(GroupMainActivity.class.getName(), chooseItem(0).getComponent().getClassName());
        home.findViewById(R.id.groupNBlacklistMenuItem).performClick();
        assertEquals(BlackListActivity.class.getName(), chooseItem(1).getComponent().getClassName());

        // the hotlines of the startup data: urban, new territories, lantau
        String[] hotlines = {"23330002", "23330004", "23330006"};
        // Hotline i of the list dials hotlines[i], e.g. item 0 starts a call to tel:23330002.
        for (int i = 0; i < hotlines.length; i++) {
            home.findViewById(R.id.adminCallMenuItem).performClick();
            Intent call = chooseItem(i);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + hotlines[i], call.getDataString());
        }

        home.findViewById(R.id.adMenuItem).performClick();
        WebView notice = (WebView) popup(R.id.notice_webView);
        // The ad item shows a popup whose WebView must have loaded this address.
        assertEquals("http://api.ad-host.example/adv/", shadowOf(notice).getLastLoadedUrl());
        home.findViewById(R.id.settingMenuItem).performClick();
        assertNotNull(popup(R.id.setting_menuitem_mute_item));
    }

    /**
     * A driver without e-payment gets a toast and no new screen within 200 ms; EPAY_DRIVER gets
     * the payment activity within 1000 ms.
     */
    @Test
    public void epayOpensThePaymentScreenOnlyWhenActivated() throws Exception {
        openHome(DRIVER, "driver123");
        home.findViewById(R.id.epayMenuItem).performClick();
        shadowOf(Screen.alertDialog()).clickOnItem(0);
        assertEquals("未申請或申請處理中", Screen.toast());
        assertEquals(null, Driver.next(home, 200));
        leaveHome();

        openHome(EPAY_DRIVER, "driver123");
        home.findViewById(R.id.epayMenuItem).performClick();
        shadowOf(Screen.alertDialog()).clickOnItem(0);
        assertEquals(YedpayPaymentActivity.class.getName(), Driver.next(home, 1000).getComponent().getClassName());
    }

    @Test
    public void networkMaskShowsWhenTheSocketCannotConnectAndItsButtonReconnects() throws Exception {
        // The real server address is read before the property is overridden, so the relay target
        // and the final restore both use it.
        String server = StandInServer.url();
        logIn(DRIVER, "driver123");
        int port;
        // Binding port 0 lets the system choose a free port; closing the socket right away leaves
        // nothing listening there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the dispatch host is a port where nothing listens yet
        System.setProperty("royal_taxi.server", "http://127.0.0.1:" + port);
        // Created unbound so that the port stays closed until the mask has been seen.
        try (ServerSocket relay = new ServerSocket()) {
            controller = Driver.home();
            home = controller.get();
            View mask = home.findViewById(R.id.network_disconnected_mask_layout);
            assertTrue(Screen.until(() -> mask.getVisibility() == View.VISIBLE, 5000));
            // With no socket the take-order label has no count.
            assertEquals("接單", Screen.text(home, R.id.button2));

            // Address reuse must be set before bind, so binding works on the port that was just
            // released and probed.
            relay.setReuseAddress(true);
            relay.bind(new InetSocketAddress("127.0.0.1", port));
            relayTo(relay, URI.create(server));
            // The mask button hides the mask at once, and the count then arrives through the relay
            // while the mask stays hidden.
            home.findViewById(R.id.network_disconnected_mask_button).performClick();
            assertEquals(View.GONE, mask.getVisibility());
            assertTrue(Screen.until(() -> Screen.text(home, R.id.button2).contains("("), 5000));
            assertEquals(View.GONE, mask.getVisibility());
        } finally {
            // Restores the real address so later tests in the same JVM reach the server.
            System.setProperty("royal_taxi.server", server);
        }
    }

    // ---- helpers ----

    /** Logs in at the launcher (with its startup data), which leads home, and grants what home asks for. */
    private void logIn(String phone, String password) throws Exception {
        // A focus gain starts the startup data load; the test waits for the hotline key so the
        // menu's hotline list has data.
        LoginActivity login = Driver.logIn(phone, password);
        login.onWindowFocusChanged(true);
        Intent next = Driver.next(login, 5000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Screen.until(() -> login.getSharedPreferences("startUpData", 0).contains("redRoyalTaxiDriverHotline"), 5000));
        Driver.grantPermissions();
    }

    /** Logs in and opens home once its take-order tab has its list from the dispatch socket. */
    private void openHome(String phone, String password) throws Exception {
        logIn(phone, password);
        // Unlike Driver.home, used by the network test, this waits for the take-order list before
        // returning.
        controller = Driver.homeWithOrderList();
        home = controller.get();
    }

    /** Whether home shows the full-screen conditions dialog of the first login. */
    private boolean conditionsDialogShows() {
        // The shown-dialogs list keeps dismissed dialogs as well, so isShowing tells the open one
        // apart.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.okBtn) != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Picks the item of the list dialog showing and gives what it starts. */
    private Intent chooseItem(int index) {
        AlertDialog dialog = Screen.alertDialog();
        // The title check makes sure the dialog is the selection list before an item is clicked.
        assertEquals(home.getString(R.string.please_select), String.valueOf(shadowOf(dialog).getTitle()));
        shadowOf(dialog).clickOnItem(index);
        // Each call takes the next recorded intent off the shadow's queue, or gives null when the
        // choice started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The view of this id in the popup DialogManager shows over home. */
    private static View popup(int id) {
        View found = Screen.popup().getContentView().findViewById(id);
        assertNotNull(found);
        return found;
    }

    /** Forwards every connection the relay accepts to the server. */
    private static void relayTo(ServerSocket relay, URI server) {
        // The loop ends when the relay socket closes at the end of the test's try block and accept
        // throws.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket in = relay.accept();
                    // Each accepted connection gets its own upstream socket and one pump per
                    // direction.
                    Socket out = new Socket(server.getHost(), server.getPort());
                    pump(in, out);
                    pump(out, in);
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        // Daemon threads do not keep the JVM alive after the tests.
        accept.setDaemon(true);
        accept.start();
    }

    private static void pump(Socket from, Socket to) {
        Thread pump = new Thread(() -> {
            // When the copy ends, closing both streams also closes both sockets, which ends the
            // opposite pump as well.
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                in.transferTo(out);
            } catch (Exception closed) {
                // one side closed
            }
        });
        pump.setDaemon(true);
        pump.start();
    }
}
