/*
 * Robolectric tests drive YedpayPaymentActivity from the amount field to the success screen,
 * covering both scanning a passenger code and typing one on YedPayEnterManuallyActivity. Every
 * test starts with payScreen, which logs in EPAY_DRIVER and waits until the activity has stored
 * the gateway's store ID and shown the contact line. scan then feeds a zxing-style scan result
 * back into the activity, and successText follows the next started intent into
 * YedpaySuccessActivity. The paid-path test runs its own server process on a free port, marks
 * codes as paid over HTTP and switches the royal_taxi.server property to it. It restores the
 * shared URL in a finally block.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.StandInServer;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 14: collecting a payment through the payment gateway stand-in, by a scanned or a typed code. */
@RunWith(RobolectricTestRunner.class)
public class YedpayPaymentActivityTest {

    /** A driver of data.json whose e-payment is activated (ProfileSettingActivityTest changes only his bank details). */
    private static final String EPAY_DRIVER = "97130004";

    @Test
    public void scannedCodeIsChargedAndTheUnpaidTransactionShowsThePendingError() throws Exception {
        // payScreen has already waited for the store ID, so reading it here cannot race the
        // gateway reply; the expected value is "store-" followed by the driver's phone.
        YedpayPaymentActivity pay = payScreen();
        assertEquals("store-" + EPAY_DRIVER, pay.getSharedPreferences("userInformation", 0).getString("yedStoreID", ""));
        assertEquals("如有收款問題，請電：23330007", Screen.text(pay, R.id.yedpay_contact_no));

        // The shared server never marks this code as paid, so the charge ends in the
        // pending-or-refunded alert instead of the success screen.
        scan(pay, "12.5", "passenger-code-1");
        // The server replies asynchronously, so this polls for up to 5000 ms until the alert text
        // equals the app's own pending_or_refunded_error string.
        assertTrue(Screen.until(() -> pay.getString(R.string.yedpay_pending_or_refunded_error).equals(Screen.alert()), 5000));
        // No activity may start within 100 ms, which means no success screen was opened for an
        // unpaid transaction.
        assertNull(Driver.next(pay, 100));
        // Dismissing the alert with its positive button must finish the payment screen; the test
        // polls because finishing is posted, not immediate.
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.until(pay::isFinishing, 1000));
    }

    @Test
    public void amountEmptyOrUnderTenCentsIsRefused() throws Exception {
        YedpayPaymentActivity pay = payScreen();
        // Both entry buttons apply the same amount checks, so each runs through the empty case and
        // the below-minimum case, and each expects the matching toast.
        for (int button : new int[] {R.id.yedpay_payment_qrcode_btn, R.id.yedpay_payment_enter_manually_btn}) {
            Screen.type(pay, R.id.yedpay_payment_amount_et, "");
            pay.findViewById(button).performClick();
            assertEquals("請輸入金額", Screen.toast());
            // 0.09 is one cent under the minimum of 0.1, so it is refused with the minimum-amount
            // toast rather than the empty-amount one.
            Screen.type(pay, R.id.yedpay_payment_amount_et, "0.09");
            pay.findViewById(button).performClick();
            assertEquals("金額要多於$0.1", Screen.toast());
        }
        // Neither refusal may open a dialog or start an activity; only a toast is shown.
        assertNull(Screen.alert());
        assertNull(Driver.next(pay, 100));
        // Exactly 0.1 passes, so the lower bound is inclusive, and the scan button then asks for
        // confirmation with the amount echoed back as typed.
        Screen.type(pay, R.id.yedpay_payment_amount_et, "0.1");
        pay.findViewById(R.id.yedpay_payment_qrcode_btn).performClick();
        assertEquals("即將向乘客收取港幣 0.1 元，你確定嗎？", Screen.alert());
    }

    /**
     * The shared stand-in server never pays; this test starts one of its own with its test switch
     * (-Dstandin.test=true), marks the passengers' codes as paid there and points the app at it.
     */
    @Test
    public void paidTransactionsShowTheSuccessScreenWithTheAmount() throws Exception {
        // The shared URL is saved here so the finally block can point later tests in this JVM back
        // at the shared server.
        String shared = StandInServer.url();
        int port;
        // Port 0 lets the OS pick a free port. The socket closes at the end of the try so that the
        // child process can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The jar path is relative to the working directory. Merging stderr into stdout lets one
        // reader see all of the child's output.
        Process server = new ProcessBuilder("java", "-Dstandin.test=true", "-jar", "stubs/server/target/standin-server.jar", port + "")
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // Lines are echoed until the server prints its ready line. If the process exits first,
            // readLine returns null and line stays null, which the next assertion reports.
            while ((line = out.readLine()) != null && !line.contains("stand-in server on")) {
                System.out.println(line);
            }
            assertNotNull("the paying stand-in server did not start", line);
            // A background thread keeps draining the child's output; otherwise a full pipe buffer
            // could stall the server process.
            new Thread(() -> out.lines().forEach(System.out::println)).start();
            String url = "http://127.0.0.1:" + port;
            System.setProperty("royal_taxi.server", url);
            // Each mark covers only the next transaction made with that code, so the scanned path
            // and the manual path each get their own code.
            markPaid(url, "passenger-code-2");
            markPaid(url, "passenger-code-3");

            YedpayPaymentActivity pay = payScreen();
            // 12.5 is typed, confirmed and scanned as passenger-code-2, which the server now pays,
            // so the success screen must show that exact amount.
            scan(pay, "12.5", "passenger-code-2");
            assertEquals("HK$ 12.5", successText(pay));

            // A fresh payment screen is built for the manual path so that it does not reuse the
            // state of the scanned one.
            YedpayPaymentActivity manual = payScreen();
            Screen.type(manual, R.id.yedpay_payment_amount_et, "8");
            manual.findViewById(R.id.yedpay_payment_enter_manually_btn).performClick();
            // Driver.next returns the intent that the manual button started; building
            // YedPayEnterManuallyActivity with it carries over the amount of 8 typed on the
            // previous screen.
            YedPayEnterManuallyActivity enter = Robolectric.buildActivity(YedPayEnterManuallyActivity.class, Driver.next(manual, 1000)).setup().get();
            assertEquals("港幣 8 元", Screen.text(enter, R.id.yedpay_manual_amount_tv));
            // Confirming with an empty code field only shows the enter-code toast, and no charge
            // is attempted.
            enter.findViewById(R.id.yedpay_manual_confirm_btn).performClick();
            assertEquals(enter.getString(R.string.yedpay_please_enter_payment_code), Screen.toast());
            Screen.type(enter, R.id.yedpay_manual_code_et, "passenger-code-3");
            enter.findViewById(R.id.yedpay_manual_confirm_btn).performClick();
            assertEquals("HK$ 8", successText(enter));
        } finally {
            // The finally block runs even when an assertion fails, so the property is always
            // restored and the child server is always destroyed.
            System.setProperty("royal_taxi.server", shared);
            server.destroy();
        }
    }

    // ---- helpers ----

    /** Logs the driver in and opens the payment screen as the menu's e-pay does, once the gateway gave the store. */
    private static YedpayPaymentActivity payScreen() throws Exception {
        Driver.token(EPAY_DRIVER);
        // setup() runs create, start and resume; the store lookup it triggers finishes later,
        // hence the polling below.
        YedpayPaymentActivity pay = Robolectric.buildActivity(YedpayPaymentActivity.class).setup().get();
        // Waits up to 5000 ms for both the stored store ID and a non-empty contact line, because
        // either may arrive after the other.
        assertTrue(Screen.until(() -> pay.getSharedPreferences("userInformation", 0).contains("yedStoreID")
                && ((TextView) pay.findViewById(R.id.yedpay_contact_no)).getText().length() > 0, 5000));
        return pay;
    }

    /**
     * Types the amount, taps scan, confirms and returns the code as zxing's scanner returns it (to
     * the request code IntentIntegrator started it with).
     */
    private static void scan(YedpayPaymentActivity pay, String amount, String code) throws Exception {
        Screen.type(pay, R.id.yedpay_payment_amount_et, amount);
        pay.findViewById(R.id.yedpay_payment_qrcode_btn).performClick();
        // The confirmation alert echoes the amount string unchanged, so "12.5" appears as 12.5 and
        // not reformatted.
        assertEquals("即將向乘客收取港幣 " + amount + " 元，你確定嗎？", Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts the scanner; its intent must carry zxing's scan action, or the test
        // would be feeding a result to the wrong request.
        Intent scanner = Driver.next(pay, 1000);
        assertEquals(Intents.Scan.ACTION, scanner.getAction());
        // receiveResult looks up the request code that this intent was started with and delivers
        // the result with RESULT_OK to the activity's onActivityResult.
        shadowOf(pay).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
    }

    /** The success screen the activity opens, built, and the amount it shows; its button leads home. */
    private static String successText(Activity activity) throws Exception {
        // Waits up to 5000 ms, since the payment result comes back from the server asynchronously.
        Intent intent = Driver.next(activity, 5000);
        assertEquals(YedpaySuccessActivity.class.getName(), intent.getComponent().getClassName());
        YedpaySuccessActivity success = Robolectric.buildActivity(YedpaySuccessActivity.class, intent).setup().get();
        // The confirm button must lead to HomeActivity. The description is read afterwards from
        // the same view, which is still in the built activity.
        success.findViewById(R.id.yedpay_success_confirm_btn).performClick();
        assertEquals(HomeActivity.class.getName(), Driver.next(success, 100).getComponent().getClassName());
        return Screen.text(success, R.id.yedpay_success_description_view);
    }

    /** The stand-in's test switch: the next transaction with this passenger code is paid. */
    private static void markPaid(String server, String code) throws Exception {
        // Sends a form-encoded POST to /test/paid. setDoOutput is required before a request body
        // can be written.
        HttpURLConnection http = (HttpURLConnection) new URL(server + "/test/paid").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("token=" + code).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply; anything other than 200 fails
        // the test before the payment is attempted.
        assertEquals(200, http.getResponseCode());
    }
}
