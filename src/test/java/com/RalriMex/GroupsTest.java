/*
 * Drives the step app's group and challenge screens under Robolectric against a local
 * BackendServer that is started fresh for each test. Each test seeds the server store with users,
 * daily step totals, groups and challenges. It then launches activities, taps views, and asserts
 * both what the screens show and which calls and stored records reached the server. Every test
 * signs in first as customer 1001 with MY_PHONE, because the screens read the signed-in user.
 * Contact tests register PhoneContacts under the contacts authority and insert rows before the
 * picker queries them. Screens the app starts are caught as intents and launched by hand to follow
 * each flow.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.pedeometer.ContactSearchActivity;
import com.RalriMex.pedeometer.CreateOne2OneChallenge;
import com.RalriMex.pedeometer.CreateSchoolBattle;
import com.RalriMex.pedeometer.Group2GroupChallenge;
import com.RalriMex.pedeometer.NationalChallengeConsumer;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.groups.CreateGroupActivity;
import com.RalriMex.pedeometer.groups.GetGroupDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/**
 * Step groups and challenges: the group list, creating a group from the phone's contacts, the group details with
 * the members' steps and the admin removing a member; a one-to-one challenge created with a friend from the
 * contacts, the invite when the friend is not a member, a friend's challenge accepted; school battles between
 * groups; a national challenge listed, joined and its standings; the rules (admin limit, three active
 * challenges of one's own, progress and winner from the steps).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * The signed-in user's number in national form, without a country code. Contacts and members
     * carrying it are shown as "You" or mark the user's own membership.
     */
    private static final String MY_PHONE = "81234567890";
    /**
     * Started in setUp and stopped in tearDown, so store contents and recorded calls never carry
     * over from one test to the next.
     */
    private BackendServer server;
    private Context app;
    /**
     * Local database helper, used after an accept to read back the challenge details the app saved
     * on the phone.
     */
    private BookMEDSDBHelper db;

    @Before
    public void setUp() throws Exception {
        // The application is read after boot, so the database helper and the contact inserts use
        // the same app the server was wired to.
        server = AppRun.boot();
        app = AppRun.app();
        db = new BookMEDSDBHelper(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void groupsTabListsTheGroupAndTheAdminRemovesAMember() throws Exception {
        // Sign-in comes first. The stepUser rows make 1001 and Rina known step users whose names
        // and steps the details screen can show.
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        stepUser("2010", "Rina", "81300000002");
        // Rina's 4200 steps today are the figure her member row must show.
        server.store.add("stepdays", day("2010", 4200));
        // Group 7 is run by 1001 with Rina as the only other member. This gives the details list
        // two rows and makes the admin controls appear.
        server.store.add("stepgroups", group("7", "Evening Striders", "1001", MY_PHONE, "81300000002"));

        // Position 1 selects the groups tab of the main screen.
        Intent tab = new Intent(app, StepMainActivity.class).putExtra("Position", 1);
        Activity main = AppRun.launch(tab, 500);
        RecyclerView groups = main.findViewById(R.id.recyclerView);
        // Newest first: the user's own group (admin), then the seeded group the user was added to.
        assertTrue(AppRun.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2
                && groups.getChildCount() == 2, 15000));
        View row = groups.getChildAt(0);
        assertEquals("Evening Striders", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.admin_text).getVisibility());
        assertEquals("Morning Walkers", ((TextView) groups.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, groups.getChildAt(1).findViewById(R.id.admin_text).getVisibility());
        // The list request carries the signed-in customer's id.
        assertEquals("1001", server.calls("Group/GetAllGroups").get(0).str("CustomerId"));

        // Tapping the row starts the details screen with the group id as an extra. The intent is
        // caught and launched by hand.
        row.findViewById(R.id.listRow_layout).performClick();
        Intent open = AppRun.nextStarted();
        assertEquals(GetGroupDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("GroupId"));
        Activity details = AppRun.launch(open, 300);
        RecyclerView members = details.findViewById(R.id.group_members_recyclerView);
        assertTrue(AppRun.runUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2, 15000));
        assertEquals("Evening Striders", ((TextView) details.findViewById(R.id.group_name_tv)).getText().toString());
        // Position 1 is Rina, because group() always adds the admin's member entry first.
        View rina = row(members, 1);
        assertEquals("Rina", ((TextView) rina.findViewById(R.id.name)).getText().toString());
        assertEquals("4200", ((TextView) rina.findViewById(R.id.today_step_count)).getText().toString());
        // The edit button shows because the signed-in user is the group's admin.
        assertEquals(View.VISIBLE, details.findViewById(R.id.edit_group_button).getVisibility());

        // A long press on a member asks for confirmation, and only the positive button sends the
        // removal.
        rina.findViewById(R.id.listRow_layout).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the removal call and the list shrinking from two rows to one.
        assertTrue(AppRun.runUntil(() -> !server.calls("Group/RemoveParticipant").isEmpty() && members.getAdapter().getItemCount() == 1, 15000));
        assertEquals("81300000002", server.calls("Group/RemoveParticipant").get(0).str("PhoneNumber"));
        // Index 1 of Members is Rina's entry as built by group(). The server flags it removed and
        // keeps it in the array.
        JsonObject member = (JsonObject) server.store.find("stepgroups", "GroupId", "7").getAsJsonArray("Members").get(1);
        assertTrue(member.get("IsRemoved").getAsBoolean());
    }

    @Test
    public void userCreatesAGroupFromContactsAndRunsIt() throws Exception {
        signIn();
        // The SIM country decides how saved numbers become national numbers. For example, both
        // "0813-0000-0002" and "+62 813 0000 0002" end up as 81300000002.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("id");
        // Permissions are granted up front so no runtime prompt blocks reading contacts, the
        // camera or storage.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mounted state lets photo() write into the public Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered before any insert, so the contact() rows land in
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // Numbers as people save them; Rina is saved twice, once with the country code; the last is the user's own.
        contact(1, "Rina", "0813-0000-0002");
        contact(1, "Rina", "+62 813 0000 0002");
        contact(2, "Budi", "(0811) 2222 3333");
        contact(3, "Me", "0812 3456 7890");

        Activity main = AppRun.launch(new Intent(app, StepMainActivity.class).putExtra("Position", 1), 500);
        // Waits for the first groups call so the tab has loaded before its add button is tapped.
        assertTrue(AppRun.runUntil(() -> !server.calls("Group/GetAllGroups").isEmpty(), 15000));
        main.findViewById(R.id.add_group).performClick();
        Activity category = AppRun.launch(AppRun.nextStarted(), 200);
        ListView categories = category.findViewById(R.id.category_list);
        // Category row 1 carries category_group 2, which later reaches the server as
        // GroupCategoryId "2".
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent pick = AppRun.nextStarted();
        assertEquals(2, pick.getIntExtra("category_group", 0));

        Activity picker = AppRun.launch(pick, 300);
        LinearLayout container = picker.findViewById(R.id.data_container);
        // Four saved numbers give three rows: Rina's two numbers meet as one national number.
        assertTrue(AppRun.runUntil(() -> container.getChildCount() == 1 && ((ListView) container.getChildAt(0)).getAdapter().getCount() == 3, 15000));
        ListView contacts = (ListView) container.getChildAt(0);
        // One row per number, as the national number of the SIM's country; the user's own shows as "You".
        assertEquals("Budi 81122223333|You 81234567890|Rina 81300000002", contactRows(contacts));
        // The user's own row cannot be checked, so the user cannot pick themselves.
        assertFalse(contactRow(contacts, 1).findViewById(R.id.contactcheck).isEnabled());
        // Rows 0 and 2 are Budi and Rina. Tapping the row layout selects the contact.
        contactRow(contacts, 0).findViewById(R.id.listRow_layout).performClick();
        contactRow(contacts, 2).findViewById(R.id.listRow_layout).performClick();
        picker.findViewById(R.id.create_group).performClick();

        Intent form = AppRun.nextStarted();
        assertEquals(CreateGroupActivity.class.getName(), form.getComponent().getClassName());
        Activity create = AppRun.launch(form, 300);
        // Counts the two picked contacts only. The stored group below has three members because
        // the admin is added.
        assertEquals("Participants : 2", ((TextView) create.findViewById(R.id.participant_tv)).getText().toString());
        ((EditText) create.findViewById(R.id.group_name_et)).setText("Evening Striders");
        // The icon: gallery, then the cropper.
        create.findViewById(R.id.pick_image_rel).performClick();
        // Lets the image-source dialog show before it is read.
        AppRun.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
        ShadowActivity shadow = Shadows.shadowOf(create);
        // The gallery request is answered with a file uri for the generated JPEG. The screen then
        // asks for the cropper with a second activity-for-result.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The cropper runs for real on the crop intent, and its result code and data are handed
        // back as the system would.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());
        create.findViewById(R.id.create_group_fab).performClick();

        // Stored on the phone as a group the user runs, then the groups tab opens.
        assertTrue(AppRun.runUntil(() -> new MedicineMainActivity().GetGroupAdminCount(app) == 1, 15000));
        BackendServer.Call sent = server.calls("Group/GroupCreate").get(0);
        assertEquals("Evening Striders", sent.str("GroupName"));
        assertEquals("2", sent.str("GroupCategoryId"));
        // The national numbers of the two picked contacts are sent; the user's own number is not.
        assertEquals("[\"81122223333\",\"81300000002\"]", sent.body().get("Participants").toString());
        // The icon is uploaded as a Group picture, and the group then carries the uploaded file's
        // address under the server's uploads path.
        assertEquals("Group", server.calls("MediaUpload").get(0).str("PictureType"));
        assertTrue(sent.str("GroupIconUrl").startsWith(server.apiBase() + "uploads/"));
        JsonObject stored = server.store.find("stepgroups", "GroupName", "Evening Striders");
        // Three members: the admin plus the two participants.
        assertEquals(3, stored.getAsJsonArray("Members").size());

        Intent tab = AppRun.nextStarted();
        // After creating, the app reopens the main screen on the groups tab.
        assertEquals(1, tab.getIntExtra("Position", 0));
        Activity again = AppRun.launch(tab, 500);
        RecyclerView groups = again.findViewById(R.id.recyclerView);
        // The second GetAllGroups call is the reopened tab's own load.
        assertTrue(AppRun.runUntil(() -> server.calls("Group/GetAllGroups").size() == 2 && groups.getChildCount() == 2, 15000));
        View row = groups.getChildAt(0);
        assertEquals("Evening Striders", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The count includes the admin: two picked contacts plus the user make 3.
        assertEquals("3 Participants", ((TextView) row.findViewById(R.id.phonenumber)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.admin_text).getVisibility());
    }

    @Test
    public void pullingThePickerDownReadsTheContactsAgainIntoOneList() throws Exception {
        signIn();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("id");
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        contact(1, "Rina", "0813-0000-0002");
        // The picker is opened directly, without the category step.
        Activity picker = AppRun.launch(new Intent(app, com.RalriMex.pedeometer.groups.MainActivity.class), 300);
        LinearLayout container = picker.findViewById(R.id.data_container);
        assertTrue(AppRun.runUntil(() -> container.getChildCount() == 1 && ((ListView) container.getChildAt(0)).getAdapter().getCount() == 1, 15000));

        // A contact saved since then shows after the pull, in the one list.
        contact(2, "Budi", "(0811) 2222 3333");
        SwipeRefreshLayout swipe = picker.findViewById(R.id.swiperefresh);
        // There is no public way to fire a refresh, so the private listener is read and called
        // after setting the spinner on, as a pull gesture would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The app clears the refreshing flag when the reload ends. The extra run lets the list lay
        // out.
        assertTrue(AppRun.runUntil(() -> !swipe.isRefreshing(), 15000));
        AppRun.run(100);
        // Still one child: the reload replaces the list instead of adding a second ListView beside
        // it.
        assertEquals(1, container.getChildCount());
        assertEquals("Budi 81122223333|Rina 81300000002", contactRows((ListView) container.getChildAt(0)));
    }

    @Test
    public void addGroupIsHiddenOnceTheUserRunsThreeGroups() throws Exception {
        signIn();
        // Two groups run by 1001, next to the group the server already has with the user as a
        // member.
        server.store.add("stepgroups", group("81", "Walk Club A", "1001", MY_PHONE));
        server.store.add("stepgroups", group("82", "Walk Club B", "1001", MY_PHONE));
        Activity main = AppRun.launch(new Intent(app, StepMainActivity.class).putExtra("Position", 1), 500);
        // Two groups the user runs and the seeded one the user was added to.
        assertTrue(AppRun.runUntil(() -> groupCount(main) == 3, 15000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_group).getVisibility());

        // A third group run by 1001 is added on the server only. Tapping groups_layout makes the
        // tab fetch again.
        server.store.add("stepgroups", group("83", "Walk Club C", "1001", MY_PHONE));
        main.findViewById(R.id.groups_layout).performClick();
        assertTrue(AppRun.runUntil(() -> groupCount(main) == 4, 15000));
        // With three groups of its own the add button is gone; with two it was visible.
        assertEquals(View.GONE, main.findViewById(R.id.add_group).getVisibility());
    }

    @Test
    public void schoolBattlesAreListedAcceptedAndCreated() throws Exception {
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        stepUser("2010", "Rina", "81300000002");
        stepUser("2011", "Budi", "81300000003");
        stepUser("2012", "Sari", "81300000004");
        // Today's steps are 1001 4000, Rina 2500, Budi 2000 and Sari 9000. Group totals are member
        // sums: Evening Striders 4000+2500=6500, Harbour Hikers 2000+4000=6000, Hill Climbers
        // 9000.
        server.store.add("stepdays", day("1001", 4000));
        server.store.add("stepdays", day("2010", 2500));
        server.store.add("stepdays", day("2011", 2000));
        server.store.add("stepdays", day("2012", 9000));
        server.store.add("stepgroups", group("71", "Evening Striders", "1001", MY_PHONE, "81300000002"));
        // Harbour Hikers is run by Budi and has the user as a member, so the user can answer
        // invitations for it.
        server.store.add("stepgroups", group("72", "Harbour Hikers", "2011", "81300000003", MY_PHONE));
        server.store.add("stepgroups", group("73", "Hill Climbers", "2012", "81300000004"));
        // Sari's group challenges the user's group; the user's own group challenged Sari's a day earlier.
        server.store.add("challenges", battle("41", "Hill vs Harbour", "2012", 8000, 0, "73", "72"));
        // Battle 42 was created a day before battle 41, so 41 comes first in the list.
        server.store.add("challenges", battle("42", "Evening vs Hill", "1001", 6000, 1, "71", "73"));

        Activity list = AppRun.launch(new Intent(app, Group2GroupChallenge.class), 300);
        RecyclerView battles = list.findViewById(R.id.recycler_group2groupChallenge);
        assertTrue(AppRun.runUntil(() -> battles.getAdapter() != null && battles.getAdapter().getItemCount() == 2, 15000));
        // Row 0 is battle 41, still waiting for Harbour Hikers to answer.
        View invited = row(battles, 0);
        assertEquals(View.VISIBLE, invited.findViewById(R.id.pendingChallengeLayout).getVisibility());
        assertEquals("Accept Hill Climbers's challenge?", text(invited, R.id.pending_txt_join));
        View mine = row(battles, 1);
        // 6500 is the two Evening Striders members' steps added together.
        assertEquals("Evening Striders 6500 steps | Hill Climbers 9000 steps", sides(mine));
        assertEquals("You won the challenge!", text(mine, R.id.tv_challengeStarts_now));
        assertEquals("Waiting for Hill Climbers to take part in the challenge", text(mine, R.id.waiting_to_Accept));

        // A member of the invited group accepts for the group.
        row(battles, 0).findViewById(R.id.tv_accept).performClick();
        // Accepting finishes the list screen and starts a new one.
        assertTrue(AppRun.runUntil(() -> list.isFinishing(), 15000));
        BackendServer.Call accept = server.calls("UserChallengeAccept").get(0);
        assertEquals("41", accept.str("ChallengeId"));
        // The accept names the group the user answers for (72) as well as the challenge.
        assertEquals("72", accept.str("GroupId"));
        assertEquals("true", accept.str("IsParticipant"));
        List<String> kept = new ArrayList<>();
        // Reads the app's local copy of battle 41: after the accept both groups are taking part.
        for (GetGroupsEntity g : db.getCHallengeDetails("41").ChallengeGroups) {
            kept.add(g.GroupName + (g.IsParticipant ? " (taking part)" : ""));
        }
        assertEquals("[Hill Climbers (taking part), Harbour Hikers (taking part)]", kept.toString());
        Activity refreshed = AppRun.launch(AppRun.nextStarted(), 300);
        RecyclerView now = refreshed.findViewById(R.id.recycler_group2groupChallenge);
        // Waits for the reopened screen's fetch and for row 0 to switch to its participants
        // layout.
        assertTrue(AppRun.runUntil(() -> server.calls("GetChallenges").size() == 2 && now.findViewHolderForAdapterPosition(0) != null
                && now.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.participant_layout).getVisibility() == View.VISIBLE, 15000));
        // Harbour Hikers' 6000 is Budi's 2000 plus the user's 4000.
        assertEquals("Hill Climbers 9000 steps | Harbour Hikers 6000 steps", sides(row(now, 0)));
        assertEquals("You lost the challenge", text(row(now, 0), R.id.tv_challengeStarts_now));

        // The user starts a battle of the group the user runs against a group found by name.
        refreshed.findViewById(R.id.startNewChallenge).performClick();
        Activity battle = AppRun.launch(AppRun.nextStarted(), 300);
        ((EditText) battle.findViewById(R.id.edit_title)).setText("Striders vs Climbers");
        // The own-group field opens the picker limited to groups the user runs. The opponent field
        // opens it over all groups.
        battle.findViewById(R.id.search_field_editT).performClick();
        Intent own = AppRun.nextStarted();
        assertTrue(own.getBooleanExtra("GroupsForAdmin", false));
        // Evening Striders is the only seeded group run by 1001, so no search is needed.
        battle = pickGroup(own, null, "Evening Striders");
        battle.findViewById(R.id.search_field_editTOpponent).performClick();
        Intent opponent = AppRun.nextStarted();
        assertFalse(opponent.getBooleanExtra("GroupsForAdmin", true));
        // The search text "hill" leaves Hill Climbers as the one row.
        battle = pickGroup(opponent, "hill", "Hill Climbers");
        // The typed title survives both trips through the picker.
        assertEquals("Striders vs Climbers", ((EditText) battle.findViewById(R.id.edit_title)).getText().toString());
        LinearLayout goals = battle.findViewById(R.id.goalsLayout);
        // School battles offer two goals. The first is tapped, and it is the one that yields
        // TargetSteps 100000.
        assertTrue(AppRun.runUntil(() -> goals.getChildCount() == 2, 15000));
        goals.getChildAt(0).performClick();
        battle.findViewById(R.id.start_now_layout).performClick();
        // Created, the battles list opens.
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(AppRun.app()).peekNextStartedActivity() != null
                && Shadows.shadowOf(AppRun.app()).peekNextStartedActivity().getComponent().getClassName().equals(Group2GroupChallenge.class.getName()), 15000));
        BackendServer.Call create = server.calls("ChallengeCreate").get(0);
        assertEquals("71", create.str("OwnGroupId"));
        assertEquals("73", create.str("ParticipantGroupId"));
        assertEquals("100000", create.str("TargetSteps"));
        JsonObject created = server.store.find("challenges", "ChallengeName", "Striders vs Climbers");
        assertEquals("SCHOOLBATTLE", BackendServer.text(created, "ChallengeType"));
        assertEquals("HEALTHY15", BackendServer.text(created, "ChallengeReward"));
        // The stored battle holds both groups: the own group and the opponent.
        assertEquals(2, created.getAsJsonArray("ChallengeGroups").size());
    }

    @Test
    public void aBattlesReplyThatCannotBeReadStopsThePullAndSaysSo() throws Exception {
        signIn();
        Activity list = AppRun.launch(new Intent(app, Group2GroupChallenge.class), 300);
        // Waits for the first fetch, plus a pause, so the pull does not overlap the first load.
        assertTrue(AppRun.runUntil(() -> !server.calls("GetChallenges").isEmpty(), 15000));
        AppRun.run(300);
        // The server cannot be reached when the user pulls the list down.
        server.stop();
        SwipeRefreshLayout pull = list.findViewById(R.id.swipeRefresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();

        // The pull must still end with the spinner off, followed by the error toast.
        assertTrue(AppRun.runUntil(() -> !pull.isRefreshing(), 15000));
        assertEquals("!Oh sorry.. Something went wrong please try again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneToOneChallengeFromAFriendIsListedAndAccepted() throws Exception {
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        // Challenge 10 was created yesterday by 2001 and invites MY_PHONE. 2001 has joined but the
        // user (1001) has not, so the row shows as pending.
        JsonObject c = new JsonObject();
        c.addProperty("ChallengeId", "10");
        c.addProperty("ChallengeName", "Rina vs Demo");
        c.addProperty("Description", "Rina vs Demo");
        c.addProperty("ChallengeType", "ONETOONECHALLENGE");
        c.addProperty("TargetSteps", "40000");
        c.addProperty("StartDate", LocalDate.now().minusDays(1) + "T00:00:00");
        c.addProperty("EndDate", LocalDate.now().plusDays(6) + "T00:00:00");
        c.addProperty("CreatedOnUtc", LocalDate.now().minusDays(1) + "T00:00:00");
        c.addProperty("CreatedBy", "2001");
        c.addProperty("InvitedUser", MY_PHONE);
        c.addProperty("IsDelete", false);
        JsonArray participants = new JsonArray();
        participants.add(participant("2001", "+6281311110001", true));
        participants.add(participant("1001", MY_PHONE, false));
        c.add("Participants", participants);
        server.store.add("challenges", c);

        Activity list = AppRun.launch(new Intent(app, One2OneChallenge.class), 500);
        RecyclerView challenges = list.findViewById(R.id.recycler_one2oneChallenge);
        assertTrue(AppRun.runUntil(() -> challenges.getAdapter() != null && challenges.getAdapter().getItemCount() == 1, 15000));
        // The list request asks only for one-to-one challenges.
        assertEquals("ONETOONECHALLENGE", server.calls("GetChallenges").get(0).str("ChallengeType"));
        View row = row(challenges, 0);
        assertEquals("Rina vs Demo", ((TextView) row.findViewById(R.id.o2o_challenge_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.o2o_pending_layout).getVisibility());

        // Accepting sends the answer; the screen then finishes and starts itself again.
        row.findViewById(R.id.o2o_accept).performClick();
        // The screen reopens itself with the answer.
        assertTrue(AppRun.runUntil(list::isFinishing, 15000));
        Intent again = AppRun.nextStarted();
        assertEquals(One2OneChallenge.class.getName(), again.getComponent().getClassName());
        RecyclerView reopened = AppRun.launch(again, 500).findViewById(R.id.recycler_one2oneChallenge);
        // After reopening, the same row has lost its pending panel.
        assertTrue(AppRun.runUntil(() -> server.calls("GetChallenges").size() == 2 && reopened.getAdapter() != null
                && reopened.getAdapter().getItemCount() == 1
                && row(reopened, 0).findViewById(R.id.o2o_pending_layout).getVisibility() == View.GONE, 15000));
        assertEquals("10", server.calls("UserChallengeAccept").get(0).str("ChallengeId"));
        // Index 1 is the user's participant entry, now marked as taking part.
        JsonObject mine = (JsonObject) server.store.find("challenges", "ChallengeId", "10").getAsJsonArray("Participants").get(1);
        assertTrue(mine.get("IsParticipant").getAsBoolean());
    }

    @Test
    public void oneToOneChallengeIsCreatedWithAFriendFromTheContacts() throws Exception {
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("id");
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        contact(1, "Budi Santoso", "0813-1111-0002");
        // The user's own number with the country code; the picker shows it as "You" and disables
        // its row.
        contact(2, "Me", "+62 812-3456-7890");

        Activity list = AppRun.launch(new Intent(app, One2OneChallenge.class), 500);
        View startNew = list.findViewById(R.id.startNewChallenge);
        // The start button shows once the challenges have loaded, since the user has none yet.
        assertTrue(AppRun.runUntil(() -> !server.calls("GetChallenges").isEmpty() && startNew.getVisibility() == View.VISIBLE, 15000));
        startNew.performClick();
        Activity form = AppRun.launch(started(CreateOne2OneChallenge.class), 300);
        LinearLayout goals = form.findViewById(R.id.goalsLayout);
        // One-to-one challenges offer three goals, requested with ChallengeTypeId "1".
        assertTrue(AppRun.runUntil(() -> goals.getChildCount() == 3, 15000));
        assertEquals("1", server.calls("User/GetStepsGoals").get(0).str("ChallengeTypeId"));
        ((EditText) form.findViewById(R.id.edit_title)).setText("Budi vs Demo");
        // The second goal is chosen; its value 40000 goes to the picker as ChallengeGoal and comes
        // back on the form.
        goals.getChildAt(1).performClick();
        form.findViewById(R.id.search_field_editT).performClick();

        // The picker reads the phone's contacts; numbers are kept in their national form.
        Intent search = started(ContactSearchActivity.class);
        assertEquals("40000", search.getStringExtra("ChallengeGoal"));
        Activity picker = AppRun.launch(search, 300);
        ViewGroup container = picker.findViewById(R.id.data_container);
        // The ListView's children are its laid-out rows, so two children mean both contacts are
        // shown.
        assertTrue(AppRun.runUntil(() -> container.getChildCount() == 1 && ((ListView) container.getChildAt(0)).getChildCount() == 2, 15000));
        ListView contacts = (ListView) container.getChildAt(0);
        View budi = contacts.getChildAt(0);
        View me = contacts.getChildAt(1);
        // "0813-1111-0002" is shown as the national number 81311110002.
        assertEquals("81311110002", ((TextView) budi.findViewById(R.id.contactno)).getText().toString());
        assertEquals("You", ((TextView) me.findViewById(R.id.contactname)).getText().toString());
        assertFalse(me.findViewById(R.id.listRow_layout).isEnabled());
        // Tapping Budi reopens the form with his name and number plus the title and goal passed
        // along.
        budi.findViewById(R.id.listRow_layout).performClick();

        // Back on the form with the friend, the title and the goal typed before.
        Activity again = AppRun.launch(started(CreateOne2OneChallenge.class), 300);
        assertTrue(AppRun.runUntil(() -> ((LinearLayout) again.findViewById(R.id.goalsLayout)).getChildCount() == 3, 15000));
        assertEquals("Budi Santoso", ((TextView) again.findViewById(R.id.search_field_editT)).getText().toString());
        assertEquals("Budi vs Demo", ((EditText) again.findViewById(R.id.edit_title)).getText().toString());
        again.findViewById(R.id.start_now_layout).performClick();

        // Creating opens the one-to-one list again.
        Activity listed = AppRun.launch(started(One2OneChallenge.class), 300);
        BackendServer.Call create = server.calls("ChallengeCreate").get(0);
        assertEquals("81311110002", create.str("InvitedUser"));
        assertEquals("40000", create.str("TargetSteps"));
        assertEquals("HEALTHY15", create.str("ChallengeReward"));
        RecyclerView rows = listed.findViewById(R.id.recycler_one2oneChallenge);
        assertTrue(AppRun.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, 15000));
        View row = row(rows, 0);
        assertEquals("Budi vs Demo", ((TextView) row.findViewById(R.id.o2o_challenge_name)).getText().toString());
        assertEquals("Waiting for Budi Santoso to take part in the challenge", ((TextView) row.findViewById(R.id.o2o_status)).getText().toString());
        JsonObject stored = server.store.find("challenges", "ChallengeName", "Budi vs Demo");
        // The stored second participant is the customer the server matched to the invited number.
        assertEquals("2002", BackendServer.text(stored.getAsJsonArray("Participants").get(1).getAsJsonObject(), "CustomerId"));
    }

    @Test
    public void friendWhoIsNotAMemberIsInvited() throws Exception {
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        // As the contact picker reopens the form for a contact.
        Activity form = AppRun.launch(new Intent(app, CreateOne2OneChallenge.class).putExtra("Username", "Tono")
                .putExtra("PhoneNumber", "81399990000").putExtra("ChallengeTitle", "Tono vs Demo").putExtra("ChallengeGoal", "20000"), 300);
        // Waits for the goals to load before tapping start.
        assertTrue(AppRun.runUntil(() -> ((LinearLayout) form.findViewById(R.id.goalsLayout)).getChildCount() == 3, 15000));
        form.findViewById(R.id.start_now_layout).performClick();
        // The number belongs to no step user, so start shows the not-member dialog instead of
        // creating the challenge.
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv) != null, 15000));
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.not_member_stepapp), ((TextView) invite.findViewById(R.id.message)).getText().toString());
        // Nothing was stored on the server for the uninvited friend.
        assertNull(server.store.find("challenges", "ChallengeName", "Tono vs Demo"));

        // OK opens a share chooser whose text/plain message contains a link.
        invite.findViewById(R.id.ok_tv).performClick();
        Intent chooser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }

    @Test
    public void nationalChallengeIsListedAndJoined() throws Exception {
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        // Five days of 20000 steps for 1001, today included, total 100000, the figure shown as the
        // user's own steps in the standings.
        for (int d = 0; d < 5; d++) {
            walked(d, 20000);
        }
        // Position 4 selects the challenges tab.
        Activity main = AppRun.launch(new Intent(app, StepMainActivity.class).putExtra("Position", 4), 500);
        LinearLayout national = main.findViewById(R.id.national_challenges_layout);
        assertTrue(AppRun.runUntil(() -> national.getChildCount() == 2, 15000));
        assertEquals("NATIONALCHALLENGE", server.calls("GetChallenges").get(0).str("ChallengeType"));
        // The row is found by its shown name; the other national challenge is left alone.
        View walk = null;
        for (int i = 0; i < national.getChildCount(); i++) {
            View v = national.getChildAt(i);
            if ("Independence Month Walk".equals(((TextView) v.findViewById(R.id.tv_challengeName)).getText().toString())) {
                walk = v;
            }
        }
        // The row shows the challenge's name; its id and taking-part flag are only kept for the click.
        assertFalse(walk.findViewById(R.id.challenge_id).isShown());
        assertFalse(walk.findViewById(R.id.challenge_accepted).isShown());
        // Tapping a row not yet joined opens the join screen with the challenge id.
        walk.performClick();
        Intent open = AppRun.nextStarted();
        assertEquals(GroupChallengeJoinActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("ChallengeId"));

        Activity join = AppRun.launch(open, 300);
        assertEquals("Independence Month Walk", ((TextView) join.findViewById(R.id.battle_heading)).getText().toString());
        // Joining sends UserChallengeAccept for challenge 1.
        join.findViewById(R.id.join_challenge).performClick();
        assertTrue(AppRun.runUntil(() -> !server.calls("UserChallengeAccept").isEmpty(), 15000));
        assertEquals("1", server.calls("UserChallengeAccept").get(0).str("ChallengeId"));
        // The stand-in logs the call as it arrives, then stores the join.
        assertTrue(AppRun.runUntil(() -> {
            boolean joined = false;
            for (JsonElement p : server.store.find("challenges", "ChallengeId", "1").getAsJsonArray("Participants")) {
                JsonObject o = p.getAsJsonObject();
                joined |= "1001".equals(BackendServer.text(o, "CustomerId")) && o.get("IsParticipant").getAsBoolean();
            }
            return joined;
        }, 15000));

        // The standings open: rank and steps from the participants' steps since the start, the leaderboard, days left.
        Intent standings = started(NationalChallengeConsumer.class);
        assertEquals("1", standings.getStringExtra("ChallengeId"));
        Activity consumer = AppRun.launch(standings, 300);
        RecyclerView board = consumer.findViewById(R.id.listview_leaderboard);
        // Five leaderboard rows; the user's 100000 steps rank second.
        assertTrue(AppRun.runUntil(() -> board.getAdapter() != null && board.getAdapter().getItemCount() == 5, 15000));
        assertEquals("1", server.calls("GetChallengeDetails").get(0).str("ChallengeId"));
        assertEquals("2", ((TextView) consumer.findViewById(R.id.tv_yourRank)).getText().toString());
        assertEquals("100000", ((TextView) consumer.findViewById(R.id.my_average_value)).getText().toString());
        assertEquals("5", ((TextView) consumer.findViewById(R.id.tv_participants)).getText().toString());
        View first = row(board, 0);
        assertEquals("Siti Aminah", ((TextView) first.findViewById(R.id.tv_average_name)).getText().toString());
        assertEquals("117057", ((TextView) first.findViewById(R.id.average_value)).getText().toString());
        // Days left are the whole days from start to end, minus the days passed since the start
        // counted in UTC. For example, with the end 20 days after the start and 10 days passed,
        // 20-10 gives "10 days left".
        JsonObject c = server.store.find("challenges", "ChallengeId", "1");
        LocalDate start = LocalDate.parse(BackendServer.text(c, "StartDate").substring(0, 10));
        long left = ChronoUnit.DAYS.between(start, LocalDate.parse(BackendServer.text(c, "EndDate").substring(0, 10)))
                - ChronoUnit.DAYS.between(start, LocalDate.now(ZoneOffset.UTC));
        assertEquals(left + " days left", ((TextView) consumer.findViewById(R.id.tv_daysLeft)).getText().toString());

        // Once joined, the challenges tab opens the standings directly.
        Activity tab = AppRun.launch(new Intent(app, StepMainActivity.class).putExtra("Position", 4), 500);
        LinearLayout list = tab.findViewById(R.id.national_challenges_layout);
        assertTrue(AppRun.runUntil(() -> server.calls("GetChallenges").size() == 2 && list.getChildCount() == 2, 15000));
        // The row is matched by its hidden id text. The joined challenge goes straight to the
        // standings.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("1".equals(((TextView) list.getChildAt(i).findViewById(R.id.challenge_id)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        assertEquals("1", started(NationalChallengeConsumer.class).getStringExtra("ChallengeId"));

        // A challenge the server does not know is asked for once, not again and again.
        int asked = server.calls("GetChallengeDetails").size();
        AppRun.launch(new Intent(app, NationalChallengeConsumer.class).putExtra("ChallengeId", "999"), 3000);
        assertEquals(asked + 1, server.calls("GetChallengeDetails").size());
    }

    @Test
    public void startNewIsHiddenAfterThreeActiveOwnChallengesAndTheStepsDecideTheWinner() throws Exception {
        signIn();
        stepUser("1001", "Demo User", MY_PHONE);
        // 15000 steps two days ago, 15000 yesterday and 1000 today.
        walked(2, 15000);
        walked(1, 15000);
        walked(0, 1000);
        // Three challenges created by 1001 that start today with 500000 targets. They are active,
        // so the start button is hidden.
        String[] friends = {"2003", "2004", "2006"};
        for (int i = 0; i < friends.length; i++) {
            // The open challenges get ids 20, 21 and 22.
            server.store.add("challenges", oneToOne(String.valueOf(20 + i), "Open " + i, "1001", friends[i], "500000", 0));
        }
        // Since two days ago: 31000 steps against Rina's 19595.
        server.store.add("challenges", oneToOne("30", "Won", "2001", "1001", "25000", 2));
        // Today: 1000 steps against Budi's 2063.
        server.store.add("challenges", oneToOne("31", "Lost", "2002", "1001", "2000", 0));

        Activity list = AppRun.launch(new Intent(app, One2OneChallenge.class), 500);
        RecyclerView rows = list.findViewById(R.id.recycler_one2oneChallenge);
        assertTrue(AppRun.runUntil(() -> !server.calls("GetChallenges").isEmpty() && rows.getAdapter() != null
                && rows.getAdapter().getItemCount() == 5, 15000));
        // Lets the button's visibility settle after the list fills.
        AppRun.run(200);
        assertEquals(View.GONE, list.findViewById(R.id.startNewChallenge).getVisibility());
        for (int i = 0; i < 5; i++) {
            View row = row(rows, i);
            String name = ((TextView) row.findViewById(R.id.o2o_challenge_name)).getText().toString();
            String status = ((TextView) row.findViewById(R.id.o2o_status)).getText().toString();
            if (name.equals("Won")) {
                assertEquals("31000 steps", ((TextView) row.findViewById(R.id.o2o_self_steps)).getText().toString());
                assertEquals("19595 steps", ((TextView) row.findViewById(R.id.o2o_opponent_steps)).getText().toString());
                assertEquals(app.getString(R.string.you_won_challenge), status);
            } else if (name.equals("Lost")) {
                assertEquals("1000 steps", ((TextView) row.findViewById(R.id.o2o_self_steps)).getText().toString());
                assertEquals(app.getString(R.string.you_loose_challenge), status);
            } else {
                // Challenges still running carry an empty status.
                assertEquals("", status);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private static JsonObject participant(String id, String phone, boolean joined) {
        // IsAdmin follows the joined flag, so a joined creator is also the challenge admin.
        JsonObject p = new JsonObject();
        p.addProperty("CustomerId", id);
        p.addProperty("PhoneNumber", phone);
        p.addProperty("IsParticipant", joined);
        p.addProperty("IsUserLeft", false);
        p.addProperty("IsAdmin", joined);
        return p;
    }

    /**
     * Both participants have joined and carry no phone number. The challenge starts startDaysAgo
     * days before today, is created that same day, and ends five days ahead.
     */
    private static JsonObject oneToOne(String id, String name, String creator, String friend, String target, int startDaysAgo) {
        JsonObject c = new JsonObject();
        c.addProperty("ChallengeId", id);
        c.addProperty("ChallengeName", name);
        c.addProperty("ChallengeType", "ONETOONECHALLENGE");
        c.addProperty("TargetSteps", target);
        c.addProperty("StartDate", LocalDate.now().minusDays(startDaysAgo) + "T00:00:00");
        c.addProperty("EndDate", LocalDate.now().plusDays(5) + "T00:00:00");
        c.addProperty("CreatedOnUtc", LocalDate.now().minusDays(startDaysAgo) + "T00:00:00");
        c.addProperty("CreatedBy", creator);
        c.addProperty("IsDelete", false);
        JsonArray participants = new JsonArray();
        // A null phone is stored through addProperty as a JSON null.
        participants.add(participant(creator, null, true));
        participants.add(participant(friend, null, true));
        c.add("Participants", participants);
        return c;
    }

    /**
     * Every walked row belongs to customer 1001 and sets that day's total.
     */
    private void walked(int daysAgo, int steps) {
        JsonObject d = new JsonObject();
        d.addProperty("CustomerId", "1001");
        d.addProperty("Day", LocalDate.now().minusDays(daysAgo).toString());
        d.addProperty("StepsCount", steps);
        server.store.add("stepdays", d);
    }

    /** Waits for the next screen the app starts and checks which it is. */
    private static Intent started(Class<?> screen) {
        // A one-element array lets the lambda keep the intent it found. The left-hand check stops
        // a second intent from being taken once one has been found.
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> next[0] != null || (next[0] = AppRun.nextStarted()) != null, 15000));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first and runs so the holder is bound; findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        list.scrollToPosition(position);
        AppRun.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the group picker the create screen asked for, optionally searches, taps the named group and returns to the create screen. */
    private static Activity pickGroup(Intent picker, String search, String name) throws Exception {
        Activity select = AppRun.launch(picker, 300);
        RecyclerView found = select.findViewById(R.id.recyclerView);
        // Waits until the picker has at least one group before any search.
        assertTrue(AppRun.runUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0, 15000));
        if (search != null) {
            select.findViewById(R.id.SearchIcon).performClick();
            ((EditText) select.findViewById(R.id.search_field_editT)).setText(search);
            AppRun.run(100);
        }
        // Exactly one group must remain, whether or not a search was typed.
        assertEquals(1, found.getAdapter().getItemCount());
        View row = row(found, 0);
        assertEquals(name, text(row, R.id.name));
        row.findViewById(R.id.listRow_layout).performClick();
        // Picking finishes the picker, and the next started intent leads back to
        // CreateSchoolBattle.
        assertTrue(select.isFinishing());
        Activity back = AppRun.launch(AppRun.nextStarted(), 300);
        assertEquals(CreateSchoolBattle.class, back.getClass());
        return back;
    }

    private static int groupCount(Activity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Reads 0 while the tab has not yet built its list or adapter, so the polling callers can
        // keep waiting.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A battle row's two sides: name and steps of each group. */
    private static String sides(View row) {
        return text(row, R.id.name_self) + " " + text(row, R.id.steps_self) + " | " + text(row, R.id.name_Opponent) + " " + text(row, R.id.steps_Opponent);
    }

    private static View contactRow(ListView list, int position) {
        // setSelection brings the row into view. A ListView holds only visible rows, so the child
        // index is the position minus the first visible position.
        list.setSelection(position);
        AppRun.run(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String contactRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row becomes "name number", read through contactRow so rows beyond the screen
            // are scrolled in.
            rows.add(text(contactRow(list, i), R.id.contactname) + " " + text(contactRow(list, i), R.id.contactno));
        }
        // Rows are joined with "|" in adapter order, giving strings such as "Budi 81122223333|Rina
        // 81300000002".
        return String.join("|", rows);
    }

    private void contact(long id, String name, String number) {
        ContentValues v = new ContentValues();
        // Fills the same three columns that PhoneContacts.query returns.
        v.put(Phone.CONTACT_ID, id);
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        // The insert goes to the provider registered for the contacts authority, so the provider
        // must already be set up.
        app.getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    private static File photo() throws Exception {
        // A plain 200 by 120 RGB image of one colour, just large enough to be picked and cropped.
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 120; y++) {
                img.setRGB(x, y, 0x2080c0);
            }
        }
        // The public Pictures folder on external storage, created if missing, which needs the
        // mounted state set beforehand.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "group.jpg");
        // Writing again replaces an existing group.jpg.
        ImageIO.write(img, "jpg", file);
        return file;
    }

    private void signIn() {
        // Builds the session user from the server's stored record for 1001, so salt, email and
        // country match what the server holds.
        JsonObject u = server.store.find("users", "CustomerId", "1001");
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid("1001");
        user.setPasswordSalt(BackendServer.text(u, "PasswordSalt"));
        user.setemailadress(BackendServer.text(u, "Email"));
        user.setPhoneNumber(MY_PHONE);
        user.setCountry(BackendServer.text(u, "CountryCode"));
        user.setNickname("Demo User");
        AppRun.signIn(user);
        // These stored preferences are set after AppRun.signIn, so screens open as for an already
        // joined user.
        SharedPreferencesActivity.getInstance(app).setUpdateDb(8);
        SharedPreferencesActivity.getInstance(app).setIsJoined(true);
    }

    /**
     * Registers a step user on the server who joined three days ago, so names and steps can be
     * looked up by id or phone.
     */
    private void stepUser(String id, String name, String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("CustomerId", id);
        u.addProperty("Username", name);
        u.addProperty("PhoneNumber", phone);
        u.addProperty("Country", "Indonesia");
        u.addProperty("JoinedOn", LocalDate.now().minusDays(3).toString());
        server.store.add("stepusers", u);
    }

    /**
     * A single step total for today.
     */
    private static JsonObject day(String id, int steps) {
        JsonObject d = new JsonObject();
        d.addProperty("CustomerId", id);
        d.addProperty("Day", LocalDate.now().toString());
        d.addProperty("StepsCount", steps);
        return d;
    }

    /**
     * Builds a group whose first member is always the admin, with a customer id. Each further
     * phone becomes a non-admin member with no customer id. With no extra phones, as for Hill
     * Climbers, the admin is the only member.
     */
    private static JsonObject group(String groupId, String name, String adminId, String adminPhone, String... phones) {
        JsonObject g = new JsonObject();
        g.addProperty("GroupId", groupId);
        g.addProperty("GroupName", name);
        g.addProperty("AdminCustomerId", adminId);
        g.addProperty("AdminPhone", adminPhone);
        g.addProperty("IsDeleted", false);
        g.addProperty("GroupIconId", 0);
        g.addProperty("GroupCategoryId", 1);
        JsonArray members = new JsonArray();
        members.add(member(adminPhone, adminId, true));
        for (String p : phones) {
            members.add(member(p, null, false));
        }
        g.add("Members", members);
        return g;
    }

    /** A school battle started yesterday: the admin group takes part, the invited group has not answered. */
    private static JsonObject battle(String id, String name, String by, int target, int createdDaysAgo, String adminGroup, String invitedGroup) {
        LocalDate today = LocalDate.now();
        JsonObject c = new JsonObject();
        c.addProperty("ChallengeId", id);
        c.addProperty("ChallengeName", name);
        c.addProperty("Description", name);
        c.addProperty("ChallengeType", "SCHOOLBATTLE");
        c.addProperty("TargetSteps", String.valueOf(target));
        c.addProperty("StartDate", today.minusDays(1) + "T00:00:00");
        c.addProperty("EndDate", today.plusDays(6) + "T00:00:00");
        c.addProperty("CreatedOnUtc", today.minusDays(createdDaysAgo) + "T08:00:00");
        c.addProperty("CreatedBy", by);
        c.addProperty("IsDelete", false);
        JsonArray groups = new JsonArray();
        for (String g : new String[]{adminGroup, invitedGroup}) {
            JsonObject e = new JsonObject();
            e.addProperty("GroupId", g);
            e.addProperty("IsAdmin", g.equals(adminGroup));
            e.addProperty("IsParticipant", g.equals(adminGroup));
            e.addProperty("IsUserLeft", false);
            groups.add(e);
        }
        c.add("ChallengeGroups", groups);
        return c;
    }

    /**
     * A member entry that has neither left nor been removed.
     */
    private static JsonObject member(String phone, String id, boolean admin) {
        JsonObject m = new JsonObject();
        m.addProperty("PhoneNumber", phone);
        m.addProperty("CustomerId", id);
        m.addProperty("IsAdmin", admin);
        m.addProperty("IsLeft", false);
        m.addProperty("IsRemoved", false);
        return m;
    }

    /** The phone's contacts provider: the rows the test adds through the ContentResolver, as phone numbers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The list is static so rows survive across provider instances. It is cleared in onCreate
         * so rows from an earlier test's provider do not appear.
         */
        private static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            ROWS.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, projection, selection, arguments and sort order, and returns every
            // inserted row in insert order with the same three columns.
            String[] columns = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
            MatrixCursor c = new MatrixCursor(columns);
            for (ContentValues v : ROWS) {
                c.addRow(new Object[]{v.get(columns[0]), v.get(columns[1]), v.get(columns[2])});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            // The returned id is the row count after the add, so the first insert gets 1.
            return ContentUris.withAppendedId(uri, ROWS.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a single phone number item.
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted; 0 rows is reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is updated; 0 rows is reported.
            return 0;
        }
    }
}
