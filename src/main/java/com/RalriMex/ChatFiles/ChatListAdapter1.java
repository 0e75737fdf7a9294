package com.RalriMex.ChatFiles;

import Utils.BookMEDSDBHelper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Keeps the list it is given rather than a copy, so refresh and refreshAll change the caller's
 * list in place, and getItemCount follows that same list's size.
 */
public class ChatListAdapter1 extends RecyclerView.Adapter<ChatListAdapter1.CustomViewHolder> {

    public ClipboardManager myClipboard;
    ClipData myClip;
    Context context;
    /**
     * Static, so one value is shared by every instance of this adapter; toggleSelection stores the
     * last toggled position here and resetCurrentIndex puts back -1, the no-selection value.
     */
    private static int currentSelectedIndex = -1;
    CryptLib _crypt;
    String key = "";
    private String messageBody;
    private String messageFrom;
    private String messageTime;
    /**
     * Maps adapter positions to true for selected rows. Deselected positions are deleted rather
     * than stored as false, so size() always equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    private String data = "";
    /**
     * Gets one entry per bind that has a MessageTimeInLong, so binding the same row again appends
     * its time again; nothing in this class removes entries.
     */
    List<Long> messageTimes = null;
    /**
     * Serves as the source of helper calls during binding: getTokenFromDb, fromDotNetTicks,
     * getLocalTimeToShow, getCurrentTime, getNickName, getDecryptedText and isInternetConnected
     * are all called on it.
     */
    MedicineMainActivity mainActivity = null;
    /**
     * Cast to ChatFragment1 when a row needs uploadFilesMethod or scroll; each cast sits inside a
     * try whose catch swallows the ClassCastException a fragment of another type would cause.
     */
    Fragment fragment;
    private ChatListAdapterListener listener;
    String previousScreen;
    Gson gson;
    ProgressDialog pdialogue;
    private String messageURL;
    /**
     * Read once in the constructor; its getUserid is compared case-insensitively with each row's
     * SenderId to decide whether a row is drawn on the right or the left.
     */
    UserKeyDetails userKeyDetails;
    private String senderId;
    /**
     * Holds the most recently created MediaPlayer from any audio bind. Right-side audio rows keep
     * their player only here, and both sides' seek bar listeners and download callbacks use this
     * field, so they act on whichever player the latest audio bind created.
     */
    MediaPlayer player;
    /**
     * Set to the raw MessageBody of the most recently bound Picture row and written into that
     * row's file-name text view.
     */
    private String receivedFileName;
    String fileToDownload;
    /********* used for audio play**************/
    private MusicUtilities utils;
    private final int stateMP_Error = 0;
    private final int stateMP_NotStarter = 1;
    private final int stateMP_Playing = 2;
    private final int stateMP_Pausing = 3;
    private int stateMediaPlayer;
    private String messageType;
    String localFilePath = null;
    String timeLong = null;
    private String mainMessage;
    String activityName, activityGuid;
    /**
     * The same list object the caller passed in; rows are read from it by position in
     * onBindViewHolder.
     */
    List<ChatMessageEntity> chatMessageEntityList;

    /**
     * Callbacks into the host for taps and long presses. This adapter calls onMessageRowClicked
     * and onRowLongClicked, passing the position captured when the row was bound.
     */
    public interface ChatListAdapterListener {

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);

        void onIconClicked(int position);

        void onIconImportantClicked(int position);
    }



    /**
     * Stores the caller's list by reference and reads the user details once, so the left/right
     * split keeps using the user id read here for the whole life of the adapter.
     */
    public ChatListAdapter1(Context mContext, Fragment chatFragment, List<ChatMessageEntity> chatMessagesDBList, String activityName, String previousScreen, String activityGuid, ChatListAdapterListener listener) {
        this.context = mContext;
        this.chatMessageEntityList = chatMessagesDBList;
        messageTimes = new ArrayList<Long>();
        mainActivity = new MedicineMainActivity();
        this.fragment = chatFragment;
        this.activityName = activityName;
        this.previousScreen = previousScreen;
        this.gson = new Gson();
        this.activityGuid = activityGuid;
        selectedItems = new SparseBooleanArray();
        this.listener = listener;
        utils = new MusicUtilities();
        userKeyDetails = mainActivity.getTokenFromDb(mContext);
    }

    @Override
    public ChatListAdapter1.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Fetched again on every holder creation into the same adapter field.
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Inflated with attachToRoot false because RecyclerView attaches item views itself; this
        // one layout contains every bubble variant, and binding decides which of them is visible.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_item_adapter1, parent, false);

        return new CustomViewHolder(itemView);
    }


    /**
     * Branches are tried in order: a system message by SenderName, then by MessageType; then
     * MessageType "Picture", drawn on the left when SenderId is non-null and differs from the user
     * id and on the right otherwise, including a null SenderId; then a text row on the right when
     * SenderId is non-null and equals the user id; every other row is a received text row on the
     * left, again including a null SenderId.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // Holders are recycled, so every variant layout is hidden first and each branch below
        // makes visible only what its row needs; without this, a reused holder would show the
        // previous row's bubble as well.
        holder.chatImageLeftLayout.setVisibility(View.GONE);
        holder.chatImageRightLayout.setVisibility(View.GONE);
        holder.chatContentLeftLayout.setVisibility(View.GONE);
        holder.chatContentRightLayout.setVisibility(View.GONE);
        holder.centerChatLayout.setVisibility(View.GONE);
        holder.leftChatReplyLayout.setVisibility(View.GONE);
        holder.rightChatReplyLayout.setVisibility(View.GONE);
        holder.replyrighttextviewlayout.setVisibility(View.GONE);
        holder.replyrightimageviewlayout.setVisibility(View.GONE);
        holder.replyleftimageviewlayout.setVisibility(View.GONE);
        holder.replylefttextviewlayout.setVisibility(View.GONE);
        holder.ImageLeftchatContentDocumentLeft.setVisibility(View.GONE);
        holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
        holder.ImageRightchatContentDocumentRight.setVisibility(View.GONE);
        holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
        holder.mapRightLayout.setVisibility(View.GONE);
        holder.mapLeftLayout.setVisibility(View.GONE);
        holder.ImageLeftaudioLayout.setVisibility(View.GONE);
        holder.ImageRightaudioLayout.setVisibility(View.GONE);
        holder.contactRightLayout.setVisibility(View.GONE);
        holder.contactLeftLayout.setVisibility(View.GONE);

        // MessageTimeInLong must be a decimal long string: a non-numeric value throws
        // NumberFormatException out of the bind. The parsed tick count is also recorded in
        // messageTimes and, on right attachment rows, written into ImageRightMessageTimeLong.
        final ChatMessageEntity chatMessageEntity = chatMessageEntityList.get(position);
        messageBody = null;
        messageBody = chatMessageEntity.MessageBody;
        Long messageTimeLong = null;
        if (chatMessageEntity.MessageTimeInLong != null) {
            messageTimeLong = Long.parseLong(chatMessageEntity.MessageTimeInLong);
            messageTime = mainActivity.fromDotNetTicks(messageTimeLong);
            messageTimes.add(messageTimeLong);
        }

        // Both paths below overwrite the value formatted from ticks, so the time shown always
        // comes from TimeStamp or, when TimeStamp is null, from the current time.
        if (chatMessageEntity.TimeStamp != null) {
            messageTime = mainActivity.getLocalTimeToShow(chatMessageEntity.TimeStamp);
        } else {
            String getCurrentTime = mainActivity.getCurrentTime(context);
            messageTime = mainActivity.getLocalTimeToShow(getCurrentTime);
        }

        messageFrom = chatMessageEntity.SenderName;
        senderId = chatMessageEntity.SenderId;
        messageType = chatMessageEntity.MessageType;
        // Captured as a final local, so the click listeners below use this row's ImagePath even
        // after later binds have changed the shared fields.
        final String ImagePath = chatMessageEntity.ImagePath;

        // Null or empty sender names fall back to a fixed label; getNickName only replaces it with
        // a non-null value, so messageFrom is never null for the rest of the bind.
        if (StringUtils.isEmpty(messageFrom)) {
            messageFrom = "AskPharmacist";
        }

        // System rows match either spelling, case-insensitively, by sender name or by type; their
        // body goes into the centered bubble as is, without the getDecryptedText step that text
        // rows get.
        if (messageFrom != null && (messageFrom.equalsIgnoreCase("system_message") || messageFrom.equalsIgnoreCase("SystemMessage"))) {

            holder.centerChatLayout.setVisibility(View.VISIBLE);
            holder.systemMessageBubble.setText(messageBody);

        } else if (messageType != null && (messageType.equalsIgnoreCase("system_message") || messageType.equalsIgnoreCase("SystemMessage"))) {

            holder.centerChatLayout.setVisibility(View.VISIBLE);
            holder.systemMessageBubble.setText(messageBody);

        } else if (messageType != null && messageType.equalsIgnoreCase("Picture")) {

            receivedFileName = messageBody;

            // The user id from userKeyDetails is compared without regard to case, so ids differing
            // only in letter case count as the same sender.
            if (senderId != null && !senderId.equalsIgnoreCase(userKeyDetails.getUserid())) {

                holder.chatImageLeftLayout.setVisibility(View.VISIBLE);

                // The activated state mirrors selectedItems, so a row redrawn after
                // notifyItemChanged shows or drops its highlight.
                holder.itemView.setActivated(selectedItems.get(position, false));
                holder.chatImageLeftLayout.setVisibility(View.VISIBLE);

                // TextView applies its input filters in setText as well. Received text rows clear
                // this filter before setting chatOwnerNameLeft, so their names are not cut.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(10);
                holder.chatOwnerNameLeft.setFilters(FilterArray);

                holder.chatImageLeftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While this row is activated or any row is selected, the tap opens
                        // nothing; in every case it is then forwarded to onMessageRowClicked.
                        if (!holder.itemView.isActivated() && getSelectedItemCount() == 0) {
                            try {
                                String url = chatMessageEntity.ImagePath;
                                // The name is everything after the last '/': "dir/sub/photo.jpeg"
                                // gives "photo.jpeg", and a string with no '/' is kept whole
                                // because lastIndexOf returns -1 and substring then starts at 0. A
                                // null ImagePath throws here and the outer catch ends the tap
                                // handling before the listener call below it in the try.
                                String fileName = url.substring(url.lastIndexOf('/') + 1);
                                String path = chatMessageEntity.ImagePath;

                                Log.i("message body is","media path"+chatMessageEntity.ImagePath);
                                // An ImagePath with an image suffix is tried as a local file
                                // first; when no file is there, the same string goes to
                                // showImageFromUrl, whose dialog loads it with Glide.
                                if (path != null && path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith("jpeg")) {
                                    File f = new File(path);

                                    if (f.exists()) {
                                        showDownloadedImageFile(f);
                                    } else {
                                        String mediaUrl = chatMessageEntity.ImagePath;
                                        fileName = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);
                                        showImageFromUrl(mediaUrl);
                                    }

                                } else if (fileName.endsWith("jpeg")) {
                                    // A received image not found at its stored path is looked up
                                    // in "RalriMex/RalriMex Images/<fileName>" on external
                                    // storage; when absent there, the URL is shown in the image
                                    // dialog.
                                    String path1 = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Images" + "/" + fileName;
                                    File f = new File(path1);
                                    if (f.exists()) {
                                        showDownloadedImageFile(f);
                                    } else {
                                        showImageFromUrl(url);
                                    }
                                } else if (fileName.endsWith("pdf") || fileName.endsWith("doc") ||
                                        fileName.endsWith("docx") || fileName.endsWith("ppt") ||
                                        fileName.endsWith("pptx") || fileName.endsWith("xls") ||
                                        fileName.endsWith("xlsx") || fileName.endsWith("txt")) {

                                    String mediaUrl = chatMessageEntity.ImagePath;
                                    if (mediaUrl != null) {
                                        final String fileName1 = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);

                                        Log.i("tag", "calling file" + fileName1);
                                        // Documents are cached under "RalriMex/RalriMex
                                        // Documents/<fileName1>" on external storage. A present
                                        // file opens at once; otherwise DownloadFile runs, and its
                                        // callback checks the same path again. The document opens
                                        // only if the file now exists, whatever result holds.
                                        final String path1 = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents" + "/" + fileName1;

                                        File f = new File(path1);
                                        if (f.exists()) {
                                            Log.i("tag", "calling document" + f);
                                            showDownloadedDocumentFile(f);
                                        } else {
                                            // The download runs asynchronously after execute();
                                            // this tap returns at once, and the document opens
                                            // later from the callback.
                                            new DownloadFile(context, chatMessageEntity.MessageBody, fileName1) {
                                                @Override
                                                public void onResponseReceived(String result) {
                                                    Log.i("result on bannerDtos", "result on bannerDtos" + result);
                                                    String path1 = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents" + "/" + fileName1;
                                                    File f = new File(path1);
                                                    if (f.exists()) {
                                                        Log.i("tag", "calling document" + f);
                                                        showDownloadedDocumentFile(f);
                                                    }

                                                }
                                            }.execute();
                                        }

                                    }


                                } else if (fileName.endsWith("map")) {

                                    try {
                                        if (messageBody.contains("#")) {
                                            String latLan = messageBody.split("#")[2];
                                            Log.i("latlang", "latlang values" + latLan.split(":")[1].replace(".map", ""));

                                            latLan = latLan.split(":")[1];
                                            latLan = latLan.replace(".map", "");
                                            latLan = latLan.replace("(", "");
                                            latLan = latLan.replace(")", "");
                                            Log.i("final latlang", "final latlang" + latLan);
                                            String loc = messageBody.split("#")[0];

                                            // The URI is a maps query of the form
                                            // q=loc:<lat>,<lng> (<label>), opened with
                                            // ACTION_VIEW. A body with too few parts throws
                                            // ArrayIndexOutOfBoundsException, which the catch
                                            // below swallows so nothing opens, and a body without
                                            // '#' is skipped.
                                            String uri = "http://maps.google.com/maps?q=loc:" + latLan.trim().split(",")[0] + "," + latLan.trim().split(",")[1] + " (" + loc + ")";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onMessageRowClicked(position);
                    }
                });

                // Returning true consumes the long press, so the click listener does not fire for
                // the same touch; the haptic pulse plays on the pressed view.
                holder.chatImageLeftLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        listener.onRowLongClicked(position);
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        return true;
                    }
                });

                // A stored nickname replaces the sender name used for the owner label further down
                // in this branch.
                String nickName = mainActivity.getNickName(context, senderId);
                if (nickName != null) {
                    messageFrom = nickName;
                }

                // ImagePath wins whenever it is non-null and differs from MessageBody other than
                // in case: body "a.jpg" with ImagePath "b.jpg" gives "b.jpg", a null ImagePath
                // gives "a.jpg", and a null body gives ImagePath.
                try {
                    String URL = null;
                    if (chatMessageEntity.MessageBody != null) {
                        URL = chatMessageEntity.MessageBody;
                    } else
                        URL = chatMessageEntity.ImagePath;
                    if (URL != null && URL.equalsIgnoreCase(chatMessageEntity.MessageBody) && chatMessageEntity.ImagePath != null)
                        if (!URL.equalsIgnoreCase(chatMessageEntity.ImagePath)) {
                            URL = chatMessageEntity.ImagePath;
                        }

                    if (URL != null) {


                        // Suffix checks are case-sensitive; uppercase "JPG" is listed without a
                        // dot. A non-null ImagePath goes straight to Picasso; otherwise
                        // MessageBody is loaded as a local file when one exists there, and as a
                        // plain string for Picasso to resolve when not.
                        if (URL.endsWith(".jpg") || URL.endsWith(".png") || URL.endsWith(".jpeg") || URL.endsWith("JPG")) {

                            holder.ImageLeftchatContentImageLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.GONE);
                            if (ImagePath != null) {
                               Picasso.with(context).load(ImagePath)
                                        .placeholder(R.drawable.loadingimage)
                                        .into(holder.ImageLeftchatContentImageLeft);
                            } else {
                                String path1 = chatMessageEntity.MessageBody;
                                if (path1 != null && (path1.endsWith(".jpg") || path1.endsWith(".png") || path1.endsWith(".jpeg") || path1.endsWith("JPG"))) {
                                    File f = new File(path1);
                                    Log.i("tag", "filecheck" + f);

                                    if (f.exists()) {


                                        Picasso.with(context).load(f)
                                                .placeholder(R.drawable.loadingimage)
                                                .into(holder.ImageLeftchatContentImageLeft);
                                    } else {
                                        Picasso.with(context).load(path1.trim())
                                                .placeholder(R.drawable.loadingimage)
                                                .into(holder.ImageLeftchatContentImageLeft);
                                    }
                                }
                            }

                        } else if (URL.endsWith(".mp3") || URL.endsWith(".ogg") || URL.endsWith(".m4a")
                                || URL.endsWith(".amr") || URL.endsWith(".3gpp") || URL.endsWith(".mp4")) {
                            final String path = chatMessageEntity.ImagePath;
                            if (path != null) {
                                holder.ImageLeftchatContentVideoLeft.setVisibility(View.GONE);
                                holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                                holder.ImageLeftaudioLayout.setVisibility(View.VISIBLE);
                                // A recycled holder may still own the player of its previous row;
                                // releasing it before creating a new one frees that player. The
                                // new player is stored both in the holder and in the adapter-wide
                                // player field.
                                if (holder.leftPlayer != null) {
                                    holder.leftPlayer.release();
                                }
                                player = new MediaPlayer();
                                holder.leftPlayer = player;
                                try {
                                    // A data source is set and prepared only when the file is
                                    // already on disk, and prepare() runs synchronously on the
                                    // binding thread. An IOException leaves the player unprepared,
                                    // but the seek bar and completion listener are still set up.
                                    if (new File(path).exists()) {
                                        try {
                                            player.setDataSource(path);
                                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                            player.prepare();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        //left side seekbar

                                        holder.leftSideSongSeekbar.setProgress(0);
                                        holder.leftSideSongSeekbar.setMax(100);

                                        // A MediaPlayer cannot start again straight after stop();
                                        // calling prepare() here returns it to the prepared state,
                                        // so the next start() plays from the beginning.
                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mp.stop();
                                                try {
                                                    mp.prepare();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                        // Both callbacks take any pending mUpdateTimeTask off
                                        // mHandler. The seek happens when a drag starts, using the
                                        // progress at that moment, and goes to the adapter-wide
                                        // player field, which may belong to a row bound later than
                                        // this one.
                                        holder.leftSideSongSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                            @Override
                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                mHandler.removeCallbacks(mUpdateTimeTask);
                                            }

                                            @Override
                                            public void onStartTrackingTouch(SeekBar seekBar) {
                                                mHandler.removeCallbacks(mUpdateTimeTask);
                                                int totalDuration = player.getDuration();
                                                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                                                player.seekTo(currentPosition);
                                                updateProgressBar();
                                            }

                                            @Override
                                            public void onStopTrackingTouch(SeekBar seekBar) {
                                            }
                                        });
                                    }

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // When the file exists, the button toggles holder.leftPlayer
                                // between pause and start. Otherwise a download starts with the
                                // messageBody field and the name after the last '/' of path, and
                                // its callback acts only on a non-empty result and only if path
                                // now exists, toggling the adapter-wide player rather than
                                // holder.leftPlayer.
                                holder.ImageLeftstart.setImageResource(R.drawable.ic_media_play_light);
                                holder.ImageLeftstart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        File file = new File(path);
                                        if (file.exists()) {
                                            if (holder.leftPlayer.isPlaying()) {
                                                if (holder.leftPlayer != null) {
                                                    holder.leftPlayer.pause();
                                                    holder.ImageLeftstart.setImageResource(R.drawable.ic_media_play_light);
                                                }
                                            } else {
                                                // Resume song
                                                if (holder.leftPlayer != null) {
                                                    holder.leftPlayer.start();
                                                    holder.ImageLeftstart.setImageResource(R.drawable.ic_media_play_light);
                                                    updateProgressBar();
                                                }
                                            }

                                        } else {
                                            final String fileName = path.substring(path.lastIndexOf('/') + 1);
                                            new DownloadFile(context, messageBody, fileName) {
                                                @Override
                                                public void onResponseReceived(String result) {
                                                    if (result != null && result.length() > 0) {
                                                        if (new File(path).exists()) {
                                                            if (player.isPlaying()) {
                                                                if (player != null) {
                                                                    player.pause();
                                                                    holder.ImageLeftstart.setImageResource(R.drawable.ic_media_play_light);
                                                                }
                                                            } else {
                                                                // Resume song
                                                                if (player != null) {
                                                                    player.start();

                                                                    holder.ImageLeftstart.setImageResource(R.drawable.ic_media_play_light);
                                                                    updateProgressBar();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }.execute();
                                        }

                                    }
                                });
                            }
                        } else if (URL.endsWith("pdf")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.pdf_download);

                        } else if (URL.endsWith("doc")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.docxfile);

                        } else if (URL.endsWith("docx")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.docxfile);

                        } else if (URL.endsWith("ppt")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.pptfile);

                        } else if (URL.endsWith("pptx")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.pptxfile);

                        } else if (URL.endsWith("xls")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.xlsfile);

                        } else if (URL.endsWith("xlsx")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.xlsxfile);

                        } else if (URL.endsWith("txt")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentDocumentLeft.setBackgroundResource(R.drawable.txtfile);

                        } else if (URL.endsWith(".map")) {
                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.GONE);
                            holder.mapLeftLayout.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentMapLeft.setVisibility(View.VISIBLE);
                            holder.ImageLeftchatContentMapLeft.setBackgroundResource(R.drawable.map_new);
                            if (URL.split("#").length > 2) {
                                Log.i("map add", "map add one" + URL.split("#")[0]);
                                Log.i("map add", "map add two" + URL.split("#")[1]);
                                Log.i("map add", "map add three" + URL.split("#")[2]);
                            }
                            // A URL that contains '#' but splits into a single part throws on
                            // index 1; the catch at the end of this try then also skips the file
                            // name, sender and time lines below.
                            if (URL.contains("#")) {
                                if (!URL.split("#")[0].startsWith("1") && !URL.split("#")[0].startsWith("2")) {
                                    holder.ImageLeftChatContentMapText.setText(URL.split("#")[0]);
                                    holder.ImageLeftChatContentMapTextSmall.setText(URL.split("#")[1]);
                                } else {
                                    String splitstring = URL.split("#")[1];
                                    holder.ImageLeftChatContentMapText.setText(splitstring.split(",")[0]);
                                    holder.ImageLeftChatContentMapTextSmall.setText(URL.split("#")[1]);
                                }
                            }

                        } else if (URL.endsWith(".contact")) {

                            holder.ImageLeftchatContentImageLeft.setVisibility(View.GONE);
                            holder.ImageLeftchatContentDocumentLeft.setVisibility(View.GONE);
                            holder.mapLeftLayout.setVisibility(View.GONE);
                            holder.contactLeftLayout.setVisibility(View.VISIBLE);

                            final String data = URL.replace(".contact", "");
                            Log.i("data is", "data" + data);
                            holder.contactLeftName.setText(data.split("@")[0]);
                            holder.viewContactLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ViewContact.class);
                                    intent.putExtra("data", data);
                                    context.startActivity(intent);
                                }
                            });
                        }

                        // These lines run only when URL is non-null and nothing earlier in this
                        // try threw; the file-name text is receivedFileName, the raw MessageBody,
                        // not the URL chosen above.
                        holder.ImageLeftImage_name.setText(receivedFileName);
                        if (messageFrom != null && !messageFrom.equalsIgnoreCase("system_message")) {
                            holder.ImageLeftchatContentImageLeftName.setText(messageFrom);
                        }
                        holder.ImageLefttimeLeftImage.setText(messageTime);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {


                // MediaUploadStatus drives the overlay: 1 shows the progress bar, 2 shows the
                // failure image, and 3 or any other value hides both. The same values decide what
                // a tap does below.
                holder.chatImageRightLayout.setVisibility(View.VISIBLE);

                if (chatMessageEntity.MediaUploadStatus == 1) {

                    holder.progressBarRight.setVisibility(View.VISIBLE);
                    holder.uploadFailRightImage.setVisibility(View.GONE);
                } else if (chatMessageEntity.MediaUploadStatus == 2) {

                    holder.progressBarRight.setVisibility(View.GONE);
                    holder.uploadFailRightImage.setVisibility(View.VISIBLE);

                } else if (chatMessageEntity.MediaUploadStatus == 3) {

                    holder.progressBarRight.setVisibility(View.GONE);
                    holder.uploadFailRightImage.setVisibility(View.GONE);

                } else {

                    holder.progressBarRight.setVisibility(View.GONE);
                    holder.uploadFailRightImage.setVisibility(View.GONE);
                }

                // As on the left, ImagePath replaces MessageBody when both are present and differ,
                // but here an ImagePath equal to the text "null" counts as absent. A blank,
                // non-null MessageBody keeps URL blank, so no suffix matches and no attachment
                // view is shown.
                String URL = null;
                if (chatMessageEntity.MessageBody != null)
                    URL = chatMessageEntity.MessageBody;
                else
                    URL = chatMessageEntity.ImagePath;
                if (chatMessageEntity.ImagePath != null && !chatMessageEntity.ImagePath.equalsIgnoreCase("null")) {
                    if (!StringUtils.isBlank(URL) && URL.equalsIgnoreCase(chatMessageEntity.MessageBody) && !StringUtils.isEmpty(chatMessageEntity.ImagePath)) {
                        if (!URL.equalsIgnoreCase(chatMessageEntity.ImagePath)) {
                            URL = chatMessageEntity.ImagePath;
                        }
                    }
                }

                holder.chatImageRightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("tag", "itemview activated" + holder.itemView.isActivated());
                        Log.i("tag", "get selected item count" + getSelectedItemCount());
                        // Status 1 only shows a toast and status 2 retries the upload, both
                        // regardless of selection; other statuses open the attachment only when
                        // nothing is selected. The tap is forwarded to onMessageRowClicked in all
                        // cases.
                        if (chatMessageEntity.MediaUploadStatus == 1) {
                            Toast.makeText(context, "Please wait it's uploading", Toast.LENGTH_LONG).show();

                        } else if (chatMessageEntity.MediaUploadStatus == 2) {

                            try {
                                // The progress bar is shown and the failure image hidden before
                                // the connectivity check; the retry passes the entity, the name
                                // after the last '/' of MessageBody, MediaPath and position to
                                // ChatFragment1.uploadFilesMethod. Offline, only a toast appears
                                // and the overlay stays as just set until the row is bound again.
                                holder.progressBarRight.setVisibility(View.VISIBLE);
                                holder.uploadFailRightImage.setVisibility(View.GONE);
                                BookMEDSDBHelper bookMEDSDBHelper = new BookMEDSDBHelper(context);
                                String imagePath = chatMessageEntity.MessageBody;
                                // A null MessageBody throws here; the catch below swallows it and
                                // no upload starts.
                                String filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);

                                if (mainActivity.isInternetConnected(context)) {
                                    ((ChatFragment1) fragment).uploadFilesMethod(chatMessageEntity, filename, chatMessageEntity.MediaPath, context, 0L, position);
                                } else {

                                    Toast.makeText(context, context.getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (!holder.itemView.isActivated() && getSelectedItemCount() == 0) {

                            try {

                                // The row's own MessageBody is used; ImagePath is used when it is
                                // blank.
                                String imageUrl = chatMessageEntity.MessageBody;
                                if (StringUtils.isBlank(imageUrl)) {
                                    imageUrl = chatMessageEntity.ImagePath;
                                }
                                String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                                String path = chatMessageEntity.MessageBody;

                                // In this branch MessageBody is opened as a local image only when
                                // it ends in ".jpg"; when that file is missing, the ImagePath
                                // string goes to the viewer dialog instead.
                                if (path != null && path.endsWith(".jpg")) {
                                    if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {
                                        // An absolute path is used as is; a relative path is
                                        // resolved under getFilesDir().
                                        File f = new File(path).isAbsolute() ? new File(path) : new File(context.getFilesDir(), path);
                                        if (f.exists()) {
                                            Log.i("show from gallery", "true");
                                            showDownloadedImageFile(f);
                                        } else {
                                            Log.i("show from gallery", "false");
                                            String mediaUrl = chatMessageEntity.ImagePath;
                                            fileName = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);
                                            showImageFromUrl(mediaUrl);
                                        }
                                    }
                                } else if (fileName.endsWith("jpg")) {
                                    Log.i("show from gallery", "false");
                                    String path1 = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Images" + "/" + fileName;
                                    File f = new File(path1);
                                    if (f.exists()) {
                                        showDownloadedImageFile(f);
                                    } else {
                                        Log.i("show from gallery", "false");
                                        String mediaUrl = chatMessageEntity.ImagePath;
                                        String fileName1 = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);

                                        showImageFromUrl(mediaUrl);
                                    }
                                } else if (fileName.endsWith("pdf") || fileName.endsWith("doc") ||
                                        fileName.endsWith("docx") || fileName.endsWith("ppt") ||
                                        fileName.endsWith("pptx") || fileName.endsWith("xls") ||
                                        fileName.endsWith("xlsx") || fileName.endsWith("txt")) {

                                    final String mediaUrl = chatMessageEntity.ImagePath;
                                    if (mediaUrl != null) {
                                        final String fileNameFromURL = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);

                                        Log.i("tag", "calling file" + fileNameFromURL);
                                        String path1 = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents" + "/" + fileNameFromURL;

                                        File f = new File(path1);
                                        if (f.exists()) {
                                            Log.i("tag", "calling local document true" + f);
                                            showDownloadedDocumentFile(f);
                                        } else {
                                            Log.i("tag", "calling local document false");
                                            // The download is started with the adapter field
                                            // messageBody; the callback checks the same path again
                                            // and opens the file only if it now exists.
                                            new DownloadFile(context, messageBody, fileNameFromURL) {
                                                @Override
                                                public void onResponseReceived(String result) {
                                                    Log.i("result is", "result for file" + result);
                                                    String path1 = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents" + "/" + fileNameFromURL;
                                                    File f = new File(path1);
                                                    if (f.exists()) {
                                                        Log.i("tag", "calling local document true" + f);
                                                        showDownloadedDocumentFile(f);
                                                    }

                                                }
                                            }.execute();
                                        }

                                    }

                                } else if (fileName.endsWith(".map")) {

                                    try {
                                        if (messageBody.contains("#")) {
                                            String latLan = messageBody.split("#")[2];
                                            Log.i("latlang", "latlang values" + latLan.split(":")[1].replace(".map", ""));

                                            latLan = latLan.split(":")[1];
                                            latLan = latLan.replace(".map", "");
                                            latLan = latLan.replace("(", "");
                                            latLan = latLan.replace(")", "");
                                            Log.i("final latlang", "final latlang" + latLan);
                                            String loc = messageBody.split("#")[0];

                                            String uri = "http://maps.google.com/maps?q=loc:" + latLan.trim().split(",")[0] + "," + latLan.trim().split(",")[1] + " (" + loc + ")";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onMessageRowClicked(position);
                    }
                });

                holder.chatImageRightLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        listener.onRowLongClicked(position);
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        return true;

                    }
                });

                // Applied after the listeners are attached, so the highlight matches selectedItems
                // for this position on every rebind.
                holder.itemView.setActivated(selectedItems.get(position, false));
                try {
                    // The raw tick count is written as text whenever MessageTimeInLong was
                    // present; otherwise the view keeps whatever an earlier bind set.
                    if (messageTimeLong != null) {
                        holder.ImageRightMessageTimeLong.setText(String.valueOf(messageTimeLong));
                    }
                    if (URL != null) {
                        try {
                            Log.i("URL","URL is"+URL);
                            // A usable ImagePath goes to Picasso. Otherwise MessageBody is decoded
                            // synchronously as a local file at full size, and a missing or
                            // unreadable file gives a null bitmap, which clears the image view.
                            if (URL.endsWith(".jpg") || URL.endsWith(".png") || URL.endsWith(".jpeg")) {
                                holder.ImageRightchatContentDocumentRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentImageRight.setVisibility(View.VISIBLE);
                                if (chatMessageEntity.ImagePath != null && !chatMessageEntity .ImagePath.equalsIgnoreCase("null")) {
                                   Picasso.with(context).load(chatMessageEntity.ImagePath)
                                            .placeholder(R.drawable.loadingimage)
                                            .into(holder.ImageRightchatContentImageRight);
                                } else {
                                    if (chatMessageEntity.MessageBody != null) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 1;
                                        Bitmap bitmap = BitmapFactory.decodeFile(chatMessageEntity.MessageBody);
                                        holder.ImageRightchatContentImageRight.setImageBitmap(bitmap);
                                    }
                                }
                            } else if (URL.endsWith(".mp3") || URL.endsWith(".ogg") || URL.endsWith(".m4a") || URL.endsWith(".amr")
                                    || URL.endsWith(".3gpp") || URL.endsWith(".mp4")) {

                                // The new player is kept only in the adapter-wide player field,
                                // which the play button and seek bar below read at the moment they
                                // are touched.
                                final String localMediaAudioPath = chatMessageEntity.ImagePath;

                                if (localMediaAudioPath != null) {
                                    holder.ImageRightchatContentVideoRight.setVisibility(View.GONE);
                                    holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                    holder.ImageRightaudioLayout.setVisibility(View.VISIBLE);
                                    player = new MediaPlayer();
                                    try {
                                        try {
                                            player.setDataSource(localMediaAudioPath);
                                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                            player.prepare();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        //right side seek bar
                                        holder.rightSideSongSeekbar.setProgress(0);
                                        holder.rightSideSongSeekbar.setMax(100);

                                        // On completion the player is only stopped.
                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mp.stop();

                                            }
                                        });

                                        // Same seek behaviour as the left side: pending progress
                                        // updates are removed and the seek happens when a drag
                                        // starts, on the adapter-wide player.
                                        holder.rightSideSongSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                            @Override
                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                mHandler.removeCallbacks(mUpdateTimeTask);
                                            }

                                            @Override
                                            public void onStartTrackingTouch(SeekBar seekBar) {
                                                mHandler.removeCallbacks(mUpdateTimeTask);
                                                int totalDuration = player.getDuration();
                                                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                                                player.seekTo(currentPosition);
                                                updateProgressBar();

                                            }

                                            @Override
                                            public void onStopTrackingTouch(SeekBar seekBar) {
                                            }
                                        });

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // When the local file exists, the button toggles the
                                    // adapter-wide player between pause and start.
                                    holder.ImageRightstart.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            File file = new File(localMediaAudioPath);
                                            if (file.exists()) {
                                                if (player.isPlaying()) {
                                                    if (player != null) {
                                                        player.pause();
                                                        holder.ImageRightstart.setImageResource(R.drawable.ic_media_play_light);
                                                    }
                                                } else {
                                                    // Resume song
                                                    if (player != null) {
                                                        player.start();

                                                        holder.ImageRightstart.setImageResource(R.drawable.ic_media_play_light);
                                                        updateProgressBar();
                                                    }
                                                }
                                            } else {
                                                // When the file is missing, a download starts with
                                                // the messageBody field and the name after the last
                                                // '/'; its callback acts only on a non-empty result
                                                // and only if the path now exists.
                                                final String fileName = localMediaAudioPath.substring(localMediaAudioPath.lastIndexOf('/') + 1);
                                                new DownloadFile(context, messageBody, fileName) {
                                                    @Override
                                                    public void onResponseReceived(String result) {
                                                        if (result != null && result.length() > 0) {
                                                            if (new File(localMediaAudioPath).exists()) {
                                                                if (player.isPlaying()) {
                                                                    if (player != null) {
                                                                        player.pause();
                                                                        holder.ImageRightstart.setImageResource(R.drawable.ic_media_play_light);
                                                                    }
                                                                } else {
                                                                    // Resume song
                                                                    if (player != null) {
                                                                        player.start();
                                                                        updateProgressBar();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }.execute();
                                            }

                                        }
                                    });
                                }

                            } else if (URL.endsWith("pdf")) {

                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);
                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.pdf_download);

                            } else if (URL.endsWith("doc")) {

                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);
                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.docxfile);

                            } else if (URL.endsWith("docx")) {

                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);
                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.docxfile);

                            } else if (URL.endsWith("ppt")) {

                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.pptfile);

                            } else if (URL.endsWith("pptx")) {

                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.pptxfile);


                            } else if (URL.endsWith("xls")) {

                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.xlsfile);

                            } else if (URL.endsWith("xlsx")) {
                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.xlsxfile);

                            } else if (URL.endsWith("txt")) {
                                String filePath = null;

                                Log.i("document path", "document path" + filePath);
                                if (holder.ImageRightchatContentDocumentRight.getVisibility() != View.VISIBLE)
                                    holder.ImageRightchatContentDocumentRight.setVisibility(View.VISIBLE);

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setBackgroundResource(R.drawable.txtfile);

                            } else if (URL.endsWith(".map")) {

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setVisibility(View.GONE);
                                holder.mapRightLayout.setVisibility(View.VISIBLE);
                                holder.ImageRightchatContentMapRight.setVisibility(View.VISIBLE);
                                holder.ImageRightchatContentMapRight.setBackgroundResource(R.drawable.map_new);

                                // All three '#' parts are logged before use, so a URL with '#' but
                                // fewer than three parts throws here and the catch below leaves
                                // the map texts unset. The title rule matches the left side.
                                if (URL.contains("#")) {
                                    Log.i("map add", "map add one" + URL.split("#")[0]);
                                    Log.i("map add", "map add two" + URL.split("#")[1]);
                                    Log.i("map add", "map add three" + URL.split("#")[2]);
                                    if (!URL.split("#")[0].startsWith("1") && !URL.split("#")[0].startsWith("2")) {

                                        holder.ImageRightChatContentMapText.setText(URL.split("#")[0]);
                                        holder.ImageRightChatContentMapTextSmall.setText(URL.split("#")[1]);
                                    } else {
                                        String splitstring = URL.split("#")[1];
                                        holder.ImageRightChatContentMapText.setText(splitstring.split(",")[0]);
                                        holder.ImageRightChatContentMapTextSmall.setText(URL.split("#")[1]);
                                    }
                                }

                            } else if (URL.endsWith(".contact")) {

                                holder.ImageRightchatContentImageRight.setVisibility(View.GONE);
                                holder.ImageRightchatContentDocumentRight.setVisibility(View.GONE);
                                holder.mapRightLayout.setVisibility(View.GONE);
                                holder.contactRightLayout.setVisibility(View.VISIBLE);

                                final String data = URL.replace(".contact", "");
                                Log.i("data is", "data" + data);
                                holder.contactRightName.setText(data.split("@")[0]);
                                holder.viewContactRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(context, ViewContact.class);
                                        intent.putExtra("data", data);
                                        context.startActivity(intent);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    // These sit outside the inner try, so the file name and time are still set
                    // when the attachment section threw.
                    holder.ImageRightrightImageChatFileName.setText(receivedFileName);

                    holder.ImageRighttimeRightImage.setText(messageTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (senderId != null && senderId.equalsIgnoreCase(userKeyDetails.getUserid())) {

            holder.chatContentRightLayout.setVisibility(View.VISIBLE);

            try {
                String serviceResponsestr = null;
                Log.i("tag", "server decoded before" + serviceResponsestr);
                // Line breaks are removed before display: "Hi\r\nthere" becomes "Hithere". A null
                // body throws here, the exception is swallowed, and the null then goes on to
                // getDecryptedText.
                messageBody = messageBody.replace("\n", "").replace("\r", "");
                Log.i("tag", "server decoded after" + StringEscapeUtils.unescapeJava(messageBody));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Text bodies travel encrypted; the bubble shows them decrypted.
            holder.chatTextMessageRight.setText(mainActivity.getDecryptedText(messageBody));

            // "just now" appears only when getLocalTimeToShow returned null, because messageTime
            // was assigned above on both paths.
            if (messageTime == null) {
                holder.chatTextMsgTimeRight.setText("just now");
            } else
                holder.chatTextMsgTimeRight.setText(messageTime);


            // A row quoting another message jumps to it: Option2Value must parse as JSON whose
            // "Position" reads as an int, so {"Position":"14"} scrolls the fragment to 14. Values
            // of length 2 or less, such as "{}", and taps while anything is selected go to
            // onMessageRowClicked instead. A parse failure is swallowed, and that tap then does
            // nothing at all.
            holder.chatContentRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String val = chatMessageEntity.Option2Value;
                    try {
                        if (val != null && val.length() > 2 && getSelectedItemCount() == 0) {
                            JSONObject jsonObject = new JSONObject(val);

                            Log.i("val ", "position for scroll " + Integer.parseInt(jsonObject.get("Position").toString()));

                            ((ChatFragment1) fragment).scroll(Integer.parseInt(jsonObject.get("Position").toString()));
                        } else {
                            listener.onMessageRowClicked(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same long-press handling as the attachment rows: the host is told first, then the
            // haptic pulse plays, and true consumes the touch.
            holder.chatContentRightLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    listener.onRowLongClicked(position);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    return true;
                }
            });
            holder.itemView.setActivated(selectedItems.get(position, false));
            // reply preview of the quoted message
            {
                String val = chatMessageEntity.Option2Value;
                if (val != null && val.length() > 2) {

                    holder.rightChatReplyLayout.setVisibility(View.VISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        // MessageType "Message" gives a text preview; any other type gives an
                        // image or icon preview. A missing MessageType key throws to the catch at
                        // the end of this block.
                        if (jsonObject.get("MessageType").toString().equalsIgnoreCase("Message")) {

                            holder.replyrighttextviewlayout.setVisibility(View.VISIBLE);

                            try {
                                // JSONObject.get throws JSONException for a missing key, so a
                                // reply without MessageSenderId or MessageSenderName lands in the
                                // catch and shows messageFrom in green; a sender id equal to the
                                // user's shows "You" in the theme colour.
                                if (userKeyDetails.getUserid().equalsIgnoreCase(jsonObject.get("MessageSenderId").toString())) {
                                    holder.replyfrom.setText("You");
                                    holder.replyfrom.setTextColor(context.getResources().getColor(R.color.AppThemeColor));
                                    holder.right_reply_right_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_apptheme));
                                } else {
                                    if (jsonObject.get("MessageSenderName").toString() != null)
                                        holder.replyfrom.setText(jsonObject.get("MessageSenderName").toString());
                                    else
                                        holder.replyfrom.setText(messageFrom);
                                    holder.replyfrom.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                    holder.right_reply_right_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                }
                            } catch (Exception e) {
                                holder.replyfrom.setText(messageFrom);
                                holder.replyfrom.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                holder.right_reply_right_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                e.printStackTrace();
                            }

                            // The quoted text goes through getDecryptedText and loses its line
                            // breaks like the main body. A missing MessageBody key throws to the
                            // outer catch, leaving the preview text this holder showed before.
                            String quotedText = mainActivity.getDecryptedText(jsonObject.get("MessageBody").toString()).replace("\n", "").replace("\r", "");
                            holder.replymessage.setText(quotedText);

                        } else {

                            holder.replyrightimageviewlayout.setVisibility(View.VISIBLE);
                            // URL starts as the quoted MessageBody; only when that key is missing
                            // does the catch read ImagePath. As in the main rows, a present
                            // ImagePath that differs then replaces it, and a missing ImagePath is
                            // ignored by the empty catch.
                            String URL = null;
                            try {
                                URL = jsonObject.get("MessageBody").toString();
                            } catch (Exception e) {
                                if (TextUtils.isEmpty(URL)) {
                                    URL = jsonObject.get("ImagePath").toString();
                                }
                            }
                            try {
                                if (URL != null && URL.equalsIgnoreCase(jsonObject.get("MessageBody").toString()))
                                    if (jsonObject.get("ImagePath").toString() != null) {
                                        if (!URL.equalsIgnoreCase(jsonObject.get("ImagePath").toString())) {
                                            URL = jsonObject.get("ImagePath").toString();
                                        }
                                    }
                            } catch (Exception e) {

                            }
                            try {
                                try {
                                    if (userKeyDetails.getUserid().equalsIgnoreCase(jsonObject.get("MessageSenderId").toString())) {
                                        holder.replyimagefrom.setText("You");
                                        holder.replyimagefrom.setTextColor(context.getResources().getColor(R.color.AppThemeColor));
                                        holder.right_reply_right_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_apptheme));
                                    } else {
                                        if (jsonObject.get("MessageSenderName").toString() != null)
                                            holder.replyimagefrom.setText(jsonObject.get("MessageSenderName").toString());
                                        else
                                            holder.replyimagefrom.setText(messageFrom);
                                        holder.replyimagefrom.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                        holder.right_reply_right_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                    }
                                } catch (Exception e) {
                                    holder.replyimagefrom.setText(messageFrom);
                                    holder.replyimagefrom.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                    holder.right_reply_right_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                    e.printStackTrace();
                                }

                                // Double quotes are stripped before matching. Image suffixes load
                                // the URL itself; document, map, ".mp3", ".mp4" and contact
                                // suffixes load fixed drawables, ".mp4" using the audio icon. Any
                                // other suffix leaves the preview image as it was.
                                if (URL != null) {
                                    try {
                                        String replymessage = URL;
                                        replymessage = replymessage.replace("\"", "");
                                        if (replymessage.endsWith(".jpg") || replymessage.endsWith(".png") || replymessage.endsWith(".jpeg")) {

                                            Picasso.with(context).load(replymessage.trim())
                                                    .placeholder(R.drawable.loadingimage)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("pdf")) {

                                            Picasso.with(context).load(R.drawable.pdf_download)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("doc")) {

                                            Picasso.with(context).load(R.drawable.docfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("docx")) {
                                            Picasso.with(context).load(R.drawable.docxfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("ppt")) {
                                            Picasso.with(context).load(R.drawable.pptfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("pptx")) {
                                            Picasso.with(context).load(R.drawable.pptxfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("xls")) {
                                            Picasso.with(context).load(R.drawable.xlsfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("xlsx")) {
                                            Picasso.with(context).load(R.drawable.xlsxfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith("txt")) {
                                            Picasso.with(context).load(R.drawable.txtfile)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith(".map")) {
                                            Picasso.with(context).load(R.drawable.map_new)
                                                    .into(holder.replyimageview);
                                        } else if (replymessage.endsWith(".mp3")) {
                                            Picasso.with(context).load(R.drawable.bottom_sheet_audio)
                                                    .into(holder.replyimageview);

                                        } else if (replymessage.endsWith(".mp4")) {
                                            Picasso.with(context).load(R.drawable.bottom_sheet_audio)
                                                    .into(holder.replyimageview);

                                        } else if (replymessage.endsWith(".contact")) {
                                            Picasso.with(context).load(R.drawable.bottom_sheet_contact)
                                                    .into(holder.replyimageview);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                Log.i("error", "could not parse json");
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        Log.i("error", "could not parse json");
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Received text rows show a stored nickname whenever getNickName finds one for the
            // sender.
            String nickName = mainActivity.getNickName(context, senderId);
            if (nickName != null) {
                messageFrom = nickName;
            }
            holder.chatContentLeftLayout.setVisibility(View.VISIBLE);
            try {
                // Line breaks are removed as on the right side; a null body is passed on to
                // getDecryptedText after the swallowed exception.
                messageBody = messageBody.replace("\n", "").replace("\r", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.chatTextMessageLeft.setText(mainActivity.getDecryptedText(messageBody));

            holder.chatOwnerNameLeft.setFilters(new InputFilter[0]);
            if (messageFrom != null && !messageFrom.equalsIgnoreCase("system_message")) {
                holder.chatOwnerNameLeft.setText(messageFrom);
            }

            holder.chatTextMsgTimeLeft.setText(messageTime);

            // Same jump-to-quoted-message behaviour as own text rows: a valid "Position" scrolls
            // the fragment, otherwise the tap goes to onMessageRowClicked, and parse errors are
            // swallowed.
            holder.chatContentLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String val = chatMessageEntity.Option2Value;

                    try {
                        if (val != null && val.length() > 2 && getSelectedItemCount() == 0) {
                            JSONObject jsonObject = new JSONObject(val);

                            Log.i("val ", "position for scroll " + Integer.parseInt(jsonObject.get("Position").toString()));

                            ((ChatFragment1) fragment).scroll(Integer.parseInt(jsonObject.get("Position").toString()));
                        } else {
                            listener.onMessageRowClicked(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.chatContentLeftLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    listener.onRowLongClicked(position);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    return true;

                }
            });

            holder.itemView.setActivated(selectedItems.get(position, false));

            try {

                {
                    // Builds the same reply preview as own rows, with the left-side views; here
                    // the JSON is parsed inside the outer try, so any parse error skips the whole
                    // preview.
                    String val = chatMessageEntity.Option2Value;
                    Log.i("parentdata", "parent data is" + val);

                    if (val != null && val.length() > 2) {

                        holder.leftChatReplyLayout.setVisibility(View.VISIBLE);

                        JSONObject jsonObject = new JSONObject(val);
                        // A text reply fills the name and quoted text; any other type fills the
                        // name and an image or icon, using the same key rules as the right side.
                        if (jsonObject.get("MessageType").toString().equalsIgnoreCase("Message")) {

                            holder.replylefttextviewlayout.setVisibility(View.VISIBLE);

                            try {
                                if (userKeyDetails.getUserid().equalsIgnoreCase(jsonObject.get("MessageSenderId").toString())) {
                                    holder.replyfromleft.setText("You");
                                    holder.replyfromleft.setTextColor(context.getResources().getColor(R.color.AppThemeColor));
                                    holder.left_reply_left_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_apptheme));
                                } else {
                                    if (jsonObject.get("MessageSenderName").toString() != null)
                                        holder.replyfromleft.setText(jsonObject.get("MessageSenderName").toString());
                                    else
                                        holder.replyfromleft.setText(messageFrom);
                                    holder.left_reply_left_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                    holder.replyfromleft.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                }
                            } catch (Exception e) {

                                holder.replyfromleft.setText(messageFrom);
                                holder.replyfromleft.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                holder.left_reply_left_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                e.printStackTrace();
                            }

                            // Decoded with getDecryptedText, then stripped of line breaks in its
                            // own try, so a null result leaves the quoted text unset instead of
                            // failing the preview.
                            String quotedText = mainActivity.getDecryptedText(jsonObject.get("MessageBody").toString());

                            try {
                                quotedText = quotedText.replace("\n", "").replace("\r", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            holder.replymessageleft.setText(quotedText);

                        } else {

                            holder.replyleftimageviewlayout.setVisibility(View.VISIBLE);

                            // URL comes from MessageBody, or from ImagePath when that key is
                            // missing; a present, differing ImagePath then replaces it.
                            String URL = null;
                            try {
                                URL = jsonObject.get("MessageBody").toString();
                            } catch (Exception e) {
                                if (TextUtils.isEmpty(URL)) {
                                    URL = jsonObject.get("ImagePath").toString();
                                }
                            }
                            try {
                                if (URL != null && URL.equalsIgnoreCase(jsonObject.get("MessageBody").toString()))
                                    if (jsonObject.get("ImagePath").toString() != null) {
                                        if (!URL.equalsIgnoreCase(jsonObject.get("ImagePath").toString())) {
                                            URL = jsonObject.get("ImagePath").toString();
                                        }
                                    }
                            } catch (Exception e) {

                            }

                            try {
                                try {
                                    if (userKeyDetails.getUserid().equalsIgnoreCase(jsonObject.get("MessageSenderId").toString())) {
                                        holder.replayimagefromleft.setText("You");
                                        holder.replayimagefromleft.setTextColor(context.getResources().getColor(R.color.AppThemeColor));
                                        holder.left_reply_left_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_apptheme));
                                    } else {
                                        if (jsonObject.get("MessageSenderName").toString() != null)
                                            holder.replayimagefromleft.setText(jsonObject.get("MessageSenderName").toString());
                                        else
                                            holder.replayimagefromleft.setText(messageFrom);
                                        holder.replayimagefromleft.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                        holder.left_reply_left_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                    }
                                } catch (Exception e) {
                                    holder.replayimagefromleft.setText(messageFrom);
                                    holder.replayimagefromleft.setTextColor(context.getResources().getColor(R.color.chatgreen));
                                    holder.left_reply_left_border.setBackground(context.getResources().getDrawable(R.drawable.radiusonlyleft_green));
                                    e.printStackTrace();
                                }

                                // The icon table matches the right side, with image suffixes
                                // checked in a different order that selects the same branch.
                                try {
                                    Log.i("reply message ", "reply message body value" + URL);
                                    if (URL != null) {
                                        String replymessage = URL;
                                        replymessage = replymessage.replace("\"", "");
                                        if (replymessage.endsWith(".jpg") || replymessage.endsWith(".jpeg") || replymessage.endsWith(".png")) {

                                   Picasso.with(context).load(replymessage.trim())
                                                    .placeholder(R.drawable.loadingimage)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("pdf")) {

                                            Picasso.with(context).load(R.drawable.pdf_download)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("doc")) {

                                            Picasso.with(context).load(R.drawable.docfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("docx")) {
                                            Picasso.with(context).load(R.drawable.docxfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("ppt")) {
                                            Picasso.with(context).load(R.drawable.pptfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("pptx")) {
                                            Picasso.with(context).load(R.drawable.pptxfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("xls")) {
                                            Picasso.with(context).load(R.drawable.xlsfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("xlsx")) {
                                            Picasso.with(context).load(R.drawable.xlsxfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith("txt")) {
                                            Picasso.with(context).load(R.drawable.txtfile)
                                                    .into(holder.replyimageviewleft);
                                        } else if (replymessage.endsWith(".map")) {
                                            Picasso.with(context).load(R.drawable.map_new)
                                                    .into(holder.replyimageviewleft);

                                        } else if (replymessage.endsWith(".mp3")) {
                                            Picasso.with(context).load(R.drawable.bottom_sheet_audio)
                                                    .into(holder.replyimageviewleft);

                                        } else if (replymessage.endsWith(".mp4")) {
                                            Picasso.with(context).load(R.drawable.bottom_sheet_audio)
                                                    .into(holder.replyimageviewleft);

                                        } else if (replymessage.endsWith(".contact")) {
                                            Picasso.with(context).load(R.drawable.bottom_sheet_contact)
                                                    .into(holder.replyimageviewleft);

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.i("error", "could not parse json");
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.i("error", "could not parse json");
                e.printStackTrace();
            }
        }
    }

    public void updateProgressBar() {
    }


    /**
     * Created with the adapter and bound to the Looper of the thread that constructs it; the seek
     * bar listeners remove mUpdateTimeTask from it.
     */
    private Handler mHandler = new Handler();

    /**
     * Polls the player position every 100 ms
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reads the adapter-wide player's duration and position, turns them into a percentage with
        // utils.getProgressPercentage, and posts itself again after 100 ms, so once posted it
        // repeats until removeCallbacks takes it off mHandler.
        public void run() {
            long totalDuration = player.getDuration();
            long currentDuration = player.getCurrentPosition();
            int duration = utils.getProgressPercentage(currentDuration, totalDuration);

            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * here toggleSelection method is used for check item is selected or not
     */
    public void toggleSelection(int pos) {
        // Flips one position: a selected position is deleted and an unselected one stored as true,
        // so toggling 3 twice leaves selectedItems as it was. Only that row is rebound, which
        // reapplies setActivated from selectedItems.
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Here reset current selected position
     */
    private void resetCurrentIndex() {
        // Sets the shared static index back to -1, the no-selection value.
        currentSelectedIndex = -1;
    }

    //getSelectedItemsListData method is used for getting list of selected items

    public SparseBooleanArray getSelectedItemsListData() {
        // Returns the live array, not a copy, so later toggles and clears show through in what the
        // caller holds.
        return this.selectedItems;
    }

    /**
     * Here clearSeletions method is used for clear selected items
     */
    public void clearSelections() {
        // Rebinds every row so each one drops its activated highlight.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        // Counts selected positions only, because deselection deletes entries; click handlers
        // treat any non-zero count as selection mode.
        return selectedItems.size();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return chatMessageEntityList != null ? chatMessageEntityList.size() : 0;
    }

    /**
     * Looks up every view once at creation; binding then only switches visibility and content, so
     * each view is found once per holder instead of on every bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView name, chatTextMessageRight, chatOwnerNameRight, chatTextMsgTimeRight;
        RelativeLayout chatContentLeftLayout;
        RelativeLayout chatContentRightLayout;
        TextView chatTextMessageLeft, chatOwnerNameLeft, chatTextMsgTimeLeft;
        RelativeLayout chatImageLeftLayout;
        ImageView ImageLeftchatContentImageLeft;
        VideoView ImageLeftchatContentVideoLeft;
        TextView ImageLeftImage_name;
        TextView ImageLeftchatContentImageLeftName;
        TextView ImageLefttimeLeftImage;
        RelativeLayout ImageLeftaudioLayout;
        ImageButton ImageLeftstart;
        ImageView ImageLeftchatContentDocumentLeft;
        ImageView ImageLeftchatContentMapLeft;
        TextView ImageLeftChatContentMapText;
        TextView ImageLeftChatContentMapTextSmall;
        LinearLayout mapLeftLayout;
        SeekBar leftSideSongSeekbar;
        /**
         * Holds the MediaPlayer created for a left-side audio row, so the next bind of this holder
         * can release it before creating another.
         */
        MediaPlayer leftPlayer;
        RelativeLayout contactLeftLayout;
        TextView contactLeftName;
        TextView viewContactLeft;
        /*right imageview*/
        RelativeLayout chatImageRightLayout;
        ImageView ImageRightchatContentImageRight;
        VideoView ImageRightchatContentVideoRight;
        TextView ImageRightrightImageChatFileName;
        TextView ImageRightchatContentImageRightName;
        TextView ImageRighttimeRightImage;
        TextView ImageRightMessageTimeLong;
        /*audio*/
        RelativeLayout ImageRightaudioLayout;
        ImageButton ImageRightstart;
        ImageView ImageRightchatContentDocumentRight;
        ImageView ImageRightchatContentMapRight;
        TextView ImageRightChatContentMapText;
        TextView ImageRightChatContentMapTextSmall;
        LinearLayout mapRightLayout;
        SeekBar rightSideSongSeekbar;
        TextView audioDuration;
        RelativeLayout contactRightLayout;
        TextView contactRightName;
        TextView viewContactRight;
        RelativeLayout centerChatLayout;
        TextView systemMessageBubble;
        /*reply*/
        TextView replyfrom, replymessage;
        LinearLayout leftChatReplyLayout, rightChatReplyLayout, replyrighttextviewlayout, replyrightimageviewlayout;
        TextView replyimagefrom;
        ImageView replyimageview;
        TextView replyfromleft, replymessageleft;
        LinearLayout replylefttextviewlayout, replyleftimageviewlayout;
        TextView replayimagefromleft;
        ImageView replyimageviewleft;
        RelativeLayout left_reply_left_border, right_reply_right_border;
        ImageView uploadFailRightImage;
        ProgressBar progressBarRight;
        LinearLayout linearLayout;

        public CustomViewHolder(View view) {
            super(view);

            chatContentLeftLayout = view.findViewById(R.id.leftchatLayout);
            chatTextMessageRight = view.findViewById(R.id.chat_bubble_right);
            chatOwnerNameRight = view.findViewById(R.id.chatOwnerNameRight);
            chatTextMsgTimeRight = view.findViewById(R.id.time_right);

            chatContentRightLayout = view.findViewById(R.id.rightchatLayout);
            chatTextMessageLeft = view.findViewById(R.id.chat_bubble_left);
            chatOwnerNameLeft = view.findViewById(R.id.chatOwnerNameLeft);
            chatTextMsgTimeLeft = view.findViewById(R.id.time_left);

            /*left imageview*/
            chatImageLeftLayout = view.findViewById(R.id.ImageLeftleftchatLayout);
            ImageLeftchatContentImageLeft = view.findViewById(R.id.ImageLeftchat_bubble_image);
            ImageLeftchatContentVideoLeft = view.findViewById(R.id.ImageLeftchat_bubble_video);
            ImageLeftImage_name = view.findViewById(R.id.ImageLeftchatimage_text);
            ImageLeftchatContentImageLeftName = view.findViewById(R.id.ImageLeftchatOwnerNameLeft);
            ImageLefttimeLeftImage = view.findViewById(R.id.ImageLefttime_image);
            /*left audio*/
            ImageLeftaudioLayout = view.findViewById(R.id.ImageLeftaudioLayout);
            ImageLeftstart = view.findViewById(R.id.ImageLeftstart);

            ImageLeftchatContentDocumentLeft = view.findViewById(R.id.ImageLeftchat_document_image);
            ImageLeftchatContentMapLeft = view.findViewById(R.id.ImageLeftchat_map_image);
            ImageLeftChatContentMapText = view.findViewById(R.id.ImageLeftChat_map_text);
            ImageLeftChatContentMapTextSmall = view.findViewById(R.id.ImageLeftChat_map_text_small);
            mapLeftLayout = view.findViewById(R.id.map_left_layout);
            leftSideSongSeekbar = view.findViewById(R.id.ImageLeftseekbar);

            contactLeftLayout = view.findViewById(R.id.contact_left_parent_layout);
            contactLeftName = view.findViewById(R.id.contact_left_name);
            viewContactLeft = view.findViewById(R.id.left_contact_textview);
             /*right imageview*/
            chatImageRightLayout = view.findViewById(R.id.ImageRightimagechatLayout);
            ImageRightchatContentImageRight = view.findViewById(R.id.ImageRightchat_bubble_image);
            ImageRightchatContentVideoRight = view.findViewById(R.id.ImageRightchat_bubble_video);
            ImageRightrightImageChatFileName = view.findViewById(R.id.ImageRightchatimage_text);
            ImageRightchatContentImageRightName = view.findViewById(R.id.ImageRightchatOwnerNameRight);
            ImageRighttimeRightImage = view.findViewById(R.id.ImageRighttime_image);
            ImageRightMessageTimeLong = view.findViewById(R.id.ImageRightmessageTimeLong);
            /*right audio*/
            ImageRightaudioLayout = view.findViewById(R.id.ImageRightaudioLayout);
            ImageRightstart = view.findViewById(R.id.ImageRightstart);
            ImageRightchatContentDocumentRight = view.findViewById(R.id.ImageRightchat_document_image);

            ImageRightchatContentMapRight = view.findViewById(R.id.ImageRightchat_map_image);
            ImageRightChatContentMapText = view.findViewById(R.id.ImageRightChat_map_text);
            ImageRightChatContentMapTextSmall = view.findViewById(R.id.ImageRightChat_map_text_small);
            mapRightLayout = view.findViewById(R.id.map_right_layout);
            rightSideSongSeekbar = view.findViewById(R.id.ImageRightseekbar);
            audioDuration = view.findViewById(R.id.audio_right_duration);
            contactRightLayout = view.findViewById(R.id.contact_right_parent_layout);
            contactRightName = view.findViewById(R.id.contact_right_name);
            viewContactRight = view.findViewById(R.id.right_contact_textview);
            centerChatLayout = view.findViewById(R.id.CenterleftchatLayout);
            systemMessageBubble = view.findViewById(R.id.system_message_bubble);

            /*reply*/
            replyfrom = view.findViewById(R.id.replayfrom);
            replymessage = view.findViewById(R.id.replymessage);
            leftChatReplyLayout = view.findViewById(R.id.leftChatReplyLayout);
            rightChatReplyLayout = view.findViewById(R.id.rightChatReplyLayout);
            replyrighttextviewlayout = view.findViewById(R.id.replyrighttextviewlayout);
            replyrightimageviewlayout = view.findViewById(R.id.replyrightimageviewlayout);
            replyimagefrom = view.findViewById(R.id.replayfromimageright);
            replyimageview = view.findViewById(R.id.replyfromimageviewright);

            replyfromleft = view.findViewById(R.id.replayfromleft);
            replymessageleft = view.findViewById(R.id.replymessageleft);
            replylefttextviewlayout = view.findViewById(R.id.replylefttextviewlayout);
            replyleftimageviewlayout = view.findViewById(R.id.replyleftimageviewlayout);
            replayimagefromleft = view.findViewById(R.id.replayfromimageleft);
            replyimageviewleft = view.findViewById(R.id.replyfromimageviewleft);
            left_reply_left_border = view.findViewById(R.id.left_reply_left_border);
            right_reply_right_border = view.findViewById(R.id.right_reply_right_border);

            uploadFailRightImage = view.findViewById(R.id.uploadFailRightImage);
            progressBarRight = view.findViewById(R.id.progressBarRightImage);
        }
    }

    //Chat messages method is used for refresh dynamically new messages
    public void refresh(ChatMessageEntity chatMessageEntity) {
        // Appends to the list given to the constructor, which the caller also holds, and rebinds
        // every row.
        chatMessageEntityList.add(chatMessageEntity);
        notifyDataSetChanged();
    }

    /**
     * A longer incoming list replaces the contents wholesale. Otherwise only one row is patched:
     * the element at the incoming list's last index takes that element's MessageId and, when
     * non-null, its ImagePath. Example: 10 current and 10 incoming update index 9, and 10 current
     * and 8 incoming update index 7. An empty incoming list throws IndexOutOfBoundsException from
     * get(-1).
     */
    public void refreshAll(List<ChatMessageEntity> chatMessageEntityList) {
        if (chatMessageEntityList.size() > this.chatMessageEntityList.size()) {
            List<ChatMessageEntity> chatMessageEntityList_New = new ArrayList<>();
            // Clearing and adding into the same list object keeps the reference shared with the
            // constructor's caller.
            this.chatMessageEntityList.clear();

            this.chatMessageEntityList.addAll(chatMessageEntityList);

        } else {
            this.chatMessageEntityList.get(chatMessageEntityList.size() - 1).MessageId = chatMessageEntityList.get(chatMessageEntityList.size() - 1).MessageId;
            if (chatMessageEntityList.get(chatMessageEntityList.size() - 1).ImagePath != null) {
                this.chatMessageEntityList.get(chatMessageEntityList.size() - 1).ImagePath = chatMessageEntityList.get(chatMessageEntityList.size() - 1).ImagePath;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Blocks the calling thread while it connects and decodes. The nested finally blocks close the
     * stream before disconnecting; an IOException, which includes a malformed URL, is printed and
     * returns null, and decodeStream also returns null for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            Log.i("tag", "URL for bitmap is" + src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * The MIME type comes from everything after the last dot, lower-cased: "photo.JPG" gives
     * "jpg", and "a.b.png" gives "png". An unknown extension leaves the intent with a null
     * type. A missing viewer leads to a toast rather than a crash.
     */
    protected void showDownloadedImageFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String name = file.getName();
        // A name without a dot yields the whole lower-cased name as the extension, because
        // lastIndexOf returns -1 and substring starts at 0; that text is then looked up as is.
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        intent.setDataAndType(Uri.fromFile(file), mime);
        try{
            context.startActivity(intent);
        }catch (android.content.ActivityNotFoundException anfe){
            Toast.makeText(context,"Please install proper image reader in your device to open this file" , Toast.LENGTH_LONG).show();
        }

    }

    protected void showDownloadedDocumentFile(File file) {
        /**
         * Here we show the downloaded document to user as per document type using extensions
         */
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

       if(mimeType==null)
           mimeType = "*/*";

        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), mimeType);

        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity out of the back stack once the user
        // leaves it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        //Using Intent Chooser to show different option for opening an attachment
        Intent chooser = Intent.createChooser(i, "Open File");

        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "Please install proper document reader in your device to open this file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Two decodes: the first reads only the bounds to pick a target size within 612 x 816, the
     * second decodes with an inSampleSize from calculateInSampleSize. The result is then drawn
     * scaled into a bitmap of exactly the target size and turned by its EXIF orientation. Any
     * exception, including one from a failed decode, ends in the outer catch and returns null.
     */
    public Bitmap compressImage(String imagePath) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
            // outHeight, so no pixel memory is used for this pass.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            // The ratio is computed in floating point: 3000/4000 gives 0.75 and 4000/3000 gives
            // about 1.33.
            float imgRatio = (float) actualWidth / actualHeight;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float maxRatio = maxWidth / maxHeight;

//width and height values are set maintaining the aspect ratio of the image
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                // maxRatio is 612/816 = 0.75. Example 3000 x 4000: imgRatio 0.75 equals it, so the
                // height is fixed at 816 and the width at 612.
                // Images already within both limits keep their own size.
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }
//inSampleSize is set to decrease the size of the image
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];
            try {

//    load the bitmap from its path
                bm = BitmapFactory.decodeFile(imagePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                // The output bitmap has exactly the target size. An OutOfMemoryError here is
                // printed and leaves bitmap as the null result of the bounds-only decode, so the
                // Canvas below throws and the method returns null.
                bitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            // After the second decode, outWidth and outHeight describe the sampled bitmap, so
            // ratioX and ratioY stretch it to the target size; scaling about the centre and
            // drawing the bitmap centred on that same point keeps it centred in the output.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            ExifInterface exif;
            try {
                exif = new ExifInterface(imagePath);

                // A missing tag reads as 0. Only the 90, 180 and 270 degree values add a rotation;
                // any other value leaves the matrix unchanged and the size as it is.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.i("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.i("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.i("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.i("EXIF", "Exif: " + orientation);
                }
                // A 90 or 270 degree turn swaps the sides, so a 612 x 459 result comes back as 459
                // x 612. An IOException while reading EXIF keeps the unrotated bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the value until
     * the sampled pixel count is at most twice the requested one. Example 1000 x 1000 to 100 x
     * 900: the ratios round to 1 and 10, so 1 is taken; the cap is 180,000 pixels, and 1,000,000 /
     * 1 and 1,000,000 / 4 = 250,000 exceed it while 1,000,000 / 9 ≈ 111,111 does not, giving 3. A
     * source no larger than the request starts at 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            try {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } catch (Exception e) {
                e.printStackTrace();
                return inSampleSize;
            }
        }
        final float totalPixels = width * height;
        // Twice the requested pixel count: for 612 x 459 that is 561,816, and 4000 x 3000 at
        // sample size 7 gives 12,000,000 / 49 ≈ 244,898, under the cap, so 7 stays.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Opens a title-less dialog holding an image view; Glide loads imageUrl with a placeholder and
     * caches both source data and resized results on disk. Touching outside closes it, and an
     * exception during setup is printed and no dialog appears.
     */
    public void showImageFromUrl(String imageUrl) {
        try {

           Dialog mDialog = new Dialog(context, R.style.MyAlertDialogStyle);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.activity_image_viewer);
            mDialog.setCanceledOnTouchOutside(true);
            ImageView imgview = mDialog.findViewById(R.id.ImageView);
            Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.loadingimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgview);
            mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
