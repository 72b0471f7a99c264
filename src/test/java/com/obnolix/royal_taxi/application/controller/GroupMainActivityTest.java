/*
 * Exercises the group screens: the lists of GroupMainActivity, the per-role layout of
 * GroupDetailActivity, GroupDetailEditActivity for creating, editing and ordering groups, and the
 * member and waiting lists of GroupMamberActivity. Tests mix taps with direct calls through
 * Driver.http, using replies both to set up state quickly and to check what the server holds after
 * a tap. Before opening screens as another account a test calls Driver.token again, often dropping
 * the result. Group names come from a shared counter so each test can tell its groups apart by
 * name.
 */
package com.obnolix.royal_taxi.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnolix.royal_taxi.Driver;
import com.obnolix.royal_taxi.Screen;
import com.obnolix.royal_taxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Random;

/**
 * Job 10: groups, from the screen the home menu opens (GroupMainActivity) through the group's
 * detail, its edit screen and its member list, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupMainActivityTest {

    /** Accounts of data.json that only these tests use. */
    private static final String OWNER = "97200001", APPLICANT = "97200002", OUTSIDER = "97200003";
    /**
     * Names the server shows for the three accounts; member and waiting rows are matched by these.
     */
    private static final String OWNER_NAME = "梁少華", APPLICANT_NAME = "吳國強", OUTSIDER_NAME = "馮志偉";

    @Test
    public void ownerCreatesAGroupWithAPhotoThatADriverAppliesToAndTheOwnerApproves() throws Exception {
        // The owner's token is kept for checking the new group over HTTP afterwards.
        String ownerToken = Driver.token(OWNER);
        GroupMainActivity main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        main.findViewById(R.id.addBtn).performClick();
        // Driver.next yields the activity the add tap started, which the test then fills in.
        GroupDetailEditActivity create = Driver.next(main, GroupDetailEditActivity.class).get();
        String name = newName();
        Screen.type(create, R.id.groupName, name);
        Screen.type(create, R.id.groupDetail, "機場線互相轉介");
        // A 64 by 48 picture is picked; the stored copy on the server is decoded below to check
        // the same size.
        Driver.pickPhoto(create, R.id.groupPhoto, Driver.picture(64, 48));
        // Clearing toasts makes the assertion after the save see the save's toast, not an older
        // one.
        ShadowToast.reset();
        create.findViewById(R.id.finishBtn).performClick();
        assertTrue(Screen.until(create::isFinishing, 5000));
        assertEquals("成功", Screen.toast());

        // The new group is found in the owner's list by its name; its gID drives the later HTTP
        // checks.
        JsonObject group = find(Driver.http(ownerToken, "GET", "ownedGroup", null), name);
        String gID = group.get("gID").getAsString();
        assertEquals("機場線互相轉介", group.get("groupDesc").getAsString());
        byte[] jpeg = Driver.download(group.get("groupPic").getAsString());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Width and height are joined into one string so a failure shows both, for example 64x48.
        assertEquals("64x48", photo.getWidth() + "x" + photo.getHeight());

        main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView1);
        assertTrue(Screen.until(() -> Screen.row(list, name) >= 0, 5000));
        int at = Screen.row(list, name);
        String row = Screen.text(list.getAdapter().getView(at, null, list));
        assertTrue(row, row.contains(OWNER_NAME) && row.contains(OWNER) && row.contains("機場線互相轉介"));
        // Selecting the row and running the looper briefly puts it among the list's children; the
        // child index is the position minus the first visible position, e.g. position 12 with
        // first visible 10 gives child 2.
        list.setSelection(at);
        Screen.run(100);
        ImageView rowPhoto = list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.groupPhoto);
        // The wait ends only on a bitmap 250 pixels wide, so a drawable of another width does not
        // count as the loaded photo.
        assertTrue(Screen.until(() -> rowPhoto.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) rowPhoto.getDrawable()).getBitmap().getWidth() == 250, 5000));

        // The applicant's token is fetched before the next screens are built; the checks below
        // expect the applicant's view.
        String applicantToken = Driver.token(APPLICANT);
        main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        // The applicant is not yet in the group, so the search goes through the list of all
        // groups.
        main.findViewById(R.id.allBtn).performClick();
        GroupDetailActivity detail = open(main, name);
        // An outsider sees only the apply button.
        assertLayout(detail, "outsider", R.id.applyGroupBtn);
        ShadowToast.reset();
        detail.findViewById(R.id.applyGroupBtn).performClick();
        assertTrue(Screen.until(detail::isFinishing, 5000));
        assertEquals("成功", Screen.toast());
        // The server now records a pending application for the applicant.
        assertTrue(data(Driver.http(applicantToken, "GET", "group/" + gID, null)).get("pendingApproval").getAsBoolean());

        main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        detail = open(main, name);
        // Reopened, the applicant sees the apply button disabled with a new label and the setup
        // button relabelled, as the next lines check.
        assertLayout(detail, "applicant", R.id.applyGroupBtn, R.id.setupGroupBtn);
        assertEquals("等待審批", Screen.text(detail, R.id.applyGroupBtn));
        assertFalse(detail.findViewById(R.id.applyGroupBtn).isEnabled());
        assertEquals("取消申請", Screen.text(detail, R.id.setupGroupBtn));

        // OUTSIDER applies directly over HTTP, so two applicants wait when the owner looks.
        Driver.http(Driver.token(OUTSIDER), "POST", "joinGroup/" + gID, "");
        // The returned token is dropped; the call switches back to the owner before the next
        // screens are built.
        Driver.token(OWNER);
        main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        detail = open(main, name);
        // The owner sees edit, the member area, the member list button and the setup button, but
        // not apply or quit.
        assertLayout(detail, "owner", R.id.editBtn, R.id.group_member_layout, R.id.showMemberListBtn, R.id.setupGroupBtn);
        detail.findViewById(R.id.showMemberListBtn).performClick();
        GroupMamberActivity members = Driver.next(detail, GroupMamberActivity.class).get();
        ListView memberList = members.findViewById(R.id.groupMemberListView);
        // The member screen switches to the waiting list, where APPLICANT is expected at row 0.
        members.findViewById(R.id.waitingApproveBtn).performClick();
        assertTrue(Screen.until(() -> Screen.row(memberList, APPLICANT_NAME) == 0, 5000));
        // Accepting row 0 takes APPLICANT off the waiting list, leaving OUTSIDER as its only row.
        memberList.getAdapter().getView(0, null, memberList).findViewById(R.id.acceptBtn).performClick();
        assertTrue(Screen.until(() -> Screen.row(memberList, OUTSIDER_NAME) == 0 && memberList.getAdapter().getCount() == 1, 5000));
        assertEquals("成功", Screen.toast());
        // The server confirms membership and clears the pending flag.
        JsonObject state = data(Driver.http(applicantToken, "GET", "group/" + gID, null));
        assertTrue(state.get("member").getAsBoolean());
        assertFalse(state.get("pendingApproval").getAsBoolean());
    }

    @Test
    public void memberSetsAndRemovesTheDefaultGroupGetsItsGroupOrdersAndQuits() throws Exception {
        // APPLICANT's token is fetched last, and the screens below are checked with the member's
        // layout.
        String ownerToken = Driver.token(OWNER), outsiderToken = Driver.token(OUTSIDER), memberToken = Driver.token(APPLICANT);
        String name = newName(), gID = createGroup(ownerToken, name);
        Driver.http(memberToken, "POST", "joinGroup/" + gID, "");
        Driver.http(ownerToken, "POST", "approveUser/" + gID, "memberPhone=" + APPLICANT + "&approve=1");

        // An order is placed for the group; holdOrder is refused with 409 for the outsider and
        // accepted for the member, who then releases it so the order is free again. Appending an
        // empty string turns the returned order id into text.
        String order = Driver.order(ownerToken, "0", "旺角", "機場", gID) + "";
        assertTrue(Driver.http(outsiderToken, "POST", "holdOrder", "oID=" + order).contains("\"status\":409"));
        assertTrue(Driver.http(memberToken, "POST", "holdOrder", "oID=" + order).contains("\"status\":1"));
        Driver.http(memberToken, "POST", "releaseOrder", "oID=" + order);

        GroupMainActivity main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        GroupDetailActivity detail = open(main, name);
        assertLayout(detail, "member", R.id.group_member_layout, R.id.setupGroupBtn, R.id.quitGroupBtn);
        assertEquals("設為預設群組", Screen.text(detail, R.id.setupGroupBtn));
        detail.findViewById(R.id.setupGroupBtn).performClick();
        // The label flips once the server accepts, and the gID is stored as myMainGroupID in the
        // GroupData preferences.
        assertTrue(Screen.until(() -> Screen.text(detail, R.id.setupGroupBtn).equals("移除預設群組"), 5000));
        assertEquals(gID, detail.getSharedPreferences("GroupData", 0).getString("myMainGroupID", ""));
        main = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView1);
        assertTrue(Screen.until(() -> Screen.row(list, name) >= 0, 5000));
        // The main list marks the default group in its row.
        assertTrue(Screen.text(list.getAdapter().getView(Screen.row(list, name), null, list)).contains("(預設)"));

        Driver.token(APPLICANT);
        // Fetching the member's token again leaves myMainGroupID holding the group.
        assertEquals(gID, detail.getSharedPreferences("GroupData", 0).getString("myMainGroupID", ""));
        GroupDetailActivity again = open(Robolectric.buildActivity(GroupMainActivity.class).setup().get(), name);
        assertEquals("移除預設群組", Screen.text(again, R.id.setupGroupBtn));
        again.findViewById(R.id.setupGroupBtn).performClick();
        assertTrue(Screen.until(() -> Screen.text(again, R.id.setupGroupBtn).equals("設為預設群組"), 5000));
        // Removing the default stores the literal text nothing, not an empty string, in
        // myMainGroupID.
        assertEquals("nothing", again.getSharedPreferences("GroupData", 0).getString("myMainGroupID", ""));

        again.findViewById(R.id.quitGroupBtn).performClick();
        assertEquals("確定退出群組？", Screen.alert());
        Screen.alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmed quit the detail switches in place to the outsider layout: apply
        // shown, quit gone.
        assertTrue(Screen.until(() -> again.findViewById(R.id.applyGroupBtn).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, again.findViewById(R.id.quitGroupBtn).getVisibility());
        assertFalse(data(Driver.http(memberToken, "GET", "group/" + gID, null)).get("member").getAsBoolean());
    }

    @Test
    public void applicantCancelsAndTheOwnerRejectsAndKicks() throws Exception {
        // APPLICANT's token is fetched last, so the detail opened below is expected to show the
        // applicant's buttons.
        String ownerToken = Driver.token(OWNER), memberToken = Driver.token(OUTSIDER), applicantToken = Driver.token(APPLICANT);
        String name = newName(), gID = createGroup(ownerToken, name);
        Driver.http(applicantToken, "POST", "joinGroup/" + gID, "");
        GroupDetailActivity detail = open(Robolectric.buildActivity(GroupMainActivity.class).setup().get(), name);
        ShadowToast.reset();
        // For a pending applicant the setup button cancels the application, and the detail
        // finishes.
        detail.findViewById(R.id.setupGroupBtn).performClick();
        assertTrue(Screen.until(detail::isFinishing, 5000));
        assertEquals("成功", Screen.toast());
        assertFalse(data(Driver.http(applicantToken, "GET", "group/" + gID, null)).get("pendingApproval").getAsBoolean());

        // Both apply and only OUTSIDER is approved, so OUTSIDER is row 1 of the member list and
        // APPLICANT waits.
        Driver.http(applicantToken, "POST", "joinGroup/" + gID, "");
        Driver.http(memberToken, "POST", "joinGroup/" + gID, "");
        Driver.http(ownerToken, "POST", "approveUser/" + gID, "memberPhone=" + OUTSIDER + "&approve=1");
        Driver.token(OWNER);
        // The member screen is built directly with a gID extra, without going through the detail
        // screen.
        GroupMamberActivity members = Robolectric.buildActivity(GroupMamberActivity.class,
                new Intent().putExtra("gID", gID)).setup().get();
        ListView list = members.findViewById(R.id.groupMemberListView);
        assertTrue(Screen.until(() -> Screen.row(list, OUTSIDER_NAME) == 1, 5000));
        // A member's row offers no accept button, only kick.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.acceptBtn).getVisibility());
        list.getAdapter().getView(1, null, list).findViewById(R.id.kickBtn).performClick();
        // Kicking brings the list from two rows to one, and the server no longer counts OUTSIDER
        // as a member.
        assertTrue(Screen.until(() -> list.getAdapter().getCount() == 1, 5000));
        assertFalse(data(Driver.http(memberToken, "GET", "group/" + gID, null)).get("member").getAsBoolean());

        members.findViewById(R.id.waitingApproveBtn).performClick();
        assertTrue(Screen.until(() -> Screen.row(list, APPLICANT_NAME) == 0, 5000));
        // On the waiting list the kick button rejects; the list empties and APPLICANT is neither
        // member nor pending.
        list.getAdapter().getView(0, null, list).findViewById(R.id.kickBtn).performClick();
        assertTrue(Screen.until(() -> list.getAdapter().getCount() == 0, 5000));
        JsonObject state = data(Driver.http(applicantToken, "GET", "group/" + gID, null));
        assertFalse(state.get("member").getAsBoolean() || state.get("pendingApproval").getAsBoolean());
    }

    @Test
    public void ownerEditsTheGroupAndOrdersOwnedGroupsOnceEach() throws Exception {
        String token = Driver.token(OWNER);
        String first = newName(), second = newName();
        // Two groups give the order flow two distinct choices.
        String firstID = createGroup(token, first), secondID = createGroup(token, second);
        GroupDetailActivity detail = open(Robolectric.buildActivity(GroupMainActivity.class).setup().get(), first);
        // The edit tap waits until no ProgressDialog shows, so the detail's data has loaded first.
        assertTrue(Screen.until(() -> !loading(), 5000));
        detail.findViewById(R.id.editBtn).performClick();
        GroupDetailEditActivity order = Driver.next(detail, GroupDetailEditActivity.class).get();
        ListView slots = order.findViewById(R.id.group_edit_order_listview);
        // The slot list gets its adapter only after loading, hence the wait.
        assertTrue(Screen.until(() -> slots.getAdapter() != null, 5000));
        // Slot 0 takes the first group; picking it again for slot 1 is refused with a toast, and
        // the second group then fills slot 1.
        pickSlot(order, 0, first);
        ShadowToast.reset();
        pickSlot(order, 1, first);
        assertEquals("不可選擇相同的群組", Screen.toast());
        pickSlot(order, 1, second);
        assertTrue(Screen.text(slots.getAdapter().getView(1, null, slots)).contains(second));
        // Slot 2 stays unchosen and shows its prompt text.
        assertTrue(Screen.text(slots.getAdapter().getView(2, null, slots)).contains("請選擇"));
        order.findViewById(R.id.group_order_edit_finish_btn).performClick();
        assertTrue(Screen.until(order::isFinishing, 5000));
        // The saved flow lists the chosen slots in order, here first then second, with no entry
        // for the empty slot.
        assertEquals("[{\"gID\":\"" + firstID + "\"},{\"gID\":\"" + secondID + "\"}]",
                data(Driver.http(token, "GET", "group/" + firstID, null)).get("groupOrderFlow").toString());

        detail.findViewById(R.id.editBtn).performClick();
        // This Driver.next form returns the started intent, so the edit screen is built from it
        // and its result can later be delivered to the detail.
        Intent editIntent = Driver.next(detail, 1000);
        GroupDetailEditActivity edit = Robolectric.buildActivity(GroupDetailEditActivity.class, editIntent).setup().get();
        // This time the form for the group's name and description opens, filled with the current
        // name.
        assertEquals(first, Screen.text(edit, R.id.groupName));
        String renamed = newName();
        Screen.type(edit, R.id.groupName, renamed);
        Screen.type(edit, R.id.groupDetail, "只限夜更");
        edit.findViewById(R.id.finishBtn).performClick();
        assertTrue(Screen.until(edit::isFinishing, 5000));
        assertEquals("已更新", Screen.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The two activities were built apart, so the edit's result is handed to the detail
        // through receiveResult; the detail then shows the new name and description.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(Screen.until(() -> Screen.text(detail, R.id.groupName1).equals(renamed), 5000));
        assertEquals("只限夜更", Screen.text(detail, R.id.groupDetail));
        JsonObject state = data(Driver.http(token, "GET", "group/" + firstID, null));
        assertEquals(renamed, state.get("groupName").getAsString());
        // groupPic is non-empty after the edit.
        assertTrue(state.get("groupPic").getAsString().length() > 0);
    }

    @Test
    public void groupFormNeedsANameOfAtMostFiveAndADescription() throws Exception {
        String token = Driver.token(OWNER), owned = Driver.http(token, "GET", "ownedGroup", null);
        GroupDetailEditActivity create = Robolectric.buildActivity(GroupDetailEditActivity.class).setup().get();
        EditText name = create.findViewById(R.id.groupName), description = create.findViewById(R.id.groupDetail);
        // Each case holds name, description and expected toast: an empty name, a six-character
        // name over the five allowed, and an empty description.
        String[][] cases = {{"", "機場線", "請輸入群組名稱"}, {"機場線夜更組", "機場線", "群組名稱不可多於5個字"},
                {"機場線", "", "請輸入群組簡介"}};
        for (String[] form : cases) {
            name.setText(form[0]);
            description.setText(form[1]);
            ShadowToast.reset();
            create.findViewById(R.id.finishBtn).performClick();
            // The short run lets a toast from each attempt appear before it is read.
            Screen.run(300);
            assertEquals(form[2], Screen.toast());
        }
        assertFalse(create.isFinishing());
        // The owned list is unchanged, so no rejected form created a group.
        assertEquals(owned, Driver.http(token, "GET", "ownedGroup", null));
    }

    @Test
    public void editTapsWaitForWhatHasNotLoaded() throws Exception {
        Driver.token(OWNER);
        // A gID the server does not know leads to a not-found toast, after which the edit tap
        // starts nothing within 100 ms.
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("gID", "999999").putExtra("groupType", 1)).setup().get();
        assertTrue(Screen.until(() -> "找不到群組".equals(Screen.toast()), 5000));
        detail.findViewById(R.id.editBtn).performClick();
        assertNull(Driver.next(detail, 100));

        // With the session token replaced, the edit screen's load ends in a toast; the reset and
        // finish taps afterwards must leave the screen open.
        Driver.session().edit().putString("token", "expired").commit();
        ShadowToast.reset();
        GroupDetailEditActivity edit = Robolectric.buildActivity(GroupDetailEditActivity.class,
                new Intent().putExtra("groupType", 1).putExtra("gID", "1").putExtra("groupName", "車隊")).setup().get();
        assertTrue(Screen.until(() -> Screen.toast() != null, 5000));
        edit.findViewById(R.id.group_order_reset_btn).performClick();
        edit.findViewById(R.id.group_order_edit_finish_btn).performClick();
        assertFalse(edit.isFinishing());
    }

    // ---- helpers ----

    private static int names = new Random().nextInt(800);

    /** A new group name of five characters. */
    private static String newName() {
        // The counter starts between 0 and 799, so the number is three digits from 100 up; a start
        // of 123 gives the prefix plus 223, five characters in all.
        return "車隊" + (100 + names++);
    }

    private static String createGroup(String token, String name) throws Exception {
        // Name and description are UTF-8 URL-encoded into the form body, and the new gID is read
        // from the reply's data.
        return data(Driver.http(token, "POST", "group", "taxiType=RED&description=" + URLEncoder.encode("互相轉介", "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8"))).get("gID").getAsString();
    }

    /** Finds the group's row in the list shown (paging through all groups when needed), taps it and opens the detail. */
    private static GroupDetailActivity open(GroupMainActivity main, String name) throws Exception {
        ListView list = main.findViewById(R.id.listView1);
        // Each page gets three seconds to show the row before the next page is tapped, for at most
        // 20 pages; if the name never appears, at is -1 and the lookup below fails the test.
        for (int page = 0; !Screen.until(() -> Screen.row(list, name) >= 0, 3000) && page < 20; page++) {
            main.findViewById(R.id.paging_right_btn).performClick();
        }
        int at = Screen.row(list, name);
        // The item click goes through the list's item listener, which starts the detail screen
        // taken by Driver.next.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        return Driver.next(main, GroupDetailActivity.class).get();
    }

    /** Only the given buttons and parts of the detail are shown. */
    private static void assertLayout(GroupDetailActivity detail, String who, int... shown) {
        // Every optional part of the detail; each must be shown exactly when its id is among those
        // given.
        int[] all = {R.id.applyGroupBtn, R.id.editBtn, R.id.group_member_layout, R.id.showMemberListBtn,
                R.id.setupGroupBtn, R.id.quitGroupBtn};
        for (int id : all) {
            boolean expected = false;
            for (int s : shown) {
                expected |= s == id;
            }
            // isShown also needs every parent visible, so a part inside a hidden layout counts as
            // not shown; the message names the role and the view.
            assertEquals(who + " " + detail.getResources().getResourceEntryName(id), expected, detail.findViewById(id).isShown());
        }
    }

    /**
     * True while any ProgressDialog is showing, taken as the screen still loading.
     */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Taps an order slot and picks the owned group by name from the list that opens. */
    private static void pickSlot(GroupDetailEditActivity edit, int slot, String name) {
        ListView slots = edit.findViewById(R.id.group_edit_order_listview);
        // Tapping a slot opens an AlertDialog listing owned groups; an item is matched only when
        // the adapter item equals the name string.
        slots.getAdapter().getView(slot, null, slots).findViewById(R.id.group_edit_list_layout).performClick();
        AlertDialog picker = Screen.alertDialog();
        ListView groups = picker.getListView();
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (name.equals(groups.getAdapter().getItem(i))) {
                shadowOf(picker).clickOnItem(i);
                return;
            }
        }
        // Fails the test when the group is not among the choices.
        throw new AssertionError(name + " is not offered");
    }

    private static JsonObject data(String reply) {
        // Returns the data object of a reply; list replies, whose data is an array, go through
        // find instead.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    private static JsonObject find(String listReply, String name) {
        // Scans the data array for the exact group name; the first match is returned.
        for (com.google.gson.JsonElement group : JsonParser.parseString(listReply).getAsJsonObject().getAsJsonArray("data")) {
            if (group.getAsJsonObject().get("groupName").getAsString().equals(name)) {
                return group.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not in " + listReply);
    }
}
