package com.evnenia.superbean.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evnenia.superbean.R;
import com.evnenia.superbean.http.HttpRequest;
import com.evnenia.superbean.utils.FileUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk (extra "downloadurl") in a background thread into the app's own
 * download folder, hands it to the package installer and stops itself. The url goes through the same
 * backend setting as every request (see HttpRequest).
 */
public class DownLoadService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or an empty url ends this start at once.
        final String downloadUrl = intent == null ? null : intent.getStringExtra("downloadurl");
        if (TextUtils.isEmpty(downloadUrl)) {
            // stopSelf(startId) stops the service only if no later start has arrived since, so a
            // newer download keeps it alive.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The network can't be used on the main thread. The result is posted back to the main
        // looper because the toast and startActivity run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(downloadUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null) {
                            install(apk);
                        } else {
                            Utils.showToast(getText(R.string.network_request_failed).toString());
                        }
                        stopSelf(startId);
                    }
                });
            }
        }, "DownLoadService").start();
        return START_NOT_STICKY;
    }

    /**
     * Saves the file at url into the download folder; null when it could not be fetched.
     */
    private File download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpRequest.resolve(url)).openConnection();
            // Allows 15 s to connect and 30 s between reads; a timeout throws and the download
            // ends as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e("download " + url + ": " + connection.getResponseCode());
                return null;
            }
            // The file is named after the last path segment of the given url, not the resolved
            // one, with "superbean.apk" when there is none. A file of the same name is
            // overwritten.
            String name = Uri.parse(url).getLastPathSegment();
            try (InputStream in = connection.getInputStream()) {
                return FileUtils.save(in, new File(downloadDir(), TextUtils.isEmpty(name) ? "superbean.apk" : name));
            }
        } catch (Exception e) {
            // Any failure, including a malformed url or a write error, gives null and then the
            // failure toast.
            LogUtils.e("download " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The app's external download folder (no storage permission needed there), else its cache.
     */
    private File downloadDir() {
        // Null when external storage is not available.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getCacheDir(), "download");
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens the package installer on the apk; from Android 7 on, through the app's FileProvider.
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed to start an activity from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
