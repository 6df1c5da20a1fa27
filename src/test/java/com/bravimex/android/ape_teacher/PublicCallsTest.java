/*
 * Robolectric tests for public methods the app never calls on its own. They cover `clearCache` and
 * `showFirst` on the home screen, the `DBTools` conversation lookups,
 * `LessionTool.getStudentList`, and the chat's static `changeTarget`. The lookups all derive a
 * conversation id from the sender id, sender type 用户, type 私信 and teacher id t1, so asking again
 * by id, by name or by `MessageInfo` finds the same stored row. `save` writes message rows linked
 * by `bigId`, so the retargeted chat has something to show.
 */
package com.bravimex.android.ape_teacher;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.bravimex.android.ape_teacher.gson.GetStudent;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.userdb.BigMessage;
import com.bravimex.android.ape_teacher.userdb.Message;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.previewlibrary.GPreviewActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The public calls that nothing in the app calls itself. */
public class PublicCallsTest extends AppTest {

    @Test
    public void homeClearCacheToastsAndShowFirstShowsTheTip() throws Exception {
        ActivityController<MainActivity> home = startHome(login());
        home.get().clearCache();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        home.get().showFirst();
        // `showFirst` succeeds when a `TapTargetView` exists anywhere under the window's decor
        // view.
        assertTrue(has((ViewGroup) home.get().getWindow().getDecorView(), TapTargetView.class));
        home.destroy();
    }

    @Test
    public void conversationLookupsStudentListAndChatChangeTarget() throws Exception {
        login();
        DBTools db = DBTools.get(RuntimeEnvironment.getApplication());
        BigMessage a = db.getNewBigMessage("u1", "用户", "私信");
        // The conversation id is the hash of sender id, 用户, 私信 and the teacher id t1.
        assertEquals(("u1" + "用户" + "私信" + "t1").hashCode(), a.getmyId());
        // A second lookup returns the existing conversation rather than a new one; the total of 3
        // below confirms nothing was duplicated.
        assertEquals(a.getmyId(), db.getNewBigMessage("u1", "用户", "私信").getmyId());
        BigMessage b = db.getPrivateBigMessage("u2", "王小红家长");
        assertEquals(("u2" + "用户" + "私信" + "t1").hashCode(), b.getmyId());
        MessageInfo info = new MessageInfo();
        info.setSenderId("u3");
        info.setSenderType("用户");
        info.setDisplayName("刘强");
        info.setHeader(server.base + "/api/userinfo/avator/u3");
        // The `MessageInfo` lookup finds u3's conversation by id whatever name is given. The
        // display name then comes from the info, 刘强.
        BigMessage c = db.getPrivateBigMessage(info);
        assertEquals(db.getPrivateBigMessage("u3", "刘小刚家长").getmyId(), c.getmyId());
        assertEquals("刘强", c.getDisplayName());
        assertEquals(3, DataSupport.findAll(BigMessage.class).size());

        List<String> names = new ArrayList<>();
        for (GetStudent s : LessionTool.get(RuntimeEnvironment.getApplication()).getStudentList("c1")) names.add(s.getRealName());
        // Students of lesson c1 are listed in the server's order.
        assertEquals("[张小明, 王小红, 刘小刚]", names.toString());

        save(a, "u1", "在吗");
        save(c, "u3", "刘小刚今天表现很好");
        ActivityController<com.bravimex.android.ape_teacher.chat.ui.activity.MainActivity> chat = Robolectric.buildActivity(
                com.bravimex.android.ape_teacher.chat.ui.activity.MainActivity.class,
                new Intent().putExtra("BigMessageId", "" + a.getmyId())).setup();
        waitFor(() -> "张伟".equals(((TextView) chat.get().findViewById(R.id.title_name)).getText().toString()));
        // `changeTarget` switches the open chat to the stored conversation c. The list then holds
        // only c's single message and the title shows 刘强.
        com.bravimex.android.ape_teacher.chat.ui.activity.MainActivity.changeTarget(DataSupport.where("Myid = ?", "" + c.getmyId()).findFirst(BigMessage.class));
        waitFor(() -> texts(chat.get().findViewById(R.id.chat_list)).contains("刘小刚今天表现很好"));
        assertEquals("刘强", ((TextView) chat.get().findViewById(R.id.title_name)).getText().toString());
        assertEquals(1, recyclerView(chat.get().findViewById(R.id.chat_list)).getAdapter().getItemCount());
        // the new partner's avatar opens, not the old conversation's
        row(chat.get().findViewById(R.id.chat_list), 0).findViewById(R.id.chat_item_header).performClick();
        assertEquals(Collections.singletonList(server.base + "/api/userinfo/avator/u3"),
                nextStartedActivity(GPreviewActivity.class).getStringArrayListExtra(GPreviewActivity.EXTRA_URLS));
        chat.destroy();
    }

    private static void save(BigMessage talk, String sender, String text) {
        // `bigId` links the message to its conversation; the creation time is the current time.
        Message m = new Message();
        m.setBigId(talk.getmyId());
        m.setText(text);
        m.setSenderId(sender);
        m.setSenderType("用户");
        m.setCreateTime(new Date());
        m.save();
    }

    private static boolean has(ViewGroup group, Class<?> type) {
        // Depth-first search through the child views for any instance of the given type.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) || child instanceof ViewGroup && has((ViewGroup) child, type)) return true;
        }
        return false;
    }
}
