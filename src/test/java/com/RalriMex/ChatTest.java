package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.ChatFiles.AskPharmacistChatActivity;
import com.RalriMex.ChatFiles.ChatFragment1;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** Chat with a pharmacist (ChatActivityNew), order chat and "ask a pharmacist" (ChatFragment1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ChatTest {
    /**
     * Reassigned by the test that restarts the server, so tearDown always stops whichever instance
     * is current and customer() always reads the current instance's call log.
     */
    private BackendServer server;
    private Context app;
    /**
     * Constructed directly, never launched; every call made on it here passes the context
     * explicitly and only reads or writes the app's database.
     */
    private final MedicineMainActivity helper = new MedicineMainActivity();

    /**
     * Runs before every test, so each test starts with a fresh server, a stored signed-in user,
     * granted storage and camera permissions, a mounted external storage, a freshly registered
     * media provider and a camera activity to resolve capture intents.
     */
    @Before
    public void setUp() throws Exception {
        // The server is booted before anything touches the app, so screens launched later find
        // their endpoint answering.
        server = AppRun.boot();
        app = AppRun.app();
        UserKeyDetails user = AppRun.demoUser();
        // The device id is set on the user before it is saved, so the stored row already carries
        // it.
        user.setDeviceid("3f9a6c1d2b7e8054");
        // Saving the user is what makes the screens treat the customer as signed in; the tests'
        // request checks expect its id as 1001.
        new BookMEDSDBHelper(app).addUpdateUserDetails(user);
        // The device: storage permission granted, its Pictures folder, its media store, a camera app.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marked as mounted so code that checks the storage state before reading or writing files
        // proceeds.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public folders (Pictures, Download) are inside the external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Created up front because the folder does not exist in a fresh test filesystem and code
        // writing into it would otherwise fail.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        // FileProvider keeps each authority's folders in a static cache, but each test has folders of its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter lets the app's check for a
        // camera app succeed; the DEFAULT category is needed because implicit intents passed to
        // startActivity match only filters that declare it.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        android.content.IntentFilter capturing = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees its port for the next test's server.
        server.stop();
    }

    // ---------------------------------------------------------------- ChatActivityNew

    @Test
    public void chatShowsThePharmacistsMessagesAndSendsText() throws Exception {
        // Posted before the screen opens, so the first GetChat already returns the greeting.
        pharmacistAnswers("Hello! How can we help you today?");

        Activity chat = AppRun.launch(new Intent(app, ChatActivityNew.class), 300);

        assertTrue(AppRun.runUntil(() -> AppRun.screen(chat).contains("Hello! How can we help you today?"), 8000));
        // The first GetChat of a fresh install sends LastUpdatedTimeTicks "0", which asks for the
        // whole chat.
        BackendServer.Call get = server.calls("Customer/GetChat").get(0);
        assertEquals("1001", get.str("CustomerId"));
        assertEquals("0", get.str("LastUpdatedTimeTicks"));

        ((EditText) chat.findViewById(R.id.chatbox)).setText("Do you have insulin pens?");
        // The send button is shown once the box holds text.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sendPluslayout).getVisibility());
        chat.findViewById(R.id.sendPluslayout).performClick();

        // Two stored rows: the pharmacist's greeting and the customer's message.
        assertTrue(AppRun.runUntil(() -> new BookMEDSDBHelper(app).getChatList(null).size() == 2, 8000));
        // Index 1, not 0, because the test's own pharmacistAnswers post goes to the same
        // Customer/SendChat endpoint and is logged first.
        BackendServer.Call sent = server.calls("Customer/SendChat").get(1);
        assertEquals("Do you have insulin pens?", sent.str("MessageBody"));
        assertEquals("Text", sent.str("MessageType"));
        assertEquals("Customer", sent.str("UserType"));
        // The ChatId sent is the one the server keeps for customer 1001's chat row, so the message
        // joins the existing chat.
        assertEquals(server.store.find("customerchats", "CustomerId", "1001").get("ChatId").getAsString(), sent.str("ChatId"));
        // The box is cleared once the message has been sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatbox)).getText().toString());
        assertTrue(AppRun.screen(chat).contains("Do you have insulin pens?"));
    }

    @Test
    public void chatSendsAPictureFromTheGalleryAndAPdf() throws Exception {
        Activity chat = AppRun.launch(new Intent(app, ChatActivityNew.class), 1000);

        chat.findViewById(R.id.gallery_layout).performClick();
        // Request code 2 is the gallery; the started intent is a chooser, so the ACTION_PICK
        // intent sits inside its EXTRA_INTENT.
        Intent gallery = lastStartedFor(chat, 2);
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // receiveResult calls the activity's onActivityResult with a URI served by MediaFiles, as
        // a gallery app would return it.
        Shadows.shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaFiles.add(photo("rash.jpg"))));
        // Waits for the image's SendChat; the upload comes before it, so the media row exists once
        // this call is seen.
        assertTrue(AppRun.runUntil(() -> server.calls("Customer/SendChat").size() == 1, 8000));

        chat.findViewById(R.id.pdf_layout).performClick();
        // Request code 4 is the PDF picker, also wrapped in a chooser.
        Intent pdfPicker = lastStartedFor(chat, 4);
        assertEquals("application/pdf", ((Intent) pdfPicker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File pdf = file("prescription.pdf", "%PDF-1.4 prescription".getBytes(StandardCharsets.UTF_8));
        Shadows.shadowOf(chat).receiveResult(pdfPicker, Activity.RESULT_OK, new Intent().setData(MediaFiles.add(pdf)));
        assertTrue(AppRun.runUntil(() -> server.calls("Customer/SendChat").size() == 2, 8000));
        // Lets the UI settle after the second send before the screen text is read.
        AppRun.run(300);

        // Media rows are in upload order: the photo first, then the PDF.
        List<JsonObject> media = server.store.rows("media", o -> true);
        assertEquals("rash.jpg", media.get(0).get("FileName").getAsString());
        assertEquals("prescription.pdf", media.get(1).get("FileName").getAsString());
        // The uploaded Base64 data decodes back to exactly the file's bytes, so the file was sent
        // whole.
        assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()), Base64.getDecoder().decode(media.get(1).get("Data").getAsString())));
        BackendServer.Call image = server.calls("Customer/SendChat").get(0);
        assertEquals("Image", image.str("MessageType"));
        // An image message carries the uploaded file's URL as its body, not the file itself.
        assertEquals(media.get(0).get("URL").getAsString(), image.str("MessageBody"));
        BackendServer.Call document = server.calls("Customer/SendChat").get(1);
        assertEquals("PDF", document.str("MessageType"));
        assertEquals(media.get(1).get("URL").getAsString(), document.str("MessageBody"));
        // A PDF message is shown with a "PDF document" label instead of its URL.
        assertTrue(AppRun.screen(chat).contains("PDF document"));
        assertTrue(AppRun.runUntil(() -> new BookMEDSDBHelper(app).getChatList(null).size() == 2, 8000));
    }

    @Test
    public void aReplyArrivingWhileTheChatIsOpenIsAppendedAndOneWhileAwayShowsOnReturn() throws Exception {
        Activity chat = AppRun.launch(new Intent(app, ChatActivityNew.class), 300);
        // The general chat keeps its cursor under order "0"; a value above 0 means the first
        // GetChat has finished and stored its cursor.
        assertTrue(AppRun.runUntil(() -> new SharedPreferencesActivity(app).getChatLastUpdatedTimeTicks("0") > 0, 8000));
        // The customer writes first, into an empty chat.
        ((EditText) chat.findViewById(R.id.chatbox)).setText("Do you have insulin pens?");
        chat.findViewById(R.id.sendPluslayout).performClick();
        assertTrue(AppRun.runUntil(() -> server.calls("Customer/SendChat").size() == 1, 8000));
        AppRun.run(300);
        // The cursor stored after the customer's send is the one the next GetChat must send.
        long cursor = new SharedPreferencesActivity(app).getChatLastUpdatedTimeTicks("0");

        // The pharmacist answers; the push for the general chat (order "0") arrives while the screen is open.
        pharmacistAnswers("We have them in stock.");
        // The push bundle carries the activity type, the body and the order id "0" that marks the
        // general chat.
        Bundle message = new Bundle();
        message.putString("ActivityType", "CustomerChat");
        message.putString("MessageBody", "We have them in stock.");
        message.putString("OrderId", "0");
        push(message);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(chat).contains("We have them in stock."), 8000));
        // The second GetChat sends the saved cursor, so only messages newer than it are asked for.
        assertEquals(String.valueOf(cursor), server.calls("Customer/GetChat").get(1).str("LastUpdatedTimeTicks"));
        // The customer's own message stays beside the answer.
        assertEquals(2, rows(chat.findViewById(R.id.messages_view)));
        assertTrue(AppRun.screen(chat).contains("Do you have insulin pens?"));

        // Away from the screen, a second answer; opening the chat again asks only for what is new and shows it.
        chat.finish();
        pharmacistAnswers("Shall we deliver them?");
        Activity again = AppRun.launch(new Intent(app, ChatActivityNew.class), 300);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(again).contains("Shall we deliver them?"), 8000));
        // Three rows in all, although the third GetChat asked only for what followed the cursor,
        // so the first two were not fetched again.
        assertEquals(3, rows(again.findViewById(R.id.messages_view)));
        // The cursor has moved past the one captured after the customer's send.
        assertTrue(Long.parseLong(server.calls("Customer/GetChat").get(2).str("LastUpdatedTimeTicks")) > cursor);
    }

    // ---------------------------------------------------------------- ChatFragment1

    @Test
    public void askPharmacistFetchesSendsEncodedTextRepliesAndCopies() throws Exception {
        // An empty order id addresses the general ask-a-pharmacist chat; the returned server id is
        // checked later against the stored message and the reply's parent.
        String advice = pharmacistWrites("", "Take one tablet after meals.");
        // OrderDetailsFragment's "ask a pharmacist" starts the screen without extras.
        Activity ask = AppRun.launch(new Intent(app, AskPharmacistChatActivity.class), 300);

        assertTrue(AppRun.runUntil(() -> AppRun.screen(ask).contains("Take one tablet after meals."), 8000));
        // customer() keeps only calls with this APIFor and UserType "Customer", so the
        // pharmacist's own posts to the same endpoint are left out.
        BackendServer.Call receive = customer("ReceiveChat").get(0);
        // The general chat is addressed to receiver "1", the same key used for the stored messages
        // and for the Chat_1 cursor.
        assertEquals("1", receive.str("ReceiverId"));
        assertEquals("1001", receive.str("SenderId"));
        assertTrue(AppRun.screen(ask).contains("AskPharmacist"));

        // send waits until the app has stored the new message, so the assertions below see the
        // finished round trip.
        send(ask, "1", "Can I take it with milk?");
        BackendServer.Call sent = customer("SendChat").get(0);
        // The body goes to the server Base64-encoded, while the right-hand bubble shows the
        // decoded text.
        assertEquals(encoded("Can I take it with milk?"), sent.str("MessageBody"));
        assertEquals("1", sent.str("ReceiverId"));
        assertEquals("Can I take it with milk?", text(row(ask, "Can I take it with milk?"), R.id.chat_bubble_right));
        List<ChatMessageEntity> stored = helper.getAdminChatActivityMessages(app, "1");
        // The stored list is oldest first: the pharmacist's message under its server id, then the
        // customer's.
        assertEquals(advice, stored.get(0).MessageId);
        // Row 1 of chatmessages is the customer's message, because row 0 is the pharmacist's post.
        assertEquals(server.store.rows("chatmessages", o -> true).get(1).get("Id").getAsString(), stored.get(1).MessageId);

        // A long press on the pharmacist's message, then Reply: the quote shows above the box and goes with the answer.
        actionOn(ask, "Take one tablet after meals.", R.id.action_reply);
        // Choosing Reply shows the quote bar above the box.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.replayviewlayout).getVisibility());
        assertEquals("Take one tablet after meals.", ((TextView) ask.findViewById(R.id.reply_send_user_message_text)).getText().toString());
        send(ask, "1", "And before bed?");
        BackendServer.Call reply = customer("SendChat").get(1);
        // A reply carries its parent's id, and under Option1Name "ParentData" a JSON copy of the
        // parent whose body stays encoded.
        assertEquals(advice, reply.str("ParentMessageId"));
        assertEquals("ParentData", reply.str("Option1Name"));
        assertEquals(encoded("Take one tablet after meals."), JsonParser.parseString(reply.str("Option2Value")).getAsJsonObject().get("MessageBody").getAsString());
        // Sending hides the quote bar again, so the next message is not a reply.
        assertEquals(View.GONE, ask.findViewById(R.id.replayviewlayout).getVisibility());
        View answer = row(ask, "And before bed?");
        // The answer's row shows the quoted parent decoded.
        assertEquals("Take one tablet after meals.", text(answer, R.id.replymessage));
        // The server stored the link to the parent on the encoded answer.
        assertEquals(advice, server.store.find("chatmessages", "MessageBody", encoded("And before bed?")).get("ParentMessageId").getAsString());

        // Copy puts the message as the user reads it on the clipboard.
        actionOn(ask, "Take one tablet after meals.", R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the decoded text, not the Base64 form the message travels in.
        assertEquals("Take one tablet after meals.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eachChatKeepsItsOwnCursorAndPullToRefreshAsksOnlyForWhatIsNew() throws Exception {
        pharmacistWrites("", "Welcome to RalriMex.");
        Activity ask = AppRun.launch(new Intent(app, AskPharmacistChatActivity.class), 300);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(ask).contains("Welcome to RalriMex."), 8000));
        // Each chat keeps its cursor in the preferences under "Chat_" plus its id, here Chat_1.
        String first = pref("Chat_1");
        // The first ReceiveChat asks from TimeStamp "0", the start of the chat.
        assertEquals("0", customer("ReceiveChat").get(0).str("TimeStamp"));
        assertTrue(Long.parseLong(first) > 0);

        pharmacistWrites("", "Our pharmacist is online until 9 PM.");
        // Triggers the screen's refresh listener as a downward pull would.
        pullToRefresh(ask);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(ask).contains("Our pharmacist is online until 9 PM."), 8000));
        // The refresh sends the cursor stored by the first fetch, so only the new message is
        // returned.
        assertEquals(first, customer("ReceiveChat").get(1).str("TimeStamp"));
        // Two stored messages: the refresh added the new one without storing the first again.
        assertEquals(2, helper.getAdminChatActivityMessages(app, "1").size());
        // The stored cursor has moved on after the refresh.
        assertFalse(first.equals(pref("Chat_1")));

        // An order's chat starts from the beginning with its own cursor and shows only its own messages.
        order("5002", 30);
        pharmacistWrites("5002", "Your order is being packed.");
        Activity details = openOrderChat("5002");
        assertTrue(AppRun.runUntil(() -> AppRun.screen(details).contains("Your order is being packed."), 8000));
        // The third ReceiveChat overall is the order chat's first, which starts from "0" because
        // Chat_5002 held nothing yet.
        BackendServer.Call orderReceive = customer("ReceiveChat").get(2);
        assertEquals("0", orderReceive.str("TimeStamp"));
        assertEquals("5002", orderReceive.str("ActivityId"));
        assertEquals("1", orderReceive.str("ReceiverId"));
        // The general chat's welcome does not leak into the order's chat.
        assertFalse(AppRun.screen(details).contains("Welcome to RalriMex."));
        assertNotNull(pref("Chat_5002"));
    }

    @Test
    public void orderChatSendsToTheOrdersPharmacyWithAPhotoADocumentAndAudio() throws Exception {
        order("5002", 30);
        Activity details = openOrderChat("5002");
        // The order's chat is a ChatFragment1 inside the details screen's pager.
        ChatFragment1 chat = chatTab(details);

        send(details, "5002", "Is the syrup sugar-free?");
        BackendServer.Call sent = customer("SendChat").get(0);
        assertEquals("5002", sent.str("ActivityId"));
        // ReceiverId "1" is the StoreId that order() gives every order, so the message goes to the
        // order's pharmacy.
        assertEquals("1", sent.str("ReceiverId"));

        // A photo taken with the camera from the attachment sheet.
        chat.getView().findViewById(R.id.attachmentButton).performClick();
        chat.getView().findViewById(R.id.bottom_sheet_camera).performClick();
        // -1 accepts any request code; the capture intent is started directly, not inside a
        // chooser.
        Intent capture = lastStartedFor(details, -1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app saved the capture target URI in its preferences before starting the camera. The
        // test writes a JPEG to that path, as a camera app would, and then returns an empty result
        // intent. The app must therefore read the photo from its own saved URI.
        File shot = new File(Uri.parse(pref("currentImageUri")).getPath());
        writePhoto(shot);
        Shadows.shadowOf(details).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Two messages: the text sent earlier and the photo.
        assertTrue(AppRun.runUntil(() -> helper.getAdminChatActivityMessages(app, "5002").size() == 2, 10000));

        // A document from storage.
        chat.getView().findViewById(R.id.attachmentButton).performClick();
        chat.getView().findViewById(R.id.bottom_sheet_document).performClick();
        Intent documents = lastStartedFor(details, -1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        File report = file("lab-report.pdf", "%PDF-1.4 lab report".getBytes(StandardCharsets.UTF_8));
        // The document picker's result carries a MediaFiles URI for the PDF.
        Shadows.shadowOf(details).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(MediaFiles.add(report)));
        assertTrue(AppRun.runUntil(() -> helper.getAdminChatActivityMessages(app, "5002").size() == 3, 10000));

        // An audio file from storage.
        chat.getView().findViewById(R.id.attachmentButton).performClick();
        chat.getView().findViewById(R.id.bottom_sheet_audio).performClick();
        Intent audio = lastStartedFor(details, -1);
        assertEquals("audio/*", ((Intent) audio.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A few bytes under an .mp3 name; the file's content matters only for the byte comparison
        // below.
        File note = file("voice-note.mp3", new byte[]{'I', 'D', '3', 4, 0, 0});
        Shadows.shadowOf(details).receiveResult(audio, Activity.RESULT_OK, new Intent().setData(MediaFiles.add(note)));
        // Waits for the fourth stored message, and also for its MediaUploadStatus to reach 3, the
        // value the PDF's row is checked for too.
        assertTrue(AppRun.runUntil(() -> helper.getAdminChatActivityMessages(app, "5002").size() == 4
                && helper.getAdminChatActivityMessages(app, "5002").get(3).MediaUploadStatus == 3, 10000));

        // One ChatPicture upload per attachment, in the order they were picked.
        List<BackendServer.Call> uploads = customer("ChatPicture");
        assertEquals(3, uploads.size());
        // The photo is declared as "image/jpg", the type the app sends for camera shots.
        assertEquals("image/jpg", uploads.get(0).str("MimeType"));
        assertEquals("application/pdf", uploads.get(1).str("MimeType"));
        assertEquals("audio/mpeg", uploads.get(2).str("MimeType"));
        List<JsonObject> media = server.store.rows("media", o -> true);
        assertTrue(Arrays.equals(Files.readAllBytes(report.toPath()), Base64.getDecoder().decode(media.get(1).get("Data").getAsString())));
        assertTrue(Arrays.equals(Files.readAllBytes(note.toPath()), Base64.getDecoder().decode(media.get(2).get("Data").getAsString())));
        // SendChat 0 is the text message, so SendChat i belongs to media row i - 1; for example, i
        // = 1 pairs the photo's SendChat with media row 0.
        for (int i = 1; i <= 3; i++) {
            BackendServer.Call picture = customer("SendChat").get(i);
            assertEquals("Picture", picture.str("MessageType"));
            assertEquals("5002", picture.str("ActivityId"));
            assertEquals(media.get(i - 1).get("Id").getAsString(), picture.str("MediaId"));
            assertEquals(media.get(i - 1).get("URL").getAsString(), picture.str("ImagePath"));
        }
        List<ChatMessageEntity> stored = helper.getAdminChatActivityMessages(app, "5002");
        assertEquals(4, stored.size());
        assertEquals(3, stored.get(2).MediaUploadStatus);
        // A document's stored body keeps its file name, hence the .pdf ending.
        assertTrue(stored.get(2).MessageBody.endsWith(".pdf"));
        // After the upload, the stored ImagePath is the server's URL for the file.
        assertEquals(media.get(1).get("URL").getAsString(), stored.get(2).ImagePath);
        assertEquals(media.get(2).get("URL").getAsString(), stored.get(3).ImagePath);
    }

    @Test
    public void aPictureThatCouldNotBeUploadedIsMarkedAndSentAgainByATap() throws Exception {
        Activity ask = AppRun.launch(new Intent(app, AskPharmacistChatActivity.class), 1000);
        // On this screen the chat fragment sits in the ask_pharmacist_container.
        ChatFragment1 chat = (ChatFragment1) ((FragmentActivity) ask).getSupportFragmentManager().findFragmentById(R.id.ask_pharmacist_container);
        // The server cannot be reached while the picture is sent.
        int port = new URL(server.apiBase()).getPort();
        // The server is stopped while the device still reports a network, so the upload is
        // attempted and fails.
        server.stop();

        chat.getView().findViewById(R.id.attachmentButton).performClick();
        chat.getView().findViewById(R.id.bottom_sheet_gallery).performClick();
        // The gallery result is matched by MedicineMainActivity's SELECT_FILE_GALLERY request
        // code.
        Intent gallery = lastStartedFor(ask, MedicineMainActivity.SELECT_FILE_GALLERY);
        File box = photo("box.jpg");
        // The picture's bytes are read before the failed send, for the comparison afterwards.
        byte[] picked = Files.readAllBytes(box.toPath());
        Shadows.shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaFiles.add(box)));
        // The failure shows as a toast; the wait allows up to 20 seconds for the failed connection
        // attempts.
        assertTrue(AppRun.runUntil(() -> "Uploading Failed".equals(ShadowToast.getTextOfLatestToast()), 20000));
        AppRun.run(300);
        // The user's own picture is left as it was.
        assertTrue(Arrays.equals(picked, Files.readAllBytes(box.toPath())));
        // The failed picture is marked with the upload-failed icon.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.uploadFailRightImage).getVisibility());
        // Nothing is stored while the picture remains unsent.
        assertTrue(helper.getAdminChatActivityMessages(app, "1").isEmpty());

        // Back online, a tap on the failed picture sends it again.
        server = BackendServer.start(port, null);
        // A tap on the failed picture sends it again.
        ask.findViewById(R.id.ImageRightimagechatLayout).performClick();
        assertTrue(AppRun.runUntil(() -> helper.getAdminChatActivityMessages(app, "1").size() == 1, 10000));
        AppRun.run(300);
        // One upload on the new server: the tap retried exactly once.
        assertEquals(1, customer("ChatPicture").size());
        assertEquals("1", customer("SendChat").get(0).str("ReceiverId"));
        assertEquals(server.store.rows("media", o -> true).get(0).get("URL").getAsString(), customer("SendChat").get(0).str("ImagePath"));
        // The stored message reaches MediaUploadStatus 3, as the successful uploads in the
        // order-chat test do.
        assertEquals(3, helper.getAdminChatActivityMessages(app, "1").get(0).MediaUploadStatus);
        // The failure icon is hidden after the retry succeeds.
        assertEquals(View.GONE, ask.findViewById(R.id.uploadFailRightImage).getVisibility());
    }

    @Test
    public void offlineAPictureIsKeptAsNotSent() throws Exception {
        Activity ask = AppRun.launch(new Intent(app, AskPharmacistChatActivity.class), 1000);
        ChatFragment1 chat = (ChatFragment1) ((FragmentActivity) ask).getSupportFragmentManager().findFragmentById(R.id.ask_pharmacist_container);
        // With no active network info, the app sees the device as offline.
        online(false);

        chat.getView().findViewById(R.id.attachmentButton).performClick();
        // The attachment button has opened the sheet, so the gallery option is on screen.
        assertTrue(chat.getView().findViewById(R.id.bottom_sheet_gallery).isShown());
        chat.getView().findViewById(R.id.bottom_sheet_gallery).performClick();
        Intent gallery = lastStartedFor(ask, MedicineMainActivity.SELECT_FILE_GALLERY);
        Shadows.shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaFiles.add(photo("box.jpg"))));
        // Gives the app a second to act on the picked file before its state is checked.
        AppRun.run(1000);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.uploadFailRightImage).getVisibility());
        // Offline, the app makes no upload attempt at all and marks the picture as failed straight
        // away.
        assertTrue(customer("ChatPicture").isEmpty());
    }

    @Test
    public void escalationAndStatusQuestionsGoToTheAskPharmacistChat() throws Exception {
        // "Escalate" on a cancelled order's details opens the chat with the reasons in the box, ready to send.
        Activity ask = AppRun.launch(new Intent(app, AskPharmacistChatActivity.class).putExtra("TabPosition", 1)
                .putExtra("Escalate", "Escalate").putExtra("EscalateString", "Hi there, my order 5002 has been cancelled"), 500);
        // The screen puts the escalation text in the box, followed by a blank line and a fixed
        // request.
        assertEquals("Hi there, my order 5002 has been cancelled\n\nCan you please look into this?",
                ((EditText) ask.findViewById(R.id.chatbox)).getText().toString());
        // The send button is shown because the box already holds text.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.SendButton).getVisibility());

        // "Check status" on an order's details asks the pharmacist, then opens the chat showing the question.
        order("5002", 30);
        Activity details = AppRun.launch(new Intent(app, OrderDetailsConsumer.class).putExtra("OrderGuid", "5002")
                .putExtra("previousScreen", "MyOrders"), 1000);
        // Check status sends the question itself before the chat opens.
        details.findViewById(R.id.checkStatus_lauout).performClick();
        assertTrue(AppRun.runUntil(() -> customer("SendChat").size() == 1, 8000));
        assertEquals("Please tell me the status of my order 5002", customer("SendChat").get(0).str("MessageBody"));
        assertEquals("1", customer("SendChat").get(0).str("ReceiverId"));
        // A one-element array lets the lambda below keep the intent it finds.
        Intent[] next = new Intent[1];
        assertTrue("the chat did not open", AppRun.runUntil(() -> {
            // Drains the started-activity queue until the chat's intent turns up; other started
            // screens are skipped, and the loop stops once one is found, so a later intent cannot
            // overwrite it.
            for (Intent i = AppRun.nextStarted(); i != null && next[0] == null; i = AppRun.nextStarted()) {
                next[0] = AskPharmacistChatActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return next[0] != null;
        }, 8000));
        // Robolectric records started activities without creating them, so the chat is launched
        // here from the recorded intent.
        Activity chat = AppRun.launch(next[0], 500);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(chat).contains("Please tell me the status of my order 5002"), 8000));
        assertEquals("Please tell me the status of my order 5002", text(row(chat, "Please tell me the status of my order 5002"), R.id.chat_bubble_right));
        // One row: the question shows once, not duplicated by the send and the fetch.
        assertEquals(1, rows(chat.findViewById(R.id.recyclerview)));
    }

    @Test
    public void aClosedOrdersChatIsReadOnlyAndAClosedPharmacySaysItIsOffline() throws Exception {
        // Status 70 makes the order "Complete" in order().
        order("5003", 70);
        Activity complete = openOrderChat("5003");
        EditText box = chatTab(complete).getView().findViewById(R.id.chatbox);
        assertFalse(box.isEnabled());
        // A closed order's box is disabled and its hint says the chat has ended.
        assertEquals(complete.getString(R.string.chat_ended), box.getHint().toString());

        // The pharmacy keeps hours that have ended today: opening its chat says it is offline.
        OrderEntity late = order("5004", 30);
        // Hours that end just after midnight are already over at any later time of the day.
        late.PharmacyTime = "12:00 AM^12:01 AM";
        // Saved again because order() stored the order before PharmacyTime was set.
        helper.saveOrderActivityToDb(app, late);
        openOrderChat("5004");
        // The offline notice is the latest dialog, a platform AlertDialog whose message view holds
        // the text.
        android.app.AlertDialog offline = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertEquals(app.getString(R.string.pharmacy_offline_chat),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
    }

    // ---------------------------------------------------------------- the pharmacist's side and the device

    /** What the pharmacist's side posts to the chat endpoint: a text to the customer, encoded as chat text is. */
    private String pharmacistWrites(String orderId, String text) throws Exception {
        // The pharmacist's message goes to the "chat" endpoint with UserType "Pharmacy", so
        // customer() never counts it.
        JsonObject m = new JsonObject();
        m.addProperty("APIFor", "SendChat");
        m.addProperty("SenderId", "501");
        m.addProperty("SenderName", "Apotek Sehat");
        m.addProperty("ReceiverId", "1001");
        m.addProperty("ActivityId", orderId);
        m.addProperty("UserType", "Pharmacy");
        m.addProperty("MessageType", "Message");
        // The body is Base64-encoded, as the app encodes its own chat text.
        m.addProperty("MessageBody", encoded(text));
        // Returns the server's id for the new message, for checks on stored ids and reply parents.
        return post("chat", m).get("Id").getAsString();
    }

    /** The pharmacist's answer in the customer's general chat. */
    private void pharmacistAnswers(String text) throws Exception {
        // Unlike pharmacistWrites, this posts plain text to Customer/SendChat, the general chat's
        // endpoint; these posts appear in that endpoint's call log too.
        JsonObject m = new JsonObject();
        m.addProperty("CustomerId", "1001");
        m.addProperty("SenderId", "501");
        m.addProperty("UserType", "AskPharma");
        m.addProperty("MessageType", "Text");
        m.addProperty("MessageBody", text);
        m.addProperty("isFrom", false);
        post("Customer/SendChat", m);
    }

    /**
     * A raw HTTP POST to the test server: setDoOutput makes the request a POST with a body.
     * Reading the input stream sends the request and waits for the reply, and an error status
     * makes it throw. The reply must be a JSON object.
     */
    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String encoded(String text) {
        // UTF-8 bytes, Base64 with padding: for example, "Hi" becomes "SGk=".
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The customer's requests to the chat endpoint with this APIFor. */
    private List<BackendServer.Call> customer(String apiFor) {
        // Scans every call to the "chat" endpoint in the order the server logged them, so index 0
        // is the earliest.
        List<BackendServer.Call> out = new ArrayList<>();
        for (BackendServer.Call c : server.calls("chat")) {
            if (apiFor.equals(c.str("APIFor")) && "Customer".equals(c.str("UserType"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** An order of the customer as the app stores it after its sync, and as the pharmacy keeps it. */
    private OrderEntity order(String id, int statusId) {
        // Builds the app's copy of the order and a matching server row, both with StoreId "1" and
        // the same status.
        OrderEntity o = new OrderEntity();
        o.OrderId = id;
        // ActivityGuid is set to the order id too, so a lookup by either finds the order.
        o.ActivityGuid = id;
        o.StoreId = "1";
        o.VendorName = "Apotek Sehat";
        o.OrderStatusId = statusId;
        // 70 is the only status named "Complete"; every other id is named "Confirmed".
        o.OrderStatus = statusId == 70 ? "Complete" : "Confirmed";
        o.CreatedOnUtc = "2024-03-05T08:00:00";
        o.OrderTotal = "25000";
        // Stored in the app's database as the order sync would leave it.
        helper.saveOrderActivityToDb(app, o);
        JsonObject row = new JsonObject();
        row.addProperty("OrderId", id);
        row.addProperty("CustomerId", "1001");
        row.addProperty("StoreId", "1");
        row.addProperty("OrderStatusId", statusId);
        row.addProperty("OrderStatus", o.OrderStatus);
        // The server's row lets its endpoints find the order for customer 1001.
        server.store.add("orders", row);
        return o;
    }

    /** The order's details as My orders opens them, then a tap on the CHAT tab. */
    private Activity openOrderChat(String orderId) throws Exception {
        Activity details = AppRun.launch(new Intent(app, OrderDetailsConsumer.class).putExtra("OrderGuid", orderId)
                .putExtra("previousScreen", "MyOrders"), 1000);
        ((com.google.android.material.tabs.TabLayout) details.findViewById(R.id.tabs)).getTabAt(1).select();
        AppRun.run(500);
        // Checks that the pager really moved to the chat page.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.viewpager)).getCurrentItem());
        return details;
    }

    private static ChatFragment1 chatTab(Activity details) {
        // Returns the first ChatFragment1 the activity's fragment manager holds, and fails the
        // test if there is none.
        for (Fragment f : ((FragmentActivity) details).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment1) {
                return (ChatFragment1) f;
            }
        }
        throw new AssertionError("no chat tab");
    }

    /** Types the text into the chat box and taps send; waits until the app has stored what the server accepted. */
    private void send(Activity a, String chat, String text) {
        // Counts the chat's stored messages before sending, so the wait below is for exactly one
        // more.
        int before = helper.getAdminChatActivityMessages(app, chat).size();
        ((EditText) a.findViewById(R.id.chatbox)).setText(text);
        // The send button is SendButton on these screens, not the general chat's sendPluslayout.
        a.findViewById(R.id.SendButton).performClick();
        assertTrue(AppRun.runUntil(() -> helper.getAdminChatActivityMessages(app, chat).size() == before + 1, 8000));
        // Lets the list redraw after the store so rows can be found.
        AppRun.run(300);
    }

    /** The list row whose bubble shows the text. */
    private static View row(Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // getChildCount covers only the rows laid out on screen; the tall screen qualifier on the
        // class keeps the short chats fully laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches on either bubble: left for the pharmacist, right for the customer.
            if (text.equals(text(row, R.id.chat_bubble_left)) || text.equals(text(row, R.id.chat_bubble_right))) {
                return row;
            }
        }
        // The failure message includes the screen's text, to show what was on screen instead.
        throw new AssertionError("no row shows " + text + ":\n" + AppRun.screen(a));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Counts the adapter's items, not the laid-out rows, and gives 0 before an adapter is set.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A long press on the message's row, then the action-bar item. */
    private static void actionOn(Activity a, String text, int item) {
        // Long-presses the left bubble's layout, so only the pharmacist's messages can be
        // targeted.
        row(a, text).findViewById(R.id.leftchatLayout).performLongClick();
        ChatFragment1 chat = (ChatFragment1) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.ask_pharmacist_container);
        // The action mode is held in a private field, so it is read by reflection.
        ActionMode mode = ReflectionHelpers.getField(chat, "actionMode");
        // The item must be visible in this mode before it is invoked.
        assertTrue(mode.getMenu().findItem(item).isVisible());
        // Runs the item's action as a tap on the action bar would.
        mode.getMenu().performIdentifierAction(item, 0);
        AppRun.run(300);
    }

    /**
     * The list pulled down from the top: what the pull-to-refresh layout reports to its listener once the user's
     * gesture has passed its trigger distance (the gesture and its spinner animation are the library's own).
     */
    private static void pullToRefresh(Activity a) {
        View layout = a.findViewById(R.id.swipyrefreshlayout);
        // The layout's listener is private, so it is read by reflection.
        com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(layout, "mListener");
        // TOP is the direction a pull from the top of the list reports.
        listener.onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP);
        AppRun.run(300);
    }

    /** The last activity the screen started for a result (with this request code, or any when -1). */
    private static Intent lastStartedFor(Activity a, int requestCode) {
        // Consumes every recorded start-for-result and keeps the last match, so earlier starts in
        // the same test are not returned.
        ShadowActivity.IntentForResult last = null;
        ShadowActivity.IntentForResult next;
        while ((next = Shadows.shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (requestCode == -1 || next.requestCode == requestCode) {
                last = next;
            }
        }
        assertNotNull("nothing was started for a result", last);
        return last.intent;
    }

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected gives an active Wi-Fi network; disconnected clears the active network, which
        // the app reads as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A push message as GCM delivers it: a c2dm RECEIVE broadcast to the receiver the manifest declares. */
    private void push(Bundle message) {
        // The category and package restrict the broadcast to this app's receiver.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtras(message);
        app.sendBroadcast(gcm);
        AppRun.run(100);
        // The receiver is expected to hand the message to a service, which Robolectric records
        // without running.
        Intent started = Shadows.shadowOf(AppRun.app()).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        // The test builds and starts the service with the recorded intent.
        RalriMexNotificationService service = Robolectric.buildIntentService(RalriMexNotificationService.class, started)
                .create().startCommand(0, 1).get();
        // stopSelf marks the end of the service's work, so the message is handled once this holds.
        assertTrue("the message was not handled", AppRun.runUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), 20000));
    }

    /** A file in the device's Download folder. */
    private static File file(String name, byte[] bytes) throws Exception {
        // Downloads lies inside external storage, as arranged in setUp, and is created if missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File f = new File(dir, name);
        // Files.write replaces any earlier file of the same name.
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static File photo(String name) throws Exception {
        // The file is created empty first, then filled with the JPEG.
        File f = file(name, new byte[0]);
        writePhoto(f);
        return f;
    }

    private static void writePhoto(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 640 by 480 bitmap, compressed as JPEG at quality 90, gives a real decodable
            // photo.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A value of the app's preferences file (named null), where the chat screens keep their cursors. */
    private String pref(String key) {
        // null when the key is missing, so assertNotNull can show that a chat stored no cursor.
        return AppRun.prefs().getString(key, null);
    }

    /**
     * The device's media store as pickers hand files out: content://media/picked/N, whose row gives the file's path
     * (_data), name and type, and whose content is the file.
     */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static, so files added by a test are visible to the provider instance Robolectric
         * created; the index in the list is the number in the URI.
         */
        private static final List<File> FILES = new ArrayList<>();

        static Uri add(File f) {
            FILES.add(f);
            return Uri.parse("content://media/picked/" + (FILES.size() - 1));
        }

        private static File of(Uri uri) {
            // Reads the number from the URI's last segment; a number with no file behind it
            // throws.
            return FILES.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            // The list outlives the provider, so each new provider clears the files left by an
            // earlier test.
            FILES.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File f = of(uri);
            // The cursor has just the path and name columns, whatever projection is asked for; the
            // type is given by getType.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            c.addRow(new Object[]{f.getAbsolutePath(), f.getName()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the real file read-only, so readers get its exact bytes.
            return ParcelFileDescriptor.open(of(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The type is guessed from the file's extension and can be null when the extension is
            // unknown.
            return java.net.URLConnection.guessContentTypeFromName(of(uri).getName());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is ever stored through this provider: insert returns null, and delete and
            // update report 0 rows.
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
}
