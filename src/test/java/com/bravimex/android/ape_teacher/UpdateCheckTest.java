/*
 * Robolectric tests of the update check. Opening home after login shows a dialog with the server's
 * version name, notes and release date. Confirming it, with storage permission granted, starts
 * DownLoadService, and running that service on a file from the test server starts a
 * package-install view intent for the written file. When the server reports version 1.0, the
 * dialog, the label and the need-show variants of CheckUpdate all report the app as current, while
 * 1.0.1 makes the label announce an update.
 */
package com.bravimex.android.ape_teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.LoginActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.Until.DownLoadService;
import com.bravimex.android.ape_teacher.lib.CheckUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at home start, its dialog, the download service and the up-to-date case. */
public class UpdateCheckTest extends AppTest {

    /**
     * This throws, failing the test, when the dialog lacks the id or the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOffersNewVersionAndDownloadInstallsIt() throws Exception {
        MainActivity main = start(MainActivity.class, login());
        // The check is polled rather than read at once, until the latest alert dialog carries the
        // update layout.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updateapk_version_name) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("version 2.0", text(dialog, R.id.updateapk_version_name));
        assertEquals("1. 作业可以批复\n2. 修复已知问题", text(dialog, R.id.updateapk_version_info));
        // The release date is shown as LocalDate's year-month-day text with dashes, five days
        // before today as set on the server.
        assertEquals("发布时间:" + LocalDate.now().minusDays(5), text(dialog, R.id.updateapk_version_time));

        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so the confirm click can start the download service.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.updateapk_version_confirmButton).performClick();
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        String url = download.getStringExtra("downloadurl");
        // Only the scheme and the .apk ending are checked, not the whole URL the server supplies.
        assertTrue(url, url.startsWith("https://") && url.endsWith(".apk"));

        // the service as the framework runs it, pointed at a file of the stand-in server
        download.putExtra("downloadurl", server.base + "/files/t1.png");
        while (shadowOf(app).getNextStartedActivity() != null) ;   // the permission requests so far
        // buildService(...).create() runs only onCreate, so onStartCommand is called by hand with
        // the changed intent to start the download.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // peek leaves the intent queued, so the next line still receives the install intent once
        // the download has finished.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's file must hold exactly the served bytes, which shows the service
        // wrote the whole body to the path it hands on.
        assertArrayEquals(server.files.get("t1.png"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void upToDateVersionShowsNoUpdate() throws Exception {
        server.state.version.version = "1.0";
        // A plain LoginActivity is enough as the host, since the three checks are called directly.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView label = new TextView(activity);
        CheckUpdate.checkUpdate(activity);
        CheckUpdate.checkUpdateWithTextView(activity, label);
        CheckUpdate.checkUpdateNeedShow(activity);
        // All three checks run together, so this waits until both an alert dialog exists and the
        // label has text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && label.length() > 0);
        // Settling lets any remaining dialog appear before the assertions below look at every
        // shown dialog.
        settle();
        assertEquals("您已经是最新版本", label.getText().toString());
        assertEquals("您已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No shown dialog may use the update layout, so none of the three checks offered a
        // download.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertNull(d.findViewById(R.id.updateapk_version_name));

        // A version that differs only in its third part must still count as newer.
        server.state.version.version = "1.0.1";
        CheckUpdate.checkUpdateWithTextView(activity, label);
        waitFor(() -> label.getText().toString().equals("有更新啦!"));
    }
}
