/*
 * Robolectric tests that post homework and parent feedback from the teacher app, with media picked
 * through `MediaPickerActivity`, to the test server held in `server`. `pick` taps a picker button,
 * checks the request code and answers with file paths. `png` and `write` make the files on disk.
 * After submit, `assertStored` compares the server's media records and stored bytes with those
 * files in order. Both tests first make the server answer with an empty reply to check the failure
 * dialog, and then remove that answer so the second submit succeeds.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Activity.PostFedBackActivity;
import com.bravimex.android.ape_teacher.Activity.PostFedBackDetailActivity;
import com.bravimex.android.ape_teacher.Activity.PostHomeWorkActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediapicker.MediaPickerActivity;
import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post homework and parent feedback: text, picked media (one removed), submit to the server. */
public class PostWithMediaTest extends AppTest {

    @Test
    public void postHomeworkWithPickedMediaOneRemoved() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostHomeWorkActivity.class);
        // The lesson, class time and index extras select class c1, class time ct2 and its position
        // 1.
        intent.putExtra("lessionId", "c1");
        intent.putExtra("classTimeId", "ct2");
        intent.putExtra("index", 1);
        Activity post = start(PostHomeWorkActivity.class, intent);
        type(post, R.id.post_homework_title, "音阶作业");
        type(post, R.id.post_homework_textWork, "C大调音阶弹十遍");
        // Two 8×8 PNG images and a video file whose bytes are plain text.
        File a = png("a.png"), b = png("b.png"), video = write(new File(post.getCacheDir(), "c.mp4"), "fake video c.mp4".getBytes());
        // Images are requested with code 23 and videos with code 24.
        pick(post, R.id.post_homework_submitImage, 23, a, b);
        pick(post, R.id.post_homework_submitVideo, 24, video);
        EasyRecyclerView media = post.findViewById(R.id.post_homework_myWorkView);
        // Three media rows are expected, a, b and the video, and the upload hint hides once any
        // media is listed.
        waitFor(() -> row(media, 2) != null);
        assertEquals(View.GONE, post.findViewById(R.id.upload_hint_layout).getVisibility());
        assertTrue(texts(row(media, 2)).contains(video.getPath()));

        // Removing row 1 drops b, so the video moves up to row 1 and the count falls to 2.
        row(media, 1).findViewById(R.id.only_image_sd_close).performClick();
        waitFor(() -> media.getRecyclerView().getAdapter().getItemCount() == 2 && row(media, 1) != null);
        assertTrue(texts(row(media, 1)).contains(video.getPath()));

        // a reply that is not JSON is reported
        answer("/api/homework/class/c1/", "");
        // With the empty reply in place, the submit fails and 发布作业失败 appears as a dialog title.
        post.findViewById(R.id.post_homework_submitButton).performClick();
        waitFor(() -> "发布作业失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        unanswer("/api/homework/class/c1/");

        post.findViewById(R.id.post_homework_submitButton).performClick();
        // The screen finishes on success, and the toast confirms the post.
        waitFor(post::isFinishing);
        assertEquals("发布作业成功", ShadowToast.getTextOfLatestToast());
        // Every ct2 record must carry the typed title and question, and the kept media a and the
        // video in that order. Exactly three such records must exist.
        int records = 0;
        for (State.HomeWork h : server.state.homework)
            if (h.classTimeId.equals("ct2")) {
                records++;
                assertEquals("音阶作业", h.title);
                assertEquals("C大调音阶弹十遍", h.question);
                assertStored(h.questionMediaFileList, a, video);
            }
        assertEquals(3, records);
    }

    @Test
    public void feedbackToPickedStudentsStoresTextStarsMedia() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostFedBackActivity.class);
        intent.putExtra("lessionId", "c1");
        intent.putExtra("index", 1);
        intent.putExtra("classTimeId", "ct2");
        Activity choose = start(PostFedBackActivity.class, intent);
        EasyRecyclerView list = choose.findViewById(R.id.febback_recyclerView);
        // The list loads from the server, so the test waits until both rows are there.
        waitFor(() -> row(list, 1) != null);
        // s3 already has feedback (status 2): hidden
        assertEquals(2, list.getRecyclerView().getAdapter().getItemCount());
        assertFalse(texts(list).contains("刘小刚"));
        assertEquals("王小红", texts(row(list, 1)).trim());
        // Selecting 王小红 and confirming must pass only her id, s2, to the detail screen.
        row(list, 1).performClick();
        choose.findViewById(R.id.fedback_sure_button).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(Arrays.asList("s2"), next.getStringArrayListExtra("studentIds"));

        Activity detail = start(PostFedBackDetailActivity.class, next);
        File image = png("d.png");
        pick(detail, R.id.fed_back_submitImage, 23, image);
        type(detail, R.id.fed_back_textWork, "今天进步很大");
        ((ViewGroup) detail.findViewById(R.id.fed_back_star)).getChildAt(3).performClick();
        // An empty reply to the student-list update makes the first submit fail with 发布反馈失败.
        answer("/api/feedback/update/studentList", "");
        detail.findViewById(R.id.fed_back_submitButton).performClick();
        waitFor(() -> "发布反馈失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        unanswer("/api/feedback/update/studentList");
        detail.findViewById(R.id.fed_back_submitButton).performClick();
        waitFor(detail::isFinishing);
        assertEquals("反馈已发送", ShadowToast.getTextOfLatestToast());
        // The newest feedback record on the server is the one just sent.
        State.Feedback sent = server.state.feedback.get(server.state.feedback.size() - 1);
        assertEquals("s2", sent.studentId);
        assertEquals("今天进步很大", sent.text);
        assertEquals(4f, sent.star, 0);
        assertStored(sent.mediaFileList, image);
        // After the feedback, s2's status for ct2 is 2 and s1's stays 1.
        assertEquals(2, server.state.status("ct2", "s2").status);
        assertEquals(1, server.state.status("ct2", "s1").status);
    }

    /** Taps the picker button, checks the picker was asked for that request code and answers with the files. */
    private static void pick(Activity screen, int button, int code, File... files) {
        // The request code is compared in full here, because these screens start the picker
        // directly.
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(code, asked.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        // The picker's answer lists the paths under `extra_result_selection_path`, in the order
        // the files were given.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    /** The server kept these files, in this order, with their types and bytes. */
    private void assertStored(List<State.Media> media, File... files) throws Exception {
        // The sizes must match first, so the loop below never indexes past the media list.
        assertEquals(files.length, media.size());
        for (int i = 0; i < files.length; i++) {
            String path = media.get(i).path;
            // Each stored path ends with `-` plus the file name. The last path segment is the key
            // of the bytes in `server.files`, and those bytes must equal the file on disk.
            assertTrue(path, path.endsWith("-" + files[i].getName()));
            // The media type is video for .mp4 files and image for any other file.
            assertEquals(files[i].getName().endsWith(".mp4") ? "video" : "image", media.get(i).type);
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), server.files.get(path.substring(path.lastIndexOf('/') + 1)));
        }
    }

    /** A small PNG image in the cache folder. */
    private static File png(String name) throws Exception {
        // An 8×8 ARGB bitmap is compressed to PNG at quality 100; the length check makes sure the
        // file was really written.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        File f = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), image.toByteArray());
        assertTrue(f.length() > 0);
        return f;
    }
}
