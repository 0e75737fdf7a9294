/*
 * Drives the app's article, promotion, notification-inbox and push-message screens under
 * Robolectric against a BackendServer that is booted for each test and then checks the results in
 * three places. These are what the screen shows, the requests the server recorded through
 * calls(name), and the rows it holds in store, plus the device's local data read back through
 * MedicineMainActivity and BookMEDSDBHelper. Each test launches activities through AppRun and
 * advances the main looper with AppRun.run or polls with AppRun.runUntil before asserting, because
 * most screen updates arrive asynchronously. Push cases go through push(), which delivers a
 * GCM-style broadcast and runs the notification service until it stops itself. They then read
 * notifications by id from the shadow NotificationManager and follow their content intents with
 * tap().
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.adapter.MyOrdersViewPagerAdapter;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.NotificationEntityModel;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.pedeometer.Group2GroupChallenge;
import com.RalriMex.pedeometer.groups.GetGroupDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** Articles, promotions, the notification inbox and push messages. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Booted anew in setUp. Tests read calls(name).get(i) as the i-th request of that name the app
     * made, and find rows in store by table and id.
     */
    private BackendServer server;
    /**
     * Application context from AppRun, used to build intents, open the local database helper and
     * reach system services.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in as the demo user; assertions throughout expect its customer
        // id 1001 in requests and stored likes, comments and orders.
        server = AppRun.boot();
        app = AppRun.app();
        AppRun.signIn(AppRun.demoUser());
    }

    @After
    public void tearDown() {
        // Stops the backend this test booted. The failure test also stops it midway, so there stop
        // runs a second time here.
        server.stop();
    }

    @Test
    public void articleTabsLikeBookmarkAndComment() throws Exception {
        // Health issues are written to the device first, as the home screen's sync would, before
        // the articles screen is opened.
        healthIssuesSynced();
        ArticlesNewActivity articles = (ArticlesNewActivity) AppRun.launch(
                new Intent(app, ArticlesNewActivity.class).putExtra("isMenuClick", true), 300);
        ViewPager pager = articles.findViewById(R.id.viewpager);
        // runUntil polls for up to 10000 ms; the adapter is set only once the article list has
        // been loaded.
        assertTrue("the tabs were not shown", AppRun.runUntil(() -> pager.getAdapter() != null, 10000));
        AppRun.run(500);
        // A first fetch sends LastUpdatedTimeTicks "0"; the reopened screen further down sends a
        // positive value, asking only for changes.
        assertEquals("0", server.calls("GetArticles").get(0).str("LastUpdatedTimeTicks"));

        // All, today (published today) and this week; nothing bookmarked yet.
        View all = tab(pager, 0);
        // Tab 0 lists all four articles, tab 1 only today's, tab 2 this week's three, and tab 3
        // the bookmarked ones, which is empty until the bookmark below.
        assertEquals(List.of("Managing a fever at home", "Soothing a cough and cold", "Five habits for steady blood sugar",
                "Understanding blood pressure readings"), titles(all));
        assertEquals(List.of("Managing a fever at home"), titles(tab(pager, 1)));
        assertEquals(3, titles(tab(pager, 2)).size());
        assertEquals(List.of(), titles(tab(pager, 3)));

        // One chip a category, though two articles share the fever category.
        assertEquals(4, ((ViewGroup) all.findViewById(R.id.reportLayout)).getChildCount());
        // Chips follow the tab's own articles: the three articles of the week tab give three
        // chips.
        assertEquals(3, ((ViewGroup) tab(pager, 2).findViewById(R.id.reportLayout)).getChildCount());

        // A category chip filters the list; a second tap clears the filter.
        View chip = chip(all, "Hypertension");
        // Tapping "Hypertension" narrows four rows to one; tapping the same chip again restores
        // all four.
        chip.performClick();
        assertEquals(List.of("Understanding blood pressure readings"), titles(all));
        chip.performClick();
        assertEquals(4, titles(all).size());

        // Like and bookmark the first row.
        View row = row(all, 0);
        // The like count changes only after the request completes, so the test polls for "1"
        // rather than asserting at once.
        row.findViewById(R.id.likeLayout).performClick();
        assertTrue(AppRun.runUntil(() -> "1".equals(text(row, R.id.likes_count)), 10000));
        row.findViewById(R.id.rel_bookmark).performClick();
        // The bookmark is kept in the device's database as well as on the server, whose LikedBy
        // and BookmarkedBy arrays hold the customer id.
        BookMEDSDBHelper db = new BookMEDSDBHelper(app);
        assertTrue(AppRun.runUntil(() -> db.isArticleBookmarked("1"), 10000));
        // This reference to the server's row is read again after the unlike and the comment below,
        // and the test relies on it reflecting those changes.
        JsonObject stored = server.store.find("articles", "Id", "1");
        assertTrue(stored.getAsJsonArray("LikedBy").contains(new JsonPrimitive("1001")));
        assertTrue(stored.getAsJsonArray("BookmarkedBy").contains(new JsonPrimitive("1001")));

        // The row opens the article's details.
        row(all, 0).performClick();
        // nextStarted yields the intent the tap started without creating the activity; launch then
        // builds it and runs 300 ms.
        Intent next = AppRun.nextStarted();
        assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The article id is passed in an extra named HealthIssueId, not an article key.
        assertEquals("1", next.getStringExtra("HealthIssueId"));
        Activity details = AppRun.launch(next, 300);
        // The details screen makes the second GetArticles call, this one carrying ArticleId "1".
        assertTrue(AppRun.runUntil(() -> server.calls("GetArticles").size() == 2, 10000));
        AppRun.run(1000);
        assertEquals("1", server.calls("GetArticles").get(1).str("ArticleId"));
        String screen = AppRun.screen(details);
        assertTrue(screen, screen.contains("Managing a fever at home"));
        // One like reads "1 Like"; after the unlike the text becomes "0 Likes".
        assertTrue(screen, screen.contains("1 Like"));
        // Similar: the other article about fever.
        assertTrue(screen, screen.contains("Soothing a cough and cold"));

        // Like again to take the like back, then comment.
        details.findViewById(R.id.likeLayout).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.screen(details).contains("0 Likes"), 10000));
        // The second tap removes the like on the device and empties the server's LikedBy array.
        assertFalse(db.isArticleLiked("1"));
        assertEquals(0, stored.getAsJsonArray("LikedBy").size());
        ((EditText) details.findViewById(R.id.leave_a_comment_text)).setText("Very helpful, thanks");
        details.findViewById(R.id.sendLayout).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.screen(details).contains("1 Comments"), 10000));
        screen = AppRun.screen(details);
        // The comment field is cleared once the comment has been sent and listed.
        assertEquals("", text(details, R.id.leave_a_comment_text));
        assertTrue(screen, screen.contains("Very helpful, thanks"));
        assertTrue(screen, screen.contains("Demo User"));
        JsonObject comment = stored.getAsJsonArray("Comments").get(0).getAsJsonObject();
        assertEquals("Very helpful, thanks", comment.get("CommentText").getAsString());
        assertEquals("1001", comment.get("CustomerId").getAsString());

        // Opened again, the screen asks only for what changed since its last fetch: the article now
        // bookmarked and commented on.
        details.finish();
        articles.finish();
        ArticlesNewActivity again = (ArticlesNewActivity) AppRun.launch(
                new Intent(app, ArticlesNewActivity.class).putExtra("isMenuClick", true), 300);
        ViewPager pager2 = again.findViewById(R.id.viewpager);
        assertTrue(AppRun.runUntil(() -> pager2.getAdapter() != null, 10000));
        AppRun.run(500);
        // The third GetArticles call (index 2) comes from the reopened list and carries the
        // positive ticks of the earlier fetch.
        assertTrue(Long.parseLong(server.calls("GetArticles").get(2).str("LastUpdatedTimeTicks")) > 0);
        assertEquals(List.of("Managing a fever at home"), titles(tab(pager2, 3)));
        View first = row(tab(pager2, 0), 0);
        // Counts come from the delta fetch: one comment, and zero likes after the unlike.
        assertEquals("1", text(first, R.id.comments_count));
        assertEquals("0", text(first, R.id.likes_count));
    }

    @Test
    public void olderArticleListTagSearchAndReader() throws Exception {
        Activity list = AppRun.launch(new Intent(app, Articles.class), 300);
        RecyclerView rows = list.findViewById(R.id.articleList);
        assertTrue(AppRun.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 10000));
        // Every request of this screen goes to Blog; the APIFor field selects the operation, and
        // the first one fetches all articles.
        assertEquals("GetAllBLogs", server.calls("Blog").get(0).str("APIFor"));
        // Newest first by id; every fetched article is kept on the device.
        assertEquals(List.of("Soothing a cough and cold", "Understanding blood pressure readings",
                "Five habits for steady blood sugar", "Managing a fever at home"), listed(rows));
        // Reads the device's stored articles, not the screen: all four fetched rows were kept.
        assertEquals(4, new MedicineMainActivity().getAllArticles(app).size());

        // Tag search: typing asks for matching tags after a pause, a suggestion lists its articles.
        list.findViewById(R.id.SearchIcon).performClick();
        ((EditText) list.findViewById(R.id.search_field_editT)).setText("fev");
        // Lets the typing pause elapse before polling for suggestions.
        AppRun.run(1000);
        assertTrue(AppRun.runUntil(() -> ((ListView) list.findViewById(R.id.list_view)).getCount() > 0, 10000));
        // The second Blog call (index 1) asks for tags matching the typed "fev".
        BackendServer.Call tags = server.calls("Blog").get(1);
        assertEquals("GetTags", tags.str("APIFor"));
        assertEquals("fev", tags.str("Tags"));
        ListView suggestions = list.findViewById(R.id.list_view);
        assertEquals(1, suggestions.getCount());
        AppRun.run(100);
        View fever = suggestions.getChildAt(0);
        assertEquals("fever", text(fever, R.id.search_text));
        // Choosing the suggestion sends a PUT GetBlogs request for that tag, which narrows the
        // list to the two fever articles.
        suggestions.performItemClick(fever, 0, 0);
        assertTrue(AppRun.runUntil(() -> server.calls("Blog").size() == 3 && listed(rows).size() == 2, 10000));
        BackendServer.Call byTag = server.calls("Blog").get(2);
        assertEquals("PUT", byTag.method);
        assertEquals("GetBlogs", byTag.str("APIFor"));
        assertEquals(List.of("Managing a fever at home", "Soothing a cough and cold"), listed(rows));

        // The reader: the stored article, then its details, likes and comments from the server.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(ArticleConsumer.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ActivityGuid"));
        Activity reader = AppRun.launch(next, 300);
        // The reader makes the fourth Blog call, GetBlogDetails, with the article id and the
        // signed-in customer id.
        assertTrue(AppRun.runUntil(() -> server.calls("Blog").size() == 4, 10000));
        AppRun.run(500);
        BackendServer.Call details = server.calls("Blog").get(3);
        assertEquals("GetBlogDetails", details.str("APIFor"));
        assertEquals("1", details.str("BlogId"));
        assertEquals("1001", details.str("CustomerId"));
        assertEquals("Managing a fever at home", text(reader, R.id.txt_title));
        // Like counts are written as " (n) ", with surrounding spaces and parentheses.
        assertEquals(" (0) ", text(reader, R.id.likeCount));

        reader.findViewById(R.id.likeIcon).performClick();
        // The count rises at once, before any reply; the failure test shows it falling back when
        // the request fails.
        assertEquals(" (1) ", text(reader, R.id.likeCount));
        ((EditText) reader.findViewById(R.id.leave_a_comment_text)).setText("Rest helped me");
        reader.findViewById(R.id.sendLayout).performClick();
        // The like and the comment each send one PUT BlogComments request, making calls five and
        // six (indices 4 and 5).
        assertTrue(AppRun.runUntil(() -> server.calls("Blog").size() == 6 && AppRun.screen(reader).contains("Rest helped me"), 10000));
        JsonObject stored = server.store.find("articles", "Id", "1");
        assertTrue(stored.getAsJsonArray("LikedBy").contains(new JsonPrimitive("1001")));
        assertEquals("Rest helped me", stored.getAsJsonArray("Comments").get(0).getAsJsonObject().get("CommentText").getAsString());
        for (BackendServer.Call c : server.calls("Blog").subList(4, 6)) {
            assertEquals("PUT", c.method);
            assertEquals("BlogComments", c.str("APIFor"));
        }

        // This is the oldest stored article: a swipe to the left stays, one to the right moves to the newer one.
        swipe(reader, 400, 50);
        AppRun.run(300);
        assertEquals(6, server.calls("Blog").size());
        // A rightward swipe loads the next stored article, id 2, with a seventh Blog call.
        swipe(reader, 50, 400);
        assertTrue(AppRun.runUntil(() -> server.calls("Blog").size() == 7, 10000));
        AppRun.run(300);
        assertEquals("Five habits for steady blood sugar", text(reader, R.id.txt_title));
        assertEquals("2", server.calls("Blog").get(6).str("BlogId"));

        // Back from the reader starts the Articles list rather than just finishing.
        reader.onBackPressed();
        assertEquals(Articles.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLikeOrCommentTheServerDidNotTakeIsNotShownAsSaved() throws Exception {
        Activity list = AppRun.launch(new Intent(app, Articles.class), 300);
        RecyclerView rows = list.findViewById(R.id.articleList);
        assertTrue(AppRun.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 10000));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity reader = AppRun.launch(AppRun.nextStarted(), 300);
        // Two Blog calls, the list and the reader's details, must finish before the server is
        // stopped.
        assertTrue(AppRun.runUntil(() -> server.calls("Blog").size() == 2, 10000));
        AppRun.run(500);
        assertEquals(" (0) ", text(reader, R.id.likeCount));
        // The server cannot be reached from here on.
        server.stop();

        reader.findViewById(R.id.likeIcon).performClick();
        // The optimistic count of one shows first, then reverts to zero once the failed request
        // returns.
        assertEquals(" (1) ", text(reader, R.id.likeCount));
        assertTrue(AppRun.runUntil(() -> " (0) ".equals(text(reader, R.id.likeCount)), 10000));
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());

        ((EditText) reader.findViewById(R.id.leave_a_comment_text)).setText("Rest helped me");
        reader.findViewById(R.id.sendLayout).performClick();
        // The typed text stays in the field, and no comment stamped "Just now" is added.
        assertTrue(AppRun.runUntil(() -> "Rest helped me".equals(text(reader, R.id.leave_a_comment_text)), 10000));
        assertFalse(AppRun.screen(reader).contains("Just now"));
    }

    @Test
    public void promotionPushOpensTheViewer() throws Exception {
        // 502 is pushed first, so the notification under id 8 shows 501, the later push; a later
        // notify under the same id replaces the earlier one.
        push(promotion("502"));
        push(promotion("501"));
        Notification shown = posted(8);
        assertEquals("Free delivery this week", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("no picture", shown.extras.get(Notification.EXTRA_PICTURE));
        // Both promotions were stored on the device by the service, not only shown.
        assertEquals(2, new MedicineMainActivity().getPromotionList(app).size());

        Intent open = tap(shown);
        assertEquals(PromotionConsumer.class.getName(), open.getComponent().getClassName());
        Activity viewer = AppRun.launch(open, 500);
        String screen = AppRun.screen(viewer);
        assertTrue(screen, screen.contains("Free delivery this week"));
        // The date shown is CreatedOnUtc as the app's own getLocalTimeToShow formats it.
        assertEquals(new MedicineMainActivity().getLocalTimeToShow(server.store.find("promotions", "Id", "501")
                .get("CreatedOnUtc").getAsString()), text(viewer, R.id.txt_title_date));

        // Promotions are paged by id, highest first, so 501 is the last: a swipe to the left stays, one to the right
        // moves to 502.
        swipe(viewer, 400, 50);
        AppRun.run(300);
        assertTrue(AppRun.screen(viewer).contains("Free delivery this week"));
        swipe(viewer, 50, 400);
        AppRun.run(300);
        assertTrue(AppRun.screen(viewer).contains("Flu season vaccination drive"));

        viewer.onBackPressed();
        // Back from the viewer opens the home screen.
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void inboxListsNewestFirstMarksReadAndOpensEachCard() throws Exception {
        MedicineMainActivity helper = new MedicineMainActivity();
        helper.addNotificationMessage(stored(null, "OrderPlaced", "77", "Order No. 77 has been placed."), app);
        helper.addNotificationMessage(stored(null, "ProfileUpdate", null, "Your senior citizen document verified successfully"), app);
        helper.addNotificationMessage(stored(null, "OrderStatusUpdated", "78", "Your Order status has been changed to Dispatched"), app);
        helper.addNotificationMessage(stored("GroupUpdate", null, "12", "81200000001 is (were) Added"), app);
        helper.addNotificationMessage(stored("Challenge", "ONETOONECHALLENGE", "31", "Ani challenged you"), app);
        // Five stored messages give five unread before the inbox is opened.
        assertEquals(5, helper.getunreadNotification(app));

        Activity inbox = AppRun.launch(new Intent(app, NotificationActivity.class), 300);
        RecyclerView list = inbox.findViewById(R.id.notificationRecyclerView);
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            bodies.add(text(row(list, i), R.id.txt_notiDesc));
        }
        assertEquals(List.of("Ani challenged you", "81200000001 is (were) Added", "Your Order status has been changed to Dispatched",
                "Your senior citizen document verified successfully", "Order No. 77 has been placed."), bodies);
        assertEquals(0, helper.getunreadNotification(app));
        // The profile message has no activity id, and its heading is hidden.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.txtnoti_heading).getVisibility());
        // An order row's heading is the orderID string followed by its ActivityId, for example
        // "78".
        assertEquals(app.getString(R.string.orderID) + "78", text(row(list, 2), R.id.txtnoti_heading));

        // Order and profile cards open by their type; group and challenge rows by theirs.
        Intent challenge = click(row(list, 0));
        assertEquals(One2OneChallenge.class.getName(), challenge.getComponent().getClassName());
        Intent group = click(row(list, 1));
        assertEquals(GetGroupDetailsActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("12", group.getStringExtra("GroupId"));
        assertTrue(group.getBooleanExtra("notification_screen", false));
        // An OrderStatusUpdated card opens the order's details with its id as OrderGuid; an
        // OrderPlaced card opens the orders list instead.
        Intent order = click(row(list, 2).findViewById(R.id.card_notification));
        assertEquals(OrderDetailsConsumer.class.getName(), order.getComponent().getClassName());
        assertEquals("78", order.getStringExtra("OrderGuid"));
        Intent profile = click(row(list, 3).findViewById(R.id.card_notification));
        assertEquals(MyProfileNew.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("FromNotifications", false));
        Intent orders = click(row(list, 4).findViewById(R.id.card_notification));
        assertEquals(MyOrders.class.getName(), orders.getComponent().getClassName());
        assertTrue(orders.getBooleanExtra("FromNotifications", false));
    }

    @Test
    public void pushMessagesByType() throws Exception {
        MedicineMainActivity helper = new MedicineMainActivity();
        // The dispatched order is placed on the server so that the order sync started by the
        // status push finds it.
        server.store.add("orders", dispatchedOrder("5001"));

        // A pharmacist's chat message about an order: stored, summed up, opening the order's chat tab.
        Bundle chat = forThisUser("Chat");
        chat.putString("OrderId", "5001");
        chat.putString("SenderId", "7");
        chat.putString("SenderName", "Apotek Sehat");
        chat.putString("UserType", "Pharmacy");
        chat.putString("MessageType", "Message");
        chat.putString("HealthIssueId", "301");
        chat.putString("MessageBody", "Your medicine is ready");
        push(chat);
        Notification shown = posted(2);
        assertEquals("Apotek Sehat", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text is a message count, "1 new messages", not the message body, which is kept as
        // the order's last message.
        assertEquals("1 new messages", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your medicine is ready", helper.getActivityLastMeassge(app, "5001").MessageBody);
        Intent open = tap(shown);
        assertEquals(OrderDetailsConsumer.class.getName(), open.getComponent().getClassName());
        assertEquals("5001", open.getStringExtra("OrderGuid"));
        // Tab position 1 of the order details is the chat.
        assertEquals(1, open.getIntExtra("TabPosition", 0));

        // Order status: the orders are synced first, then the notification opens the order.
        Bundle status = new Bundle();
        status.putString("ActivityType", "OrderStatusUpdated");
        status.putString("OrderId", "5001");
        status.putString("OrderStatusId", "50");
        status.putString("MessageBody", "Your order has been dispatched");
        push(status);
        // The service first syncs the customer's orders, so the notification appears only after
        // the GetAllOrder request.
        assertTrue(AppRun.runUntil(() -> notifications().getNotification(1) != null, 10000));
        assertEquals("1001", server.calls("GetAllOrder").get(0).str("CustomerId"));
        shown = posted(1);
        assertEquals("Order No. 5001", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your Order status has been changed to Dispatched", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("5001", helper.getOrderdetailsFromDb(app, "5001").OrderId);
        // The sync also leaves a Rated_ entry for the order id in the preferences.
        assertTrue(AppRun.prefs().contains("Rated_5001"));
        Intent orderScreen = tap(shown);
        assertEquals(OrderDetailsConsumer.class.getName(), orderScreen.getComponent().getClassName());
        assertEquals("5001", orderScreen.getStringExtra("OrderGuid"));

        // A new article: a picture notification opening the reader, which fetches and keeps it.
        Bundle article = forThisUser("Article");
        article.putString("BlogId", "3");
        article.putString("Title", "Understanding blood pressure readings");
        // The image is served by the test backend so the picture notification can load it.
        article.putString("ImagePath", server.apiBase() + "pictures/article-3.png");
        push(article);
        shown = posted(6);
        assertEquals("Understanding blood pressure readings", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        open = tap(shown);
        assertEquals(ArticleConsumer.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("ActivityGuid"));
        AppRun.launch(open, 300);
        // The reader fetches the article and stores it; the description is filled only once that
        // fetch finishes.
        assertTrue(AppRun.runUntil(() -> helper.getArticleDetails(app, "3").ActivityDescription != null, 10000));
        assertEquals("Understanding blood pressure readings", helper.getArticleDetails(app, "3").ActivityName);

        // A group the user is in is deleted by its admin.
        UserActivityEntity group = new UserActivityEntity();
        // A stored group is needed so that the delete push has something to remove from the local
        // group list.
        group.ActivityType = "GroupActivity";
        group.ActivityGuid = "12";
        group.ActivityName = "Morning Walkers";
        helper.addUpdateHomeScreenActivityDB(app, group);
        assertEquals(1, helper.getGroupListFromLocal(app).size());
        Bundle deleted = forThisUser("GroupUpdate");
        deleted.putString("ActivityId", "12");
        deleted.putString("ActivityName", "Morning Walkers");
        deleted.putString("MessageBody", "Admin Deleted the Group");
        push(deleted);
        shown = posted(9);
        // The text joins the message body, " From ", and the group's ActivityName.
        assertEquals("Admin Deleted the Group From Morning Walkers", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, helper.getGroupListFromLocal(app).size());
        assertEquals(HomeScreen.class.getName(), tap(shown).getComponent().getClassName());

        // A school battle challenge.
        Bundle challenge = forThisUser("Challenge");
        challenge.putString("ActivityType", "SCHOOLBATTLE");
        challenge.putString("MessageBody", "Your school was challenged");
        push(challenge);
        // Id 9 was used by the group push too; this read returns the newer challenge notification
        // that replaced it.
        shown = posted(9);
        assertEquals("Your school was challenged", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Group2GroupChallenge.class.getName(), tap(shown).getComponent().getClassName());

        // A refresh request opens the home screen, which then syncs.
        Bundle refresh = forThisUser("Refresh");
        refresh.putString("MessageBody", "New offers are waiting");
        push(refresh);
        open = tap(posted(7));
        assertEquals(HomeScreen.class.getName(), open.getComponent().getClassName());
        // The Refresh extra tells the home screen to sync on opening.
        assertTrue(open.getBooleanExtra("Refresh", false));

        // Each kept message is in the inbox.
        List<String> inbox = new ArrayList<>();
        for (NotificationEntityModel n : helper.getAllNotificationMessages(app, false)) {
            inbox.add(n.MessageBody);
        }
        // Only four entries: the article and refresh pushes were shown but not kept in the inbox.
        assertEquals(List.of("Your medicine is ready", "Your order has been dispatched", "Admin Deleted the Group",
                "Your school was challenged"), inbox);

        // The order the status notification opens, as synced.
        Activity order = AppRun.launch(orderScreen, 1500);
        String screen = AppRun.screen(order);
        assertTrue(screen, screen.contains("5001"));
    }

    @Test
    public void pushesForOthersAreIgnoredAndPlainMessagesOpenHome() throws Exception {
        MedicineMainActivity helper = new MedicineMainActivity();
        UserActivityEntity stored = new UserActivityEntity();
        // The article is stored first so that the delete push can be seen to remove it.
        stored.ActivityType = "ArticleActivity";
        stored.ActivityGuid = "2";
        stored.ActivityName = "Five habits for steady blood sugar";
        helper.addUpdateHomeScreenActivityDB(app, stored);

        // Addressed to another account: nothing is shown or kept.
        Bundle other = forThisUser("Challenge");
        // Only the email differs from the signed-in user's, and that alone is enough to drop the
        // message.
        other.putString("EmailId", "unverified@ralrimex.example");
        other.putString("MessageBody", "Not for you");
        push(other);
        assertEquals(0, notifications().size());
        assertEquals(0, helper.getAllNotificationMessages(app, false).size());

        // An article taken down is removed from the device.
        Bundle delete = forThisUser("ArticleDelete");
        delete.putString("BlogId", "2");
        push(delete);
        assertEquals(0, helper.getAllArticles(app).size());

        // A message without APIFor is shown as it is and opens the home screen.
        Bundle plain = forThisUser(null);
        // forThisUser(null) still stores an APIFor key holding null; removing it leaves the key
        // absent.
        plain.remove("APIFor");
        plain.putString("MessageBody", "Our pharmacies are open on the holiday");
        push(plain);
        Notification shown = posted(9);
        assertEquals("Our pharmacies are open on the holiday", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeScreen.class.getName(), tap(shown).getComponent().getClassName());

        // A chat reply for the customer chat is fetched and kept; with no chat screen open nothing is shown.
        Bundle chat = new Bundle();
        chat.putString("ActivityType", "CustomerChat");
        chat.putString("OrderId", "0");
        chat.putString("MessageBody", "Hello, how can we help?");
        push(chat);
        assertTrue(AppRun.runUntil(() -> !server.calls("Customer/GetChat").isEmpty(), 10000));
        assertEquals("1001", server.calls("Customer/GetChat").get(0).str("CustomerId"));
        AppRun.run(500);
        // The single notification is the plain message's; the chat reply posted none of its own.
        assertEquals(1, notifications().size());
    }

    @Test
    public void articlesShowWhatIsStoredWhenTheBackendCannotBeReached() throws Exception {
        healthIssuesSynced();
        Activity first = AppRun.launch(new Intent(app, ArticlesNewActivity.class).putExtra("isMenuClick", true), 300);
        // The first visit fills the local store with all four articles, which the offline visit
        // below depends on.
        assertTrue(AppRun.runUntil(() -> new BookMEDSDBHelper(app).getArticles("all").size() == 4, 10000));
        AppRun.run(300);
        first.finish();

        // The backend is out of reach: the tabs come from the stored articles.
        MedicineMainActivity.setURL("http://localhost:9/api/");
        ArticlesNewActivity articles = (ArticlesNewActivity) AppRun.launch(
                new Intent(app, ArticlesNewActivity.class).putExtra("isMenuClick", true), 300);
        ViewPager pager = articles.findViewById(R.id.viewpager);
        assertTrue(AppRun.runUntil(() -> pager.getAdapter() != null, 10000));
        AppRun.run(300);
        assertEquals(4, titles(tab(pager, 0)).size());

        // Offline, the details show the stored article and a comment is not sent.
        Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(tab(pager, 0), 0).performClick();
        Activity details = AppRun.launch(AppRun.nextStarted(), 300);
        assertEquals("Please connect to internet to get updated data and Comments.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.screen(details).contains("Managing a fever at home"));
        ((EditText) details.findViewById(R.id.leave_a_comment_text)).setText("Offline comment");
        details.findViewById(R.id.sendLayout).performClick();
        // The send is refused locally with the checkInternetCon toast.
        assertEquals(app.getString(R.string.checkInternetCon), ShadowToast.getTextOfLatestToast());

        // Pressing back returns to the home screen the menu came from.
        articles.onBackPressed();
        Intent home = AppRun.nextStarted();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        // The isMenuClick extra is passed back to the home screen.
        assertTrue(home.getBooleanExtra("isMenuClick", false));
    }

    @Test
    public void tagSearchNeedsTwoLettersAndSaysWhenNothingMatches() throws Exception {
        Activity list = AppRun.launch(new Intent(app, Articles.class), 300);
        assertTrue(AppRun.runUntil(() -> server.calls("Blog").size() == 1, 10000));
        list.findViewById(R.id.SearchIcon).performClick();
        EditText search = list.findViewById(R.id.search_field_editT);
        // The screen asks only after a 600 ms pause in typing (a timer of its own), and only for two letters or more.
        search.setText("f");
        // The screen's own timer runs in real time, so the test sleeps past it; the Blog count
        // stays at the list's one call.
        Thread.sleep(800);
        AppRun.run(300);
        assertEquals(1, server.calls("Blog").size());

        search.setText("xyz");
        AppRun.run(1000);
        ListView suggestions = list.findViewById(R.id.list_view);
        assertTrue(AppRun.runUntil(() -> suggestions.getCount() == 1, 10000));
        AppRun.run(100);
        View none = suggestions.getChildAt(0);
        // The no-match row reads the noArticleFoundWith string, then the term in single quotes.
        assertEquals(app.getString(R.string.noArticleFoundWith) + " 'xyz'", text(none, R.id.search_text));
        suggestions.performItemClick(none, 0, 0);
        AppRun.run(500);
        // Still two calls, the list and GetTags: tapping the no-match row requests nothing.
        assertEquals(2, server.calls("Blog").size());
    }

    /** A push message as GCM delivers it: a c2dm RECEIVE broadcast to the receiver the manifest declares. */
    private void push(Bundle message) {
        // The category and package address the broadcast to this app's receiver.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtras(message);
        app.sendBroadcast(gcm);
        AppRun.run(100);
        // Robolectric records the service start instead of running it, so the test starts the
        // service itself below.
        Intent started = Shadows.shadowOf(AppRun.app()).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(RalriMexNotificationService.class.getName(), started.getComponent().getClassName());
        // As the system does: the service is created and given the intent; IntentService hands it to its worker thread.
        RalriMexNotificationService service = Robolectric.buildIntentService(RalriMexNotificationService.class, started)
                .create().startCommand(0, 1).get();
        // Stopping itself marks the end of handling; up to 20000 ms are allowed, since some
        // messages first fetch pictures or sync orders.
        assertTrue("the message was not handled", AppRun.runUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), 20000));
        AppRun.run(200);
    }

    /** Health issues as the home screen's sync leaves them on the device. */
    private void healthIssuesSynced() {
        // Every healthissues row on the server is matched (the predicate returns true) and mapped
        // to CategoryHomeScreenEntity by Gson field names.
        ArrayList<CategoryHomeScreenEntity> issues = new ArrayList<>();
        for (JsonObject row : server.store.rows("healthissues", o -> true)) {
            issues.add(new Gson().fromJson(row, CategoryHomeScreenEntity.class));
        }
        new BookMEDSDBHelper(app).addUpdateHealthissuesHomeToDb(issues, "HealthIssuesType");
    }

    /**
     * The fragment's view exists only once the pager has created it, which is why callers wait for
     * the adapter and run the looper first.
     */
    private static View tab(ViewPager pager, int position) {
        return ((MyOrdersViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The article titles a tab lists, top to bottom. */
    private static List<String> titles(View tab) {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(tab, i), R.id.tv_article_name));
        }
        return out;
    }

    private static View row(View tab, int position) {
        return row((RecyclerView) tab.findViewById(R.id.recycler_view), position);
    }

    /**
     * Scrolling and running 50 ms lets the RecyclerView lay out the row; an unlaid position would
     * have no view holder to return.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppRun.run(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Matches on each chip's text_name and fails the test with the chip's name when none matches.
     */
    private static View chip(View tab, String name) {
        ViewGroup chips = tab.findViewById(R.id.reportLayout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (name.equals(text(chips.getChildAt(i), R.id.text_name))) {
                return chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Casts to TextView, which covers EditText, so the comment field can be read too.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles the older article list shows, top to bottom. */
    private static List<String> listed(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            AppRun.run(50);
            out.add(text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.article_keywords));
        }
        return out;
    }

    /** A quick horizontal fling across the screen, from x to x. */
    private static void swipe(Activity a, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 300, 0));
    }

    /** A promotion of the backend's as the promotion push carries it. */
    private Bundle promotion(String id) {
        JsonObject p = server.store.find("promotions", "Id", id);
        Bundle m = forThisUser("Promotion");
        m.putString("HealthIssueId", id);
        m.putString("Username", p.get("Title").getAsString());
        m.putString("Description", p.get("Description").getAsString());
        m.putString("StartDate", p.get("CreatedOnUtc").getAsString());
        m.putString("CreatedOnUtc", p.get("CreatedOnUtc").getAsString() + ".000");
        m.putString("PictureUrl", server.apiBase() + "pictures/promotion-" + id + ".png");
        return m;
    }

    /** A push for the signed-in user from the consumer app's backend. */
    private static Bundle forThisUser(String apiFor) {
        Bundle m = new Bundle();
        m.putString("TypeofApp", "MCConsumer");
        m.putString("EmailId", "demo@ralrimex.example");
        m.putString("APIFor", apiFor);
        return m;
    }

    /** The notification shown under the id. */
    private Notification posted(int id) {
        Notification n = notifications().getNotification(id);
        assertNotNull("no notification " + id, n);
        return n;
    }

    /** Taps a notification; returns the screen it opens (the top of the stack it starts). */
    private static Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        AppRun.run(50);
        Intent top = null;
        for (Intent i = AppRun.nextStarted(); i != null; i = AppRun.nextStarted()) {
            top = i;
        }
        assertNotNull("the tap opened nothing", top);
        return top;
    }

    /** A push message's bundle as the service stores it in the inbox. */
    private static Bundle stored(String apiFor, String activityType, String activityId, String body) {
        Bundle m = new Bundle();
        m.putString("APIFor", apiFor);
        m.putString("ActivityType", activityType);
        m.putString("ActivityId", activityId);
        m.putString("MessageBody", body);
        return m;
    }

    /** Taps a view and returns the screen it started. */
    private static Intent click(View v) {
        v.performClick();
        Intent next = AppRun.nextStarted();
        assertNotNull("nothing started", next);
        return next;
    }

    /**
     * Shadow of the system NotificationManager, through which tests read notifications by id and
     * count them.
     */
    private ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** An order of the demo customer's that the pharmacy has dispatched, as the backend keeps it. */
    private JsonObject dispatchedOrder(String id) {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        JsonObject o = new JsonObject();
        o.addProperty("OrderId", id);
        o.addProperty("CustomerId", "1001");
        o.addProperty("StoreId", "1");
        o.addProperty("VendorName", "Apotek Sehat");
        o.addProperty("OrderStatus", "Dispatched");
        o.addProperty("OrderStatusId", 50);
        o.add("OrderItems", new JsonArray());
        o.addProperty("OrderTotal", "25000");
        o.addProperty("Address1", "Jl. Melati No. 12");
        o.addProperty("IsFeedback", false);
        o.addProperty("CreatedOnUtc", now);
        o.addProperty("CurrentTimeStamp", now);
        return o;
    }
}
