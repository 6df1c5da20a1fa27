/*
 * Collects static helpers for the screens: date labels relative to today, a phone number check,
 * image and video picking, scaled bitmap decoding, image display through Universal Image Loader,
 * and the avatar kept in the MyUser row. Most date helpers go through format, which builds a new
 * SimpleDateFormat in the default locale on each call, so their day and year comparisons work on
 * local calendar dates. Only GetImg needs the instance returned by get.
 */
package com.bravimex.android.ape_teacher.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravimex.android.ape_teacher.Base.MediaFileBase;
import com.bravimex.android.ape_teacher.userdb.MyUser;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.previewlibrary.GPreviewBuilder;

import es.dmoral.toasty.Toasty;
import mediapicker.MediaPickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class Tools {
    private static Tools tools;

    private Tools() {}

    // Universal Image Loader is set up by MyApplication
    public static Tools get(Context context) {
        if (tools == null) tools = new Tools();
        return tools;
    }

    // 异步加载网络图片
    public void GetImg(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * 时间
     */
    // 服务器的时间文本（java.time.Instant，例如 2018-03-05T01:00:00Z）
    public static Date InstantStringToDate(String instant) {
        // Instant.parse throws DateTimeParseException for text it cannot read, and that exception
        // reaches the caller.
        return new Date(Instant.parse(instant).toEpochMilli());
    }

    public static String DateToInstant(Date date) {
        return Instant.ofEpochMilli(date.getTime()).toString();
    }

    public static String DateToLessionType(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    public static String DateToMYD(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String DateToHourAndMin(Date date) {
        return format("HH:mm", date);
    }

    // 聊天里的时间：今天 10:20 / 昨天 10:20 / 03-05 10:20 / 2017-03-05 10:20
    public static String DateWithNow(Date date) {
        // Today and yesterday are tested before the year check because both usually fall in the
        // current year. A later date in this year also lands in the MM-dd branch.
        if (dateSameDayDate(date, new Date())) return "今天 " + format("HH:mm", date);
        if (dateSameDayDate(date, yesterday())) return "昨天 " + format("HH:mm", date);
        if (sameYear(date)) return format("MM-dd HH:mm", date);
        return format("yyyy-MM-dd HH:mm", date);
    }

    // 消息列表里的时间：10:20 / 昨天 / 03-05 / 2017-03-05；还没有消息的会话不显示时间
    public static String DateWithNowMessage(Date date) {
        if (date == null) return "";
        if (dateSameDayDate(date, new Date())) return format("HH:mm", date);
        if (dateSameDayDate(date, yesterday())) return "昨天";
        if (sameYear(date)) return format("MM-dd", date);
        return format("yyyy-MM-dd", date);
    }

    // 日历控件的日子（月份从1开始）是否就是这一天
    public static boolean calendarEqualDate(com.haibin.calendarview.Calendar calendar, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from 0, so 1 is added to match the calendar control's month; March
        // is 2 here and 3 there.
        return calendar.getYear() == c.get(Calendar.YEAR) && calendar.getMonth() == c.get(Calendar.MONTH) + 1
                && calendar.getDay() == c.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean dateSameDayDate(Date date1, Date date2) {
        // Compares the formatted day strings, so only the local date counts and the time is
        // ignored: 23:59 and 00:01 of the next day differ.
        return format("yyyy-MM-dd", date1).equals(format("yyyy-MM-dd", date2));
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date yesterday() {
        Calendar c = Calendar.getInstance();
        // Stepping back one day through Calendar keeps the time of day and crosses month and year
        // starts.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    private static boolean sameYear(Date date) {
        return format("yyyy", date).equals(format("yyyy", new Date()));
    }

    /**
     * 其它
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    // 11位、以1开头的手机号
    public static boolean isRealPhone(String phone) {
        // matches needs the whole string to fit, so a country prefix or spaces fail; null returns
        // false.
        return phone != null && phone.matches("1\\d{10}");
    }

    // 选图片，结果在 onActivityResult 的 requestCode 23
    public static void chooseImage(Activity activity) {
        MediaPickerActivity.start(activity, 23, false);
    }

    // 选视频，结果在 onActivityResult 的 requestCode 24
    public static void chooseVideo(Activity activity) {
        MediaPickerActivity.start(activity, 24, true);
    }

    // 缩小读取本地图片
    public static Bitmap fileToBitMap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size. sampleSize then doubles until both sides divided
        // by it are at most 480: a 2000×1500 image stops at 8 and decodes to about 250×187.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > 480 || options.outHeight / sampleSize > 480) sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    // 全屏查看一张图片（本地路径或网址）
    public static void showFullImage(View view, Activity activity, String path) {
        List<MediaFileBase> list = new ArrayList<>();
        // The preview library takes a list, so the single path is wrapped in a one-item list
        // opened at index 0.
        list.add(new MediaFileBase(path));
        GPreviewBuilder.from(activity).setData(list).setCurrentIndex(0).start();
    }

    public static void ShowSuccessToast(Activity activity, String message, boolean finish) {
        Toasty.success(activity, message, Toast.LENGTH_SHORT).show();
        if (finish) activity.finish();
    }

    // 第一次运行的提示
    public static void ShowFirstRun(Activity activity, View view, String title, String description,
                                   TapTargetView.Listener listener) {
        TapTargetView.showFor(activity, TapTarget.forView(view, title, description), listener);
    }

    // 显示本地保存的头像（图片加载器还在加载的旧头像不再显示到这里）
    public static void getMyAvatorForUser(ImageView imageView) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        // Reads the first MyUser row; with no row or no stored bytes, the image view keeps what it
        // already shows.
        MyUser user = DataSupport.findFirst(MyUser.class);
        Bitmap bitmap = user == null ? null : byteToBitmap(user.getUserAvator());
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }

    public static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so byteToBitmap gets the same pixels
        // back.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap byteToBitmap(byte[] bytes) {
        // null or empty bytes give null; decodeByteArray also returns null for bytes it cannot
        // decode.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
