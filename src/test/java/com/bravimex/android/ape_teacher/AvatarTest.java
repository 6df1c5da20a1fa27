/*
 * Drives the drawer's avatar change from start to finish in one test. Tapping the avatar starts a
 * document pick, and the pick result starts a crop. The test writes the crop's output file itself,
 * as an outside crop screen would. It then waits for the app to save the cropped bytes on the
 * stored MyUser row, upload them so the server's photo URL changes, and show them in the drawer.
 * The get helper reads the server's avatar endpoint back over HTTP so the uploaded bytes can be
 * compared.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.userdb.MyUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the avatar from the drawer: pick, crop, store, upload. */
public class AvatarTest extends AppTest {

    @Test
    public void pickedAndCroppedAvatarIsStoredAndServed() throws Exception {
        ActivityController<MainActivity> home = startHome(login());
        MainActivity main = home.get();
        main.findViewById(R.id.left_view_userimg).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Only the low 16 bits are compared, so the check still holds if the request went through
        // a support-library fragment, which packs its own index into the upper bits.
        assertEquals(160, pick.requestCode & 0xffff);
        // The bytes of the server's lesson1.png become the picked file, and that file's URI is
        // what the pick result hands back to the activity.
        File picked = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), server.files.get("lesson1.png"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode & 0xffff);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        byte[] cropped = server.files.get("lesson2.png");
        // The app chooses the crop output file through EXTRA_OUTPUT. Writing lesson2.png's bytes
        // there plays the crop screen's part, and because they differ from the picked bytes, later
        // checks can tell which image was kept.
        write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), cropped);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // the crop's worker stores the bytes, then posts the drawer's update
        for (int i = 0; i < 400 && DataSupport.findFirst(MyUser.class).getUserAvator() == null; i++) Thread.sleep(25);

        // The account's photo URL stops ending in /t1.png once the upload has reached the server,
        // so this is the signal that the avatar can be read back.
        waitFor(() -> !server.state.account("t1").photoUrl.endsWith("/t1.png"));
        assertArrayEquals(cropped, get(server.base + "/api/userinfo/avator/t1"));
        byte[] stored = DataSupport.findFirst(MyUser.class).getUserAvator();
        assertTrue(stored.length > 0);
        // the drawer shows the stored avatar: the image loader's late load of the old photo does not replace it
        ImageView avatar = main.findViewById(R.id.left_view_userimg);
        // The bitmap comparison below only means something once no load is pending for this view,
        // so the test waits for the loader to have nothing in flight.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(avatar) == null);
        assertTrue(((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(Tools.byteToBitmap(stored)));
        home.destroy();
    }

    private static byte[] get(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. With a 4096-byte
            // buffer it does not return 0 mid-stream, so the > 0 test drops no data.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
