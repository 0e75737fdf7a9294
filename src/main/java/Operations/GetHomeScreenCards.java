/*
 * Downloads the home-screen card images for the activity id in the
 * R.string.HomeScreenCardActivityId resource. doInBackground runs LongOperationGetMediaFile
 * synchronously to get a JSON list of file-entry strings. It then runs
 * DownLoadHomeScreenFileOperation synchronously for each entry and passes the Base64 result to
 * perfomAction. perfomAction decodes the bytes and, if they form a bitmap, saves them through
 * SaveImageoDirectory and adds an attachment row through MedicineMainActivity.addAttatchmentsToDB.
 * The loop and perfomAction share the urlLink and localFileName fields, and the task result is
 * always null.
 */
package Operations;

import Utils.HomeScreenCardFileDetails;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.AttatchmentsEntity;
import com.RalriMex.model.FileDownloadRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class GetHomeScreenCards extends AsyncTask<String, Void, JSONObject> {

    Activity act = null;
    String url = "";
    Gson gson = null;
    byte[] getByteArray = null;
    /**
     * Used only to call addAttatchmentsToDB, with act passed as the context.
     */
    MedicineMainActivity mainActivity = new MedicineMainActivity();
    String fileEntryJson = "";
    String activityGuid = "";
    String localFilePath = null;
    String localFileName = null;
    String urlLink = null;
    private static final String MyPREFERENCES = null;
    /**
     * Opened in the constructor and written in SaveImageoDirectory to set the ShowHomeScreenCard
     * flag.
     */
    SharedPreferences app_preference = null;

    public GetHomeScreenCards(Activity activity, String url) {
        this.act = activity;
        this.url = url;
        activityGuid = act.getString(R.string.HomeScreenCardActivityId);
        app_preference = act.getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Both helper operations are invoked through doInBackground directly, so they run
        // synchronously on this task's worker thread rather than as separate tasks.
        LongOperationGetMediaFile operationGetMediaFile = new LongOperationGetMediaFile(
                act, act.getString(R.string.HomeScreenCardActivityId));
        gson = new Gson();
        try {
            FileDownloadRequest getFileNamesRequest = new FileDownloadRequest();
            getFileNamesRequest.ActivityGuid = activityGuid;
            Gson gson = new Gson();
            // The request body, carrying only the ActivityGuid, is placed on the operation's json
            // field before its doInBackground is called with the same url.
            operationGetMediaFile.json = gson.toJson(getFileNamesRequest);
            String fileNamesJson = operationGetMediaFile
                    .doInBackground(url);
            // The response is parsed as a list of strings, each itself a JSON entry. A null or
            // empty list skips the loop and nothing is saved.
            List<String> files = gson.fromJson(
                    fileNamesJson, new TypeToken<List<String>>() {
                    }.getType());

            if(files != null && files.size() != 0 ) {
                for (int j = 0; j < files.size(); j++) {
                    // urlLink is reset for each entry, so an entry without a link stores null
                    // rather than the previous entry's link.
                    urlLink = null;
                    fileEntryJson = files.get(j);
                    HomeScreenCardFileDetails homeScreenCardFileDetails = gson.fromJson( fileEntryJson, HomeScreenCardFileDetails.class);
                    if(homeScreenCardFileDetails.urlLink != null)
                         urlLink = homeScreenCardFileDetails.urlLink;
                    localFileName = homeScreenCardFileDetails.fileName;
                    FileDownloadRequest fileDownloadRequest = new FileDownloadRequest();
                    fileDownloadRequest.ActivityGuid = activityGuid;
                    // FileName carries the whole entry JSON string, not just its fileName.
                    fileDownloadRequest.FileName = fileEntryJson;
                    String json = gson.toJson(fileDownloadRequest);
                    DownLoadHomeScreenFileOperation downloadOperation = new DownLoadHomeScreenFileOperation();
                    downloadOperation.fileToDownload = fileEntryJson;
                    downloadOperation.ActivityId = activityGuid;
                    downloadOperation.act = act;
                    downloadOperation.json = json;

                    // perfomAction reads the urlLink and localFileName set above for this same
                    // entry, so they must be assigned before this call.
                    perfomAction(downloadOperation.doInBackground(url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

    }




    private void perfomAction(String base64String) {

        try {

            // Strips one leading and one trailing double quote before decoding, so a quoted
            // response "abc" becomes abc.
            String b64 = base64String.replaceAll("^\"|\"$", "");
            getByteArray = Base64.decode(b64, Base64.DEFAULT);
            // BitMapFactory used to scale the Down loaded image to
            // make it fit to phone screen size
            // getBitMap method is used to scale the down loaded image
            // to fit to the phone
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(getByteArray, 0,
                    getByteArray.length, options);

            int scaleTo = 640;
            int widthTmp = options.outWidth;
            // The integer division happens before the float conversion, so the factor counts whole
            // 640-pixel widths: 1920 gives 3, 1000 gives 1, and any width under 640 gives 0, which
            // BitmapFactory treats like 1.
            float divideBy = (widthTmp / scaleTo);
            int scale = (int) divideBy;

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            InputStream is = new ByteArrayInputStream(getByteArray);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // This sampled decode decides whether anything is saved; undecodable bytes return null
            // and skip both the file and the database row.
            bitmap = BitmapFactory.decodeByteArray(getByteArray, 0,
                    getByteArray.length, options);
            if (null != bitmap) {
                // The original full-size bytes are written, not the downsampled bitmap.
                SaveImageoDirectory(getByteArray, localFileName);

                AttatchmentsEntity attatchmentsEntity = new AttatchmentsEntity();
                attatchmentsEntity.AttatchmentsName =  localFileName;
                attatchmentsEntity.ActivityGuid = activityGuid;
                // FilePath records the entry's urlLink, which may be null, rather than the local
                // file path.
                attatchmentsEntity.FilePath = urlLink;
                mainActivity.addAttatchmentsToDB(
                        act, attatchmentsEntity);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Writes imgName under <external storage>/RalriMex/HomeScreenCards, replacing any existing
     * file with that name.
     */
    public void SaveImageoDirectory(byte[] imageBytes, String imgName) {
        try {



            String extStorageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            // The folders are created under external storage on first use; mkdirs also creates any
            // missing parents.
            File strageDirectry = new File(extStorageDirectory + "/RalriMex");
            if (!strageDirectry.exists()) {
                strageDirectry.mkdirs();
            }

            File infoFilePath = strageDirectry.getParentFile();
            File cardsDirectory = new File(strageDirectry + "/HomeScreenCards");
            if (!cardsDirectory.exists()) {
                cardsDirectory.mkdirs();
            }
            File cardFile = new File(cardsDirectory, imgName);
            // The canonical-path check stops a name containing ".." or separators from resolving
            // outside HomeScreenCards. Such names return without writing or setting the flag.
            if (!cardFile.getCanonicalPath().startsWith(
                    cardsDirectory.getCanonicalPath() + File.separator)) {
                return;
            }
            // localFilePath is recorded before any write, so it is set even when imageBytes is
            // null.
            localFilePath = cardsDirectory + "/" + imgName;
            if (cardFile.exists()) {
                cardFile.delete();
            }

            FileOutputStream fileOutPutStream = null;
            ByteArrayOutputStream bufferedOS = null;

            if (imageBytes != null) {

                bufferedOS = new ByteArrayOutputStream();

                // The stream is opened with append false so the file is truncated, and close runs
                // in finally even if the write fails.
                fileOutPutStream = new FileOutputStream(cardFile, false);
                try {
                    fileOutPutStream.write(imageBytes);
                    fileOutPutStream.flush();
                } finally {
                    fileOutPutStream.close();
                }
            }

            // The flag is set after any save that passed the path check, even when imageBytes
            // was null and nothing was written.
            SharedPreferences.Editor editor = app_preference.edit();
            editor.putBoolean("ShowHomeScreenCard", true);
            editor.commit();


        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }



}
