package com.RalriMex.ChatFiles;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.ChatMessageEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URLConnection;

/**
 * Uploads a chat picture: the message (APIFor "ChatPicture", Base64 ChatPictureBinary and
 * ThumbNailBinary, MimeType, SeoFilename, PictureType) is posted as JSON to the chat endpoint. A
 * document or audio file comes without its bytes; they are read from its local file (ImagePath, else
 * the MediaPath it was picked from) and sent the same way under that file's name and type. The
 * reply, which carries the stored file's Id and ImagePath, goes to onResponseReceived on the UI
 * thread; it is "" on a reply other than 200 or an error.
 */
public abstract class UploadingMediaImageFile extends AsyncTask<String, String, String> {

    ChatMessageEntity chatMessage;

    public UploadingMediaImageFile(ChatMessageEntity chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String path = chatMessage.ImagePath != null ? chatMessage.ImagePath : chatMessage.MediaPath;
            if (chatMessage.ChatPictureBinary == null && path != null && new File(path).isFile()) {
                File file = new File(path);
                chatMessage.ChatPictureBinary = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
                chatMessage.SeoFilename = file.getName();
                chatMessage.MimeType = URLConnection.guessContentTypeFromName(file.getName());
                chatMessage.PictureType = "Chat_Mobile";
                chatMessage.APIFor = "ChatPicture";
            }
            // HTML escaping is off so '=' and '+' in the Base64 data are sent as they are.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(chatMessage);

            return MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + "chat", "POST", json, 15000, 30000);
        } catch (Exception e) {
            Log.d("UploadingMediaImageFile", "Error:" + e.getMessage());
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        onResponseReceived(result);
    }

    public abstract void onResponseReceived(String result);
}
