/*
 * Asks the server whether a newer teacher build exists and, when one does, offers and performs the
 * download. Each of the three check methods fetches the same version URL on a new thread. A JSON
 * reply without a "result" key counts as an available update, and each method then switches to the
 * UI thread to act on it. showUpdateDialog fills a custom dialog from the parsed UpdateInfo. Its
 * confirm button either starts DownLoadService after a storage permission grant on Android N and
 * later, or runs downLoadApk, which streams the APK to the external cache with a progress bar and
 * then hands it to installApk.
 */
package com.bravimex.android.ape_teacher.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.DownLoadService;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.UpdateInfo;
import com.apkfuns.logutils.LogUtils;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CheckUpdate {
    /**
     * This is the silent check: the dialog appears only when an update is available, and otherwise
     * the server's message goes to standard output and nothing is shown. Any network or parse
     * failure is printed and dropped, so the caller gets no signal either way.
     */
    public static void checkUpdate(final Activity activity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request path ends with the installed version name, so the server answers
                    // relative to the running build. GetMessage runs here on the worker thread,
                    // not the UI thread.
                    String resultAll= MyUntil.get().GetMessage(
                            activity.getResources().getString(R.string.apeUrl) +
                                    "/api/appVersion/teacher/update/"+ Tools.getVersionName(activity));
                    LogUtils.e(resultAll);
                    final JSONObject jsonObject=new JSONObject(resultAll);
                    // A reply that has a "result" key means no update; any other object is taken
                    // to be UpdateInfo JSON.
                    if(!jsonObject.has("result")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw string is parsed again with Gson here; the JSONObject is
                                // only used for the key test.
                                UpdateInfo info=new Gson().fromJson(resultAll,UpdateInfo.class);
                                showUpdateDialog(activity,info);
                            }
                        });
                    }else {
                        System.out.println(jsonObject.getString("message"));
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }).start();
    }

    /**
     * Sends the same request as checkUpdate but only writes one of two fixed status texts into the
     * given TextView. The view is changed inside runOnUiThread because Android views may only be
     * touched on the main thread.
     */
    public static void checkUpdateWithTextView(final Activity activity, final TextView textView){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resultAll=MyUntil.get().GetMessage(
                            activity.getResources().getString(R.string.apeUrl) +
                                    "/api/appVersion/teacher/update/"+ Tools.getVersionName(activity));
                    LogUtils.e(resultAll);
                    final JSONObject jsonObject=new JSONObject(resultAll);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!jsonObject.has("result")){
                                textView.setText("有更新啦!");
                            }else {
                                textView.setText("您已经是最新版本");
                            }
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
            }
        }).start();
    }

    /**
     * User-triggered variant: shows the update dialog when an update exists, and a success dialog
     * saying the build is current otherwise.
     */
    public static void checkUpdateNeedShow(final Activity activity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resultAll=MyUntil.get().GetMessage(
                            activity.getResources().getString(R.string.apeUrl) +
                                    "/api/appVersion/teacher/update/"+Tools.getVersionName(activity));
                    LogUtils.e(resultAll);
                    final JSONObject jsonObject=new JSONObject(resultAll);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!jsonObject.has("result")){
                                UpdateInfo info=new Gson().fromJson(resultAll,UpdateInfo.class);
                                showUpdateDialog(activity,info);
                            }else {
                                SYSDiaLogUtils.showSuccessDialog(activity,"检查成功",
                                        "您已经是最新版本",
                                        "好的",true);
                            }
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
            }
        }).start();
    }

    /**
     * Must run on the UI thread because it builds and shows an AlertDialog. The dialog is shown
     * before its text views are filled; the findViewById lookups still work because the inflated
     * layout is the dialog's view. Any exception, such as a null info, is printed and leaves the
     * dialog in whatever state it had reached.
     */
    public static void showUpdateDialog(final Activity activity,UpdateInfo info){
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout updateApk = (LinearLayout) inflater.inflate(R.layout.update_view, null);
            // inflate with a null root returns an unattached view, so this branch normally does
            // nothing; it keeps setView from rejecting a view that already has a parent.
            if (updateApk.getParent() != null) {
                ((ViewGroup) updateApk.getParent()).removeView(updateApk);
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setView(updateApk)
                    .show();

            TextView versionNameView = (TextView) updateApk.findViewById(R.id.updateapk_version_name);
            TextView introView = (TextView) updateApk.findViewById(R.id.updateapk_version_info);
            TextView timeView = (TextView) updateApk.findViewById(R.id.updateapk_version_time);
            TextView cancelButton = (TextView) updateApk.findViewById(R.id.updateapk_version_cancelButton);
            TextView confirmButton = (TextView) updateApk.findViewById(R.id.updateapk_version_confirmButton);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确定按钮对应的操作
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        // On Android N and later the download goes through DownLoadService, with
                        // the APK address passed under the "downloadurl" extra. The service starts
                        // only after RxPermissions reports the storage write permission as
                        // granted; a denial just shows an error toast. Older versions download
                        // in-process via downLoadApk.
                        Intent intent = new Intent(activity,DownLoadService.class);
                        intent.putExtra("downloadurl",
                                "https://res.updates.example/apkDownload/TEACHER.apk");
                        System.out.println("start download!");
                        RxPermissions.getInstance(activity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(b -> {
                                    if (b) {
                                        Toasty.success(activity,"正在下载中",Toast.LENGTH_SHORT).show();
                                        activity.startService(intent);
                                    }else Toasty.error(activity,"SD卡下载权限被拒绝",Toast.LENGTH_SHORT).show();
                                });
                    }else downLoadApk(activity);
                    // The dialog closes right after the click, while the permission request or the
                    // download carries on by itself.
                    alertDialog.dismiss();
                }
            });

            versionNameView.setText("version " + info.getVersion());
            introView.setText(info.getIntro());
            // createDate is parsed as an instant string and reformatted by Tools before display.
            timeView.setText("发布时间:"+ Tools.DateToMYD(Tools.InstantStringToDate(info.getCreateDate())));
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shows a horizontal progress dialog on the calling UI thread, then downloads and installs on
     * a worker thread. The dialog is passed along so getFileFromServer can advance it as bytes
     * arrive.
     */
    private static void downLoadApk(Activity activity) {
        final ProgressDialog progressDialog=new ProgressDialog(activity);  //进度条，在下载的时候实时更新进度，提高用户友好度
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("start download");
                    File file = getFileFromServer("https://res.updates.example/apkDownload/TEACHER.apk", progressDialog, activity);
                    installApk(file, activity);
                    progressDialog.dismiss(); //结束掉进度条对话框
                }catch (Exception e){e.printStackTrace();}
            }
        }).start();
    }

    /**
     * Returns the downloaded file, or null when external storage is not mounted or any step
     * throws. The progress maximum comes from the Content-Length header, which is -1 when the
     * server omits it. The file is always written as update.apk in the app's external cache dir,
     * replacing any earlier download.
     */
    private static File getFileFromServer(String path, ProgressDialog pd, Activity activity) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited, to 5000 ms; no read timeout is set here.
                conn.setConnectTimeout(5 * 1000);
                pd.setMax(conn.getContentLength());
                InputStream is = conn.getInputStream();
                File file = new File(activity.getExternalCacheDir(), "update.apk");
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // Reads up to 1024 bytes at a time and adds each chunk to total. For a 3000-byte
                // file the progress goes 1024, 2048, 3000.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
                fos.close();
                bis.close();
                is.close();
                System.out.println("file.getAbsolutePath() = " + file.getAbsolutePath());
                return file;
            } else {
                System.out.println("not get sd card");
                return null;
            }
        }catch (Exception e){e.printStackTrace(); return null;}
    }

    /**
     *  安装apk
     *
     *  file
     */
    private static void installApk(File file, Activity activity) {
        // Opens the APK with an ACTION_VIEW intent typed as an Android package archive so the
        // system installer can handle it. Any failure is printed and ignored.
        try{
            Intent intent = new Intent();
            //执行动作
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri=null;
            //执行的数据类型
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)uri = Uri.fromFile(file);
            System.out.println("file.exists() = " + file.exists());
            System.out.println("uri = " + uri);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            activity.startActivity(intent);
        }catch (Exception e){e.printStackTrace();}
    }
}
