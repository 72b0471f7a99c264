/*
 * Opens NoticeActivity and HomeActivity directly with the token of driver 97200003. The first test
 * waits for the notice list to fill and lay out, then opens a row's detail screen from the intent
 * it starts. The second checks that the home menu starts the notice screen and, through the choice
 * list, the group and blacklist screens.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the menu's notices list the stand-in's news; a row opens its detail. Also: the home menu opens jobs 10-12. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void noticesListTheNewsAndARowOpensItsText() throws Exception {
        Driver.token("97200003");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.rv_main);
        // Both counts are awaited because Screen.text reads the laid-out row views, not the
        // adapter.
        assertTrue(Screen.until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 5000));
        // Each row gives its title line and its date line.
        assertEquals("系統維護通知(點擊查看)\n2024-05-01\n新功能：群組柯打(點擊查看)\n2024-04-15\n", Screen.text(list));

        // Row 1 is the second notice; its intent is used to build the detail screen, so the detail
        // reads its data from that intent.
        list.getChildAt(1).performClick();
        Intent open = Driver.next(notices, 1000);
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        assertEquals("新功能：群組柯打", Screen.text(detail, R.id.tv_title));
        assertEquals("司機可以建立群組，柯打可以先發給群組成員。", Screen.text(detail, R.id.tv_detail));
    }

    @Test
    public void homeMenuOpensNoticesGroupsAndTheBlacklist() throws Exception {
        Driver.token("97200003");
        HomeActivity home = Driver.home().get();
        assertEquals(NoticeActivity.class.getName(), Driver.tap(home, R.id.alertMenuItem).getComponent().getClassName());
        Class<?>[] screens = {GroupMainActivity.class, BlackListActivity.class};
        for (int item = 0; item < screens.length; item++) {
            home.findViewById(R.id.groupNBlacklistMenuItem).performClick();
            AlertDialog choice = Screen.alertDialog();
            // The label at the index about to be clicked must match the screen expected: 0 for
            // groups, 1 for the blacklist.
            assertEquals(item == 0 ? "群組" : "黑名單", choice.getListView().getAdapter().getItem(item).toString());
            shadowOf(choice).clickOnItem(item);
            assertEquals(screens[item].getName(), Driver.next(home, 1000).getComponent().getClassName());
        }
    }
}
