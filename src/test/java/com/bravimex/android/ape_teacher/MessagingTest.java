/*
 * Robolectric tests that drive the teacher app's messaging against the test server held in
 * `server`. They cover the contact-parent flow, the polled message list with its unread badge and
 * notification, and the poll chain after a view rebuild. They also cover sending and receiving in
 * the chat, and the storage and time-label rules of `DBTools` and `ChatTime`. Each test calls
 * `login()` before it touches screens or the LitePal store. Parent-side traffic goes through
 * `parentSends` over raw HTTP. Messages reach the app either through the fragment's poll, which
 * runs by idling the main looper, or through `deliver`, which stores a message and posts it on the
 * default EventBus.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.ChooseLessionActivity;
import com.bravimex.android.ape_teacher.Activity.ShowAllStudentActivity;
import com.bravimex.android.ape_teacher.chat.adapter.ChatAdapter;
import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.bravimex.android.ape_teacher.chat.ui.ChatTime;
import com.bravimex.android.ape_teacher.chat.ui.activity.MainActivity;
import com.bravimex.android.ape_teacher.fragment.MessageFragment;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.userdb.BigMessage;
import com.bravimex.android.ape_teacher.userdb.Message;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mediapicker.MediaPickerActivity;
import stubserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact a parent, the message list, the chat, and the rules of the store and the chat's time labels. */
public class MessagingTest extends AppTest {

    @Test
    public void contactParentOpensChatWithTheStudentsParent() throws Exception {
        // `login()` signs the teacher in and returns the intent that starts the home screen; the
        // controller is kept so the screen can be destroyed at the end.
        ActivityController<?> home = startHome(login());
        Activity main = (Activity) home.get();
        ((NavigationView) main.findViewById(R.id.leftView)).getMenu().performIdentifierAction(R.id.nav_CONNTECT_PARENT, 0);
        // The drawer item starts the lesson chooser for a result, and the shadow records that
        // request so the test can answer it.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a support-library fragment that starts an
        // activity for result packs its own index into the upper bits of the code.
        assertEquals(119, pick.requestCode & 0xffff);
        ChooseLessionActivity lessons = start(ChooseLessionActivity.class, pick.intent);
        // The lesson list loads from the server, so the test waits for the row before looking it
        // up again to click it.
        waitFor(() -> rowWith(lessons.findViewById(R.id.only_recyclerView), "钢琴基础班") != null);
        rowWith(lessons.findViewById(R.id.only_recyclerView), "钢琴基础班").performClick();
        // Handing the chooser's result intent back to the home activity is what makes it start the
        // student list.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(lessons).getResultIntent());

        // The chosen lesson 钢琴基础班 must arrive as lesson id c1.
        Intent show = nextStartedActivity(ShowAllStudentActivity.class);
        assertEquals("c1", show.getStringExtra("lessionId"));
        ShowAllStudentActivity students = start(ShowAllStudentActivity.class, show);
        waitFor(() -> rowWith(students.findViewById(R.id.only_recyclerView), "张小明") != null);
        rowWith(students.findViewById(R.id.only_recyclerView), "张小明").performClick();

        Intent open = nextStartedActivity(MainActivity.class);
        // The chat finds its conversation by the `BigMessageId` extra, which matches the `Myid`
        // column of the stored `BigMessage`.
        BigMessage talk = DataSupport.where("Myid = ?", open.getStringExtra("BigMessageId")).findFirst(BigMessage.class);
        // Joining the three fields checks sender u1, sender type 用户 and type 私信 in one assertion.
        assertEquals("u1" + "用户" + "私信", talk.getSenderId() + talk.getSenderType() + talk.getType());
        ActivityController<MainActivity> chat = Robolectric.buildActivity(MainActivity.class, open).setup();
        // The chat title shows the parent's display name once the conversation is loaded.
        waitFor(() -> "张伟".equals(((TextView) chat.get().findViewById(R.id.title_name)).getText().toString()));
        chat.destroy();
        // back without writing: the next poll lists the conversation, which has no message and so no time
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(rows(main, R.id.message_layout_recyclerView, 1).get(0).contains("张"));
        home.destroy();
    }

    @Test
    public void parentsMessageBecomesUnreadRowWithNotification_badgeDragClears_deleteRemoves() throws Exception {
        // With a 6000 ms wait, idling the looper for 6 seconds runs exactly one poll.
        MessageFragment.setWaitTime(6000);
        Intent intent = login();
        // The parent sends before the home screen starts, so the very first poll already finds the
        // message.
        parentSends("u1", "t1", "私信", "老师好");
        ActivityController<?> home = startHome(intent);
        Activity main = (Activity) home.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));   // the first poll
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The row and the single notification come from the same poll answer, so both are awaited
        // together.
        waitFor(() -> rowWith(main.findViewById(R.id.message_layout_recyclerView), "老师好") != null
                && shadowOf(nm).size() == 1);
        View row = rowWith(main.findViewById(R.id.message_layout_recyclerView), "老师好");
        TextView badge = row.findViewById(R.id.qq_point);
        assertTrue(texts(row).contains("张伟"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals("张伟", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        BigMessage stored = DataSupport.findFirst(BigMessage.class);
        // The store must agree with the badge: one unread message, and the stored message is not
        // marked as the teacher's own.
        assertEquals(1, stored.getNotRead());
        Message message = DataSupport.findFirst(Message.class);
        assertEquals("老师好", message.getText());
        assertFalse(message.getMe());

        // All three events share one down and event time `t`; the badge is pressed at (0,0),
        // dragged to (400,400) and released there.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            badge.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], step[1], 0));
        // A released drag hides the badge and sets the stored unread count to 0.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, DataSupport.findFirst(BigMessage.class).getNotRead());
        // The mark-unread action restores both the badge text and the stored count to 1.
        row.findViewById(R.id.tv_to_unread).performClick();
        assertEquals("1", badge.getText().toString());
        assertEquals(1, DataSupport.findFirst(BigMessage.class).getNotRead());

        // another parent's message puts a new row on top: the shifted row still opens and deletes its own
        parentSends("u2", "t1", "私信", "王芳的问题");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));   // the next poll
        View list = main.findViewById(R.id.message_layout_recyclerView);
        // The first row is laid out here, before the poll's answer arrives, so the shifted row is
        // bound in its new position afterwards.
        row(list, 0);   // laid out before the poll's answer comes
        waitFor(() -> texts(row(list, 0)).contains("王芳的问题"));
        // The first conversation is looked up by its text because the new message pushed it down
        // from position 0.
        View mine = rowWith(list, "老师好");
        mine.performClick();
        // Opening the row must pass its own conversation id, not the id of the row that now sits
        // at its old position.
        assertEquals("" + stored.getmyId(), nextStartedActivity(MainActivity.class).getStringExtra("BigMessageId"));
        // Delete removes both the row and the stored `BigMessage`, so only 王芳's row is left.
        mine.findViewById(R.id.tv_to_delete).performClick();
        assertTrue(rows(main, R.id.message_layout_recyclerView, 1).get(0).contains("王芳的问题"));
        assertNull(DataSupport.where("Myid = ?", "" + stored.getmyId()).findFirst(BigMessage.class));
        home.destroy();
    }

    @Test
    public void rebuiltMessageTabKeepsOnePollChain() throws Exception {
        MessageFragment.setWaitTime(6000);
        // `answer` makes every request to this path get `[]` and returns a counter of those
        // requests.
        AtomicInteger polls = answer("/api/message/receive/", "[]");
        ActivityController<?> home = startHome(login());   // the profile refresh makes the tab's view again
        // With a 6 s wait, 10 s of idling holds one poll at 6 s, the next being due at 12 s. A
        // second chain started by the rebuilt view would push the count above 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertEquals(1, polls.get());
        home.destroy();
    }

    @Test
    public void chatShowsHistory_sendsTextImageVoice_receivesLive_storesGroupMessages() throws Exception {
        login();
        // t0 is ten minutes in the past, so all three stored messages are older than the current
        // time.
        long t0 = System.currentTimeMillis() - 600_000;
        // The three messages are at t0, t0+30 s and t0+180 s.
        DBTools.saveMessageToDB(app(fromParent("第一条", t0), fromParent("半分钟后", t0 + 30_000),
                fromParent("三分钟后", t0 + 180_000)), RuntimeEnvironment.getApplication());
        BigMessage talk = DataSupport.findFirst(BigMessage.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("BigMessageId", "" + talk.getmyId())).setup();
        MainActivity chat = controller.get();
        RecyclerView list = ((EasyRecyclerView) chat.findViewById(R.id.chat_list)).getRecyclerView();
        ChatAdapter bubbles = (ChatAdapter) list.getAdapter();
        waitFor(() -> list.getChildCount() == 3);
        // The first bubble always has a time label. The one 30 s later is within a minute and has
        // none, and the one 3 minutes later has one again.
        assertEquals("[true, false, true]", "[" + label(list, 0) + ", " + label(list, 1) + ", " + label(list, 2) + "]");
        assertTrue(texts(list).contains("半分钟后"));

        type(chat, R.id.edit_text, "明天见");
        chat.findViewById(R.id.emotion_send).performClick();
        // Right after the tap the new bubble is in state 3. It must reach 5, with no 发送中 text left
        // in the list, once the server has taken it.
        assertEquals(3, bubbles.getItem(3).getSendState());
        waitFor(() -> bubbles.getItem(3).getSendState() == 5 && !texts(list).contains("发送中"));
        // `lastTo("u1")` is the server's newest message addressed to the parent, so it shows what
        // the chat really sent.
        assertEquals("明天见", lastTo("u1").text);
        assertTrue(DataSupport.findLast(Message.class).getMe());

        // The file count is taken before the image and voice uploads; it must grow by exactly 2.
        int files = server.files.size();
        chat.findViewById(R.id.emotion_add).performClick();
        waitFor(() -> withText(chat.findViewById(R.id.viewpager), "图片") != null);
        withText(chat.findViewById(R.id.viewpager), "图片").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The image bytes are copied from the server's own t1.png into the cache, so the upload
        // carries a real image file.
        String image = write(new File(chat.getCacheDir(), "photo.png"), server.files.get("t1.png")).getPath();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(MediaPickerActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(image))));
        waitFor(() -> bubbles.getItem(4).getSendState() == 5);
        assertEquals("image", lastTo("u1").mediaFile.type);
        // A `MessageInfo` posted on the default EventBus with a file path and a 3000 voice time is
        // how the chat receives a voice message here.
        MessageInfo voice = new MessageInfo();
        voice.setFilepath(write(new File(chat.getCacheDir(), "voice.m4a"), new byte[]{1, 2, 3}).getPath());
        voice.setVoiceTime(3000);
        EventBus.getDefault().post(voice);
        waitFor(() -> bubbles.getItem(5).getSendState() == 5);
        assertEquals("audio", lastTo("u1").mediaFile.type);
        assertEquals(files + 2, server.files.size());

        // A private message from the open chat's partner appears live in the list.
        deliver(parentSends("u1", "t1", "私信", "好的，谢谢"));
        waitFor(() -> texts(list).contains("好的，谢谢"));
        // A group message is stored but not shown in the private chat. Its conversation id is the
        // hash of group id plus teacher id.
        deliver(parentSends("u1", "g1", "群聊", "各位家长好"));
        assertFalse(texts(list).contains("各位家长好"));
        BigMessage group = DataSupport.where("Myid = ?", "" + ("g1" + "t1").hashCode()).findFirst(BigMessage.class);
        assertEquals("钢琴基础班家长群", group.getDisplayName());
        // A group conversation's last text is prefixed with the sender's display name.
        assertEquals("张伟: 各位家长好", group.getLastMessageText());
        assertEquals("各位家长好", DataSupport.where("bigId = ?", "" + group.getmyId()).findFirst(Message.class).getText());
        controller.destroy();
    }

    @Test
    public void chatTimeLabelsAfterOneMinute_storeKeysAndUnreadCounts() throws Exception {
        Date t0 = new Date();
        // `reCreate(null)` starts the label rule afresh, so the first date always gets a label.
        ChatTime.reCreate(null);
        assertTrue(ChatTime.needShow(t0));
        // Exactly 60 s after the last label is not enough; 61 s is. 100 s is only 39 s after the
        // label shown at 61 s, so it gets none.
        assertFalse(ChatTime.needShow(new Date(t0.getTime() + 60_000)));
        assertTrue(ChatTime.needShow(new Date(t0.getTime() + 61_000)));
        assertFalse(ChatTime.needShow(new Date(t0.getTime() + 100_000)));

        login();
        // A message with empty text and an image file; its stored text becomes [图片].
        State.Message media = fromParent("", t0.getTime() + 1000);
        media.mediaFile = new State.Media("image", server.base + "/files/t1.png");
        // A group message from the same parent goes to a separate conversation keyed by g1.
        State.Message group = fromParent("大家好", t0.getTime() + 2000);
        group.groupId = "g1";
        group.type = "群聊";
        DBTools.saveMessageToDB(app(fromParent("在吗", t0.getTime()), media, group), RuntimeEnvironment.getApplication());

        // The private conversation's id is the hash of sender id, sender type, type and teacher
        // id.
        BigMessage talk = DataSupport.where("Myid = ?", "" + ("u1" + "用户" + "私信" + "t1").hashCode()).findFirst(BigMessage.class);
        // The count of 2 covers the text message and the media message, but not the group message.
        assertEquals(2, talk.getNotRead());
        // The conversation's last text shows the media type as [image], while the message row
        // keeps [图片] as its text.
        assertEquals("[image]", talk.getLastMessageText());
        List<Message> talkMessages = DataSupport.where("bigId = ?", "" + talk.getmyId()).find(Message.class);
        assertEquals(2, talkMessages.size());
        assertEquals("[图片]", talkMessages.get(1).getText());
        assertEquals("image", talkMessages.get(1).getMediaType());
        BigMessage groupTalk = DataSupport.where("Myid = ?", "" + ("g1" + "t1").hashCode()).findFirst(BigMessage.class);
        assertEquals("群聊", groupTalk.getType());
        assertEquals(1, groupTalk.getNotRead());
        assertEquals(1, DataSupport.where("bigId = ?", "" + groupTalk.getmyId()).find(Message.class).size());
        // Exactly two conversations exist: one private and one group.
        assertEquals(2, DataSupport.findAll(BigMessage.class).size());
    }

    // ---- helpers ----

    /** A parent logs in with a plain HTTP client and sends a message (API rows 1 and 25); returns the copy for t1. */
    private State.Message parentSends(String parent, String target, String type, String text) throws Exception {
        // The parent logs in with a fixed password; the session cookie is the part of `Set-Cookie`
        // before the first `;`.
        HttpURLConnection login = post("/api/session", "{\"username\":\"" + parent + "\",\"password\":\"12345678\"}", null);
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // A group message targets type 群聊 and any other message targets 老师; the media fields are
        // sent empty.
        HttpURLConnection send = post("/api/message", "{\"message\":\"" + text + "\",\"targetId\":\"" + target
                + "\",\"targetType\":\"" + (type.equals("群聊") ? "群聊" : "老师") + "\",\"type\":\"" + type + "\",\"mediaFileUrl\":\"\",\"mediaFileType\":\"\"}", cookie);
        assertEquals(200, send.getResponseCode());
        // The copy addressed to t1 is the one the teacher's poll will receive.
        return lastTo("t1");
    }

    private HttpURLConnection post(String path, String json, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code makes the request go out and complete, so callers can read
        // headers and the code straight away.
        c.getResponseCode();
        return c;
    }

    private State.Message lastTo(String receiver) {
        // The server's message list is read under the server's lock, from the newest message back;
        // the result is null when nothing is addressed to the receiver.
        synchronized (server) {
            for (int i = server.state.messages.size() - 1; i >= 0; i--)
                if (server.state.messages.get(i).receiverId.equals(receiver)) return server.state.messages.get(i);
        }
        return null;
    }

    private State.Message fromParent(String text, long time) {
        // Builds a private message from parent u1 (张伟) to teacher t1, with the time as an ISO-8601
        // instant string.
        State.Message m = new State.Message();
        m.receiverId = "t1";
        m.groupId = "";
        m.type = "私信";
        m.senderId = "u1";
        m.senderType = "用户";
        m.displayName = "张伟";
        m.displayAvatorPath = server.base + "/api/userinfo/avator/u1";
        m.text = text;
        m.createTime = Instant.ofEpochMilli(time).toString();
        return m;
    }

    /** The server's messages as the app reads them from /api/message/receive. */
    private static List<com.bravimex.android.ape_teacher.gson.Message> app(State.Message... messages) {
        // A Gson round trip converts the server's records into the app's own message type, field
        // by field by name.
        Gson gson = new Gson();
        List<com.bravimex.android.ape_teacher.gson.Message> list = new ArrayList<>();
        for (State.Message m : messages) list.add(gson.fromJson(gson.toJson(m), com.bravimex.android.ape_teacher.gson.Message.class));
        return list;
    }

    /** What MessageFragment does with a polled message: store it, then post it to the open chat. */
    private static void deliver(State.Message m) {
        // The message is stored before it is posted, so the chat can find it in the store when the
        // event arrives.
        List<com.bravimex.android.ape_teacher.gson.Message> list = app(m);
        DBTools.saveMessageToDB(list, RuntimeEnvironment.getApplication());
        EventBus.getDefault().post(list.get(0));
    }

    /** The list row (EasyRecyclerView or RecyclerView) that shows the text, or null. */
    private static View rowWith(View list, String text) {
        // Only rows that are currently laid out are searched, so a row scrolled off screen is not
        // found.
        RecyclerView rv = recyclerView(list);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    private static boolean label(RecyclerView list, int position) {
        // The view holder must be bound at that position, otherwise this throws before any
        // comparison.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chat_item_time).getVisibility() == View.VISIBLE;
    }

    /**
     * Depth-first search for a `TextView` whose text equals the given text exactly; it returns
     * null when there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
