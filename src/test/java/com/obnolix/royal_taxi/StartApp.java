/*
 * Resolves the server URL through StandInServer.url(), then builds and sets up LoginActivity under
 * Robolectric with native graphics. It runs the main looper for three seconds of real time so
 * replies can arrive. It then prints the texts of the window, of each dialog still showing and of
 * the DialogManager popup if showing, and draws the window into target/screen.png.
 */
package com.obnolix.royal_taxi;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;

import com.obnolix.royal_taxi.application.controller.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start program (README): opens the launcher under Robolectric against the stand-in server,
 * prints what the screen shows and writes a PNG of it. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The URL is resolved before the activity is built, so the royal_taxi.server setting is in
        // place when the app reads it.
        System.out.println("server: " + StandInServer.url());
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        Screen.run(3000);
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        System.out.print(Screen.text(activity.getWindow().getDecorView()));
        // Dismissed dialogs can still be in this list, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("---- dialog ----");
                System.out.print(Screen.text(dialog.getWindow().getDecorView()));
            }
        }
        // The popup comes from DialogManager through reflection and is null when none was built.
        PopupWindow popup = Screen.popup();
        if (popup != null && popup.isShowing()) {
            System.out.println("---- popup ----");
            System.out.print(Screen.text(popup.getContentView()));
        }
        File png = new File("target/screen.png");
        Screen.png(activity.getWindow().getDecorView(), png);
        System.out.println("---- screen written to " + png.getAbsolutePath());
    }
}
