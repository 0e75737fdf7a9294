// Stand-in for Fabric's AsyncTask (io.fabric.sdk.android:fabric, not served by any registry). Fabric's class
// is a copy of the platform AsyncTask, so this hands on to android.os.AsyncTask: execute() runs
// onPreExecute on the calling thread, doInBackground on a background thread, and onProgressUpdate,
// onPostExecute and onCancelled on the main thread; get() waits for the result.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
