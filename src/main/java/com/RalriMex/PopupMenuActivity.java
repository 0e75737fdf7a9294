/*
 * Offers a drop-down attachment menu anchored to a view and turns the chosen entry into a system
 * picker request, and separately writes picked or received content into per-type folders on
 * external storage. showPopup needs the Activity given to the one-argument constructor, because
 * the popup, the toasts and startActivityForResult all go through the activity field, which the
 * no-argument constructor leaves null. Picker results come back to that activity's
 * onActivityResult under request code 1 for images and 5 for documents, not to this class.
 * SaveImage does not depend on the popup: it picks a folder from the file name's extension and
 * records the category in the isGallery, isVideo, isAudio and isDocument fields. It then reads
 * those fields to choose between compressing the bitmap and writing raw bytes.
 */
package com.RalriMex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class PopupMenuActivity extends Activity {

    LinearLayout galleryLayout, documentLayout;
    /**
     * Category flags set by SaveImage: each recognised extension makes exactly one of them true,
     * and they are read a few lines later to decide how the file body is written. Because they are
     * fields, a call that returns early leaves the previous call's values in place.
     */
    boolean isGallery = false, isAudio = false, isVideo = false, isDocument = false;
    static final int REQUEST_VIDEO_CAPTURE = 4;
    Uri selectedImageUri;
    String savePath = null;
    File directory = null;
    String filename = null;
    String imagePath = null;
    Bitmap bitmap = null;
    /**
     * Request codes handed to startActivityForResult; the receiving activity must match on
     * SELECT_FILE_GALLERY (1) for images and REQUEST_PICK_FILE (5) for documents.
     */
    private static int SELECT_FILE_GALLERY = 1, SELECT_FILE_CAMERA = 2, SELECT_FILE_AUDIO = 3;
    Boolean isSDPresent = false;
    static final int REQUEST_PICK_FILE = 5;
    Activity activity;


    public PopupMenuActivity() {

    }

    public PopupMenuActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the attachment menu under v and wires its two rows. Each row checks storage state at
     * click time, so storage that was unmounted after the popup opened is still caught. The popup
     * is dismissed after either click, whether or not a picker was launched.
     */
    void showPopup(View v) {
        final PopupWindow popup = PopupHelper.newBasicPopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_attachement, null);
        popup.setContentView(popupView);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(v);

        galleryLayout = popupView.findViewById(R.id.gallerylayout);
        documentLayout = popupView.findViewById(R.id.documentlayout);

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the MEDIA_MOUNTED state counts as usable; every other state, such as shared
                // or removed, leads to the toast.
                isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                if (isSDPresent) {
                    getPhotoFromGallery(activity, SELECT_FILE_GALLERY);
                } else {
                    Toast.makeText(activity, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                }
                popup.dismiss();
            }
        });
        documentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                if (isSDPresent) {
                    getDocumentFromPhone(activity, REQUEST_PICK_FILE);
                } else {
                    Toast.makeText(activity, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                }

                popup.dismiss();
            }
        });
    }

    /**
     * Method to get photo from gallery
     */
    private void getPhotoFromGallery(Activity activity, int requestCode) {
        // Below API 19 the generic GET_CONTENT action is wrapped in a chooser. From API 19 on,
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE opens the storage picker, which returns a
        // URI that can be opened as a stream. Both branches send SELECT_FILE_GALLERY, so the
        // result code is 1 on every API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent,
                    "Select file to upload "), SELECT_FILE_GALLERY);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, SELECT_FILE_GALLERY);
        }

    }

    private void getDocumentFromPhone(Activity activity, int requestCode) {
        Intent in;
        String manufacturer = Build.MANUFACTURER;
        // The condition reduces to API 19 or later on any manufacturer other than the one named
        // here. For example, API 28 on another maker's device gets ACTION_OPEN_DOCUMENT with the
        // office and text MIME list. Older APIs, or that maker, get GET_CONTENT limited to PDF
        // inside a chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && manufacturer.equalsIgnoreCase("Xiaomi"))) {
            in = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            in.addCategory(Intent.CATEGORY_OPENABLE);
            in.setType("*/*");
            in.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain", "application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/xls", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        } else {
            in = new Intent();
            in.setType("application/pdf");
            in.setAction(Intent.ACTION_GET_CONTENT);
            in = Intent.createChooser(in, "Select file");
        }
        activity.startActivityForResult(in, REQUEST_PICK_FILE);
    }


    /**
     * Writes one file named by imagePath when isImage is true, otherwise by Videopath when
     * isVideoFile is true. isImage is tested first, so Videopath is ignored if both flags are set.
     * Images come from finalBitmap; video, audio and documents come from fileByte. Nothing is
     * returned, and write failures are only printed.
     */
    public void SaveImage(Bitmap finalBitmap, String imagePath, String Videopath, byte[] fileByte, boolean isImage, boolean isVideoFile) {
        String filepath = Environment.getExternalStorageDirectory().toString();
        // All four category folders are created on every call, whatever category the file turns
        // out to be, so they exist after any call that reaches this point.
        directory = new File(filepath + "/HealthBox");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Create a storage directory for videos
        File media_storage = new File(directory + "/" + "HealthBox Videos");
        File audioDirectory = new File(directory + "/" + "HealthBox Audio");
        File imagesDirectory = new File(directory + "/" + "HealthBox Images");
        File DirFile = new File(directory + "/" + "HealthBox Document");
        if (!media_storage.exists()) {
            media_storage.mkdirs();
        }
        if (!audioDirectory.exists()) {
            audioDirectory.mkdirs();
        }
        if (!imagesDirectory.exists()) {
            imagesDirectory.mkdirs();
        }
        if (!DirFile.exists()) {
            DirFile.mkdirs();
        }
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname;
        File file;
        // Matching is case-sensitive and done only on the ending. "photo.JPG" matches none of the
        // lists, ends with file == null and is not saved. The name is joined to the chosen folder
        // as given, so "scan.pdf" lands in the document folder.
        if (isImage) {
            if (imagePath.endsWith(".jpg")
                    || imagePath.endsWith(".png")
                    || imagePath.endsWith(".jpeg")) {
                file = new File(imagesDirectory, "" + imagePath);
                fname = imagesDirectory + "/" + "" + imagePath;
                isGallery = true;
                isVideo = false;
                isAudio = false;
                isDocument = false;
            } else if (imagePath.endsWith(".mp4")
                    || imagePath.endsWith(".3gp")
                    || imagePath.endsWith(".avi")
                    || imagePath.endsWith(".mkv")) {
                file = new File(media_storage, "" + imagePath);
                fname = media_storage + "/" + "" + imagePath;
                isGallery = false;
                isVideo = true;
                isAudio = false;
                isDocument = false;
            } else if (imagePath.endsWith(".mp3")
                    || imagePath.endsWith(".ogg")
                    || imagePath.endsWith(".m4a")
                    || imagePath.endsWith(".amr")) {
                file = new File(audioDirectory, "" + imagePath);
                fname = audioDirectory + "/" + "" + imagePath;
                isGallery = false;
                isVideo = false;
                isAudio = true;
                isDocument = false;
            } else if (imagePath.endsWith(".pdf")
                    || imagePath.endsWith(".doc")
                    || imagePath.endsWith(".docx")
                    || imagePath.endsWith(".ppt")
                    || imagePath.endsWith(".pptx")
                    || imagePath.endsWith(".xls")
                    || imagePath.endsWith(".xlsx")
                    || imagePath.endsWith(".txt")) {
                file = new File(DirFile, "" + imagePath);
                fname = DirFile + "/" + "" + imagePath;
                isGallery = false;
                isVideo = false;
                isAudio = false;
                isDocument = true;
            } else {
                file = null;
            }

        } else if (isVideoFile) {
            if (Videopath.endsWith(".jpg")
                    || Videopath.endsWith(".png")
                    || Videopath.endsWith(".jpeg")) {
                file = new File(imagesDirectory, "" + Videopath);
                fname = imagesDirectory + "/" + "" + Videopath;
                isGallery = true;
                isVideo = false;
                isAudio = false;
                isDocument = false;
            } else if (Videopath.endsWith(".mp4")
                    || Videopath.endsWith(".3gp")
                    || Videopath.endsWith(".avi")
                    || Videopath.endsWith(".mkv")) {
                file = new File(media_storage, "" + Videopath);
                fname = media_storage + "/" + "" + Videopath;
                isGallery = false;
                isVideo = true;
                isAudio = false;
                isDocument = false;
            } else if (Videopath.endsWith(".mp3")
                    || Videopath.endsWith(".ogg")
                    || Videopath.endsWith(".m4a")
                    || Videopath.endsWith(".amr")) {
                file = new File(audioDirectory, "" + Videopath);
                fname = audioDirectory + "/" + "" + Videopath;
                isGallery = false;
                isVideo = false;
                isAudio = true;
                isDocument = false;
            } else if (Videopath.endsWith(".pdf")
                    || Videopath.endsWith(".doc")
                    || Videopath.endsWith(".docx")
                    || Videopath.endsWith(".ppt")
                    || Videopath.endsWith(".pptx")
                    || Videopath.endsWith(".xls")
                    || Videopath.endsWith(".xlsx")) {
                // This document list has no .txt entry, so a .txt Videopath falls to the else
                // below and is not saved, whereas the isImage branch accepts .txt.
                file = new File(DirFile, "" + Videopath);
                fname = DirFile + "/" + "" + Videopath;
                isGallery = false;
                isVideo = false;
                isAudio = false;
                isDocument = true;
            } else {
                file = null;
            }

        } else {
            file = null;
        }
        // Unsupported file type: nothing to save
        if (file == null) {
            return;
        }
        // Any existing file with the same name is removed first and the stream is opened with
        // append false, so a repeated save replaces the old copy.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);

            if (isGallery) {

                // The bitmap branch always encodes JPEG at quality 90 whatever extension the name
                // carries, so a ".png" name still receives JPEG bytes.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (isVideo || isAudio || isDocument) {
                out.write(fileByte);
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This close covers the case where compress or write throws before the close inside
            // the try is reached.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
