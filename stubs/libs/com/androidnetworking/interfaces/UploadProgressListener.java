// Stand-in for Fast Android Networking's UploadProgressListener (com.amitshekhar.android:android-networking,
// not served by any registry). Called on the main thread as the request body is written.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
