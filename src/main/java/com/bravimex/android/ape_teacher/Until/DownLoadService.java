/*
 * Downloads an update apk and opens the system installer for it. IntentService runs onHandleIntent
 * on its own worker thread, one intent at a time. The "downloadurl" extra is streamed into
 * update.apk in the app's external files directory, and installApk is called only after the file
 * is fully written and closed. Any failure, including a non-200 status, lands in one catch block,
 * which posts a toast to the main thread.
 */
package com.bravimex.android.ape_teacher.Until;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的 apk（intent 的 "downloadurl"），下载完成后打开安装界面。
 */
public class DownLoadService extends IntentService {

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String url = intent.getStringExtra("downloadurl");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // A 5 second limit applies to connecting only; no read timeout is set, so a stalled
            // download can block the worker.
            conn.setConnectTimeout(5 * 1000);
            // A non-200 status is thrown so that it shows the same toast as a network error, for
            // example "下载失败: HTTP 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + conn.getResponseCode());
            // The file name is fixed, so each download overwrites the previous apk.
            File file = new File(getExternalFilesDir(null), "update.apk");
            InputStream is = conn.getInputStream();
            OutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) fos.write(buffer, 0, len);
            fos.close();
            is.close();
            conn.disconnect();
            installApk(file);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("下载失败: " + e.getMessage());
        }
    }

    // 安装apk
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // This is started from a Service, not an Activity, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showToast(final String text) {
        // The worker thread has no Looper for a Toast, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
