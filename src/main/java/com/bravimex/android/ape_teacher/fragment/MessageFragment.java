/*
 * Shows the current user's conversation list from the local database, newest last message first,
 * and polls the server every waitTime milliseconds for messages received since the newest stored
 * incoming one. Each fetched batch is saved to the database, pushed into the adapter, posted on
 * the EventBus one message at a time, and raised as a system notification with the sender's
 * avatar. Tapping a row or receiving a CreateNewMessage event opens the chat screen with request
 * code 3; on return the list is reloaded and that conversation is marked read. onCreateView
 * registers on the EventBus and starts polling, and onDestroyView undoes both, so the two must
 * stay paired.
 */
package com.bravimex.android.ape_teacher.fragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Adapter.Message_listitem_Adapter;
import com.bravimex.android.ape_teacher.Events.CreateNewMessage;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.chat.ui.activity.MainActivity;
import com.bravimex.android.ape_teacher.gson.Message;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.lib.SwipeRecycleView;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.userdb.BigMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class MessageFragment extends Fragment {

    private SwipeRecycleView recyclerView;

    /**
     * Static, so every instance shares it; autoUpdate reads it each time it schedules, so a change
     * through setWaitTime or onActivityResult takes effect from the next scheduled run, not the
     * one already pending.
     */
    public static  int waitTime = 6000 ;

    private Message_listitem_Adapter adapter;

    private List<BigMessage> bigMessageList;

    private List<Message> messageList;

    /**
     * One builder is reused for every notification, so its settings carry over between calls.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;

    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_layout, null);
        recyclerView = (SwipeRecycleView) view.findViewById(R.id.message_layout_recyclerView);
        // EventBus throws if the same subscriber registers twice, so a second onCreateView without
        // the matching onDestroyView would fail here.
        EventBus.getDefault().register(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Only BigMessage rows whose UserId equals the logged-in account name are listed, ordered
        // by lastMessage descending.
        adapter = new Message_listitem_Adapter(DataSupport.where("UserId = ?", DBTools.getNowUser().getAccountName()).
                order("lastMessage desc").
                find(BigMessage.class),getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new Message_listitem_Adapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // The id travels as a string; request code 3 is what onActivityResult checks to
                // refresh the list afterwards.
                intent.putExtra("BigMessageId", "" + adapter.checkItem(position));
                startActivityForResult(intent, 3);
            }
        });
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(getActivity());
        // The first poll runs after waitTime, so a freshly shown list reflects only the database
        // until then.
        autoUpdate();
        return view;
    }

        /**
         * Reschedules itself after every run, so polling continues as long as getActivity() is
         * non-null when the next run is posted. Each onCreateView call starts the chain, and
         * onDestroyView removes it. The Handler binds to the main looper, so the adapter calls run
         * on the UI thread.
         */
        private void autoUpdate()
        {
            if (getActivity() != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateBigMessageWithDb();
                        getAllMessage();
                        // getAllMessage returns as soon as its worker thread starts, so runs are
                        // spaced by waitTime no matter how long the network call takes.
                        autoUpdate();
                    }
                }, waitTime);
            }
        }

        public static void setWaitTime(int waitTime)
        {
            MessageFragment.waitTime = waitTime;
        }

        private void showNotification(String title , String content, Bitmap bitmap)
        {
            mBuilder.setContentTitle(title).setContentText(content)
                    .setLargeIcon(bitmap).setSmallIcon(R.drawable.ape_icon).setWhen(System.currentTimeMillis())
                    .setTicker("有新消息!").setDefaults(Notification.DEFAULT_SOUND);
            // The fixed id 10 means each new notification replaces the previous one, so only the
            // latest message stays in the shade.
            notificationManager.notify(10, mBuilder.build());

        }

        /**
         * Fetches messages newer than a since-date, stores them, and hands them to the UI,
         * notifications and EventBus subscribers. The since-date starts at now minus three days;
         * if a stored incoming message (isMe = 0) exists for this account, its createTime is used
         * instead.
         */
        private void getAllMessage()
        {
            try
            {
                // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int.
                Date date = new Date(new Date().getTime() - (3 * 24 * 60 * 60 * 1000));
                try
                {
                    com.bravimex.android.ape_teacher.userdb.Message messageLatest=DataSupport.where("UserId = ? and isMe = 0", DBTools.getNowUser().getAccountName()).
                            order("createTime desc").findFirst(com.bravimex.android.ape_teacher.userdb.Message.class);
                    // When no row matches, findFirst yields null and this call throws; the catch
                    // below keeps the default.
                    date = messageLatest.getCreateTime();
                }catch (Exception e)
                {
                    // no received message stored yet: keep the three-day default
                }
                // date is reassigned above, so the anonymous Runnable needs this unchanged copy to
                // capture.
                Date finalDate = date;
                // Android forbids network calls on the main thread, so the request runs on a new
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            String responseData = MyUntil.get().GetMessage(getResources().getString(R.string.apeUrl) + "/api/message/receive/" + Tools.DateToInstant(finalDate));
                            // An empty JSON array skips parsing, saving and all notifications.
                            if (!responseData.equals("[]")) {
                                Gson gson = new GsonBuilder()
                                        .serializeNulls()
                                        .create();
                                // Each poll keeps its own batch for the UI runnable below.
                                final List<Message> messageList = gson.fromJson(responseData, new TypeToken<List<Message>>() {
                                }.getType());
                                // Saved from the worker thread before the UI sees the batch.
                                DBTools.saveMessageToDB(messageList, getActivity());
                                // Adapter changes must happen on the UI thread, so the batch is
                                // handed over here.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                        adapter.updateView(messageList);
                                        // Gson can return null for a "null" body, so the
                                        // notification loop is skipped in that case.
                                        if(messageList != null) {
                                            System.out.println("com.bravimex.android.ape_teacher.Activity.MainActivity.viewPager.getCurrentItem() = " + com.bravimex.android.ape_teacher.Activity.MainActivity.viewPager.getCurrentItem());
                                            for (final Message message : messageList) {
                                                // Avatar download is a network call, so each message
                                                // gets its own thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            Bitmap bitmap;
                                                            // An empty avatar path uses the bundled nologin
                                                            // drawable; otherwise the avatar bytes are fetched
                                                            // and decoded.
                                                            if (message.getDisplayAvatorPath().equals(""))
                                                        {
                                                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nologin, null);
                                                        }else
                                                        {
                                                            bitmap = Tools.byteToBitmap(MyUntil.get().GetUserAvator(message.getDisplayAvatorPath()));
                                                        }
                                                            // Posting back to the UI thread keeps all uses of
                                                            // the shared builder on one thread. Since every
                                                            // notification uses id 10, the one left showing is
                                                            // whichever download finishes last, not necessarily
                                                            // the newest message.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        showNotification(message.getDisplayName(), message.getText(), bitmap);
                                                                    }catch(Exception e)
                                                                    {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        }catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }
                                        try{
                                            // Each Message is posted separately, so subscribers to
                                            // Message receive one event per message; a null list
                                            // throws and is caught below.
                                            for (Message mes :messageList)
                                            {
                                                EventBus.getDefault().post(mes);

                                            }
                                        }catch (NullPointerException nullError)
                                        {
                                            nullError.printStackTrace();
                                        }
                                         }catch (Exception e)
                                         {
                                             e.printStackTrace();
                                         }
                                     }
                                     });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (JsonSyntaxException syntaxError)
            {
                syntaxError.printStackTrace();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * notification测试
         * @param id
         */
        private void notifyMessage(String id)
        {
            // Raises a full-screen notification that opens MainActivity for the given
            // BigMessageId, under id 1 so it does not replace the id-10 message notifications.
            try {
                String channelId = "default";
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notification;
                // Notification channels exist only from API 26, so older devices skip this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //设置渠道
                    notificationManager.createNotificationChannel(new NotificationChannel("channel_id_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH));
                }
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("BigMessageId", id);
                    // A PendingIntent may fire outside an activity task, which requires NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//加入新的栈
                    // With request code 0 and FLAG_UPDATE_CURRENT, a later call rewrites the
                    // extras of the existing PendingIntent, so the most recent id wins.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notification = new NotificationCompat.Builder(getActivity(), channelId)
                            .setContentTitle("测试notification")
                            .setContentText("This is content text")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .setAutoCancel(false)
                            .setFullScreenIntent(pendingIntent, true);

                    notificationManager.notify(1, notification.build());
            }catch (Exception e)
            {
                e.printStackTrace();
            }
         }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // getActivity() can still be non-null after the view is gone, so removing the queued
        // runnable is what actually stops the polling chain.
        handler.removeCallbacksAndMessages(null);
    }

        /**
         * Reloads the adapter from the database, then rewrites the relative send time of rows that
         * currently have a view holder. findViewHolderForAdapterPosition returns null for rows not
         * laid out, and those are skipped. It relies on adapter.bigMessageList indexes matching
         * adapter positions.
         */
        private void updateTime()
        {
            try {
                adapter.updateBigMessageWithDb();
                for (int i = 0; i < adapter.getcount(); i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        if (holder instanceof Message_listitem_Adapter.ViewHolder) {
                            Message_listitem_Adapter.ViewHolder viewHolder = (Message_listitem_Adapter.ViewHolder) holder;
                            viewHolder.sendTime.setText(Tools.DateWithNow(adapter.bigMessageList.get(i).getLastMessage()));
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    /**
     * MAIN delivery means the activity starts on the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startNewMessage(CreateNewMessage createNewMessage)
    {
        BigMessage bigMessage = createNewMessage.getBigMessage();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("BigMessageId",""+bigMessage.getmyId());
        startActivityForResult(intent,3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3)
        {
            adapter.updateBigMessageWithDb();
            // The returned intent is expected to carry the BigMessageId that was opened.
            adapter.BigMessageReaded(data.getStringExtra("BigMessageId"));
            // Resets the shared interval to 6000 ms for the next scheduled poll.
            waitTime = 6 * 1000;
        }
    }
}
