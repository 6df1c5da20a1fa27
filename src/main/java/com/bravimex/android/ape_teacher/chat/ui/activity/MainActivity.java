/*
 * Shows one stored conversation, private or group. It loads the conversation's history from the
 * LitePal database into a chat list, sends new messages and receives new ones. onCreate finds the
 * conversation record from the "BigMessageId" intent extra and fetches its avatar first if none is
 * stored. It then fills the adapter, synchronously for private chats or from a worker thread for
 * group chats. Outgoing and incoming messages both arrive as EventBus events: outgoing ones are
 * shown at once, then uploaded and posted on a worker thread with the reply applied on the UI
 * thread, and incoming ones are added only when they belong to the open conversation. Static
 * fields let changeTarget switch the conversation from outside the instance.
 */
package com.bravimex.android.ape_teacher.chat.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.ReturnBaseActivity;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.chat.adapter.ChatAdapter;
import com.bravimex.android.ape_teacher.chat.adapter.CommonFragmentPagerAdapter;
import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.bravimex.android.ape_teacher.chat.ui.ChatTime;
import com.bravimex.android.ape_teacher.chat.ui.fragment.ChatFunctionFragment;
import com.bravimex.android.ape_teacher.chat.util.GlobalOnItemClickManagerUtils;
import com.bravimex.android.ape_teacher.chat.util.MediaManager;
import com.bravimex.android.ape_teacher.chat.widget.EmotionInputDetector;
import com.bravimex.android.ape_teacher.lib.NoScrollViewPager;
import com.bravimex.android.ape_teacher.chat.widget.StateButton;
import com.bravimex.android.ape_teacher.fragment.MessageFragment;
import com.bravimex.android.ape_teacher.gson.AllTypeInfo;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.lib.KeyboardChangeListener;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.userdb.BigMessage;
import com.bravimex.android.ape_teacher.userdb.Message;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends ReturnBaseActivity  implements KeyboardChangeListener.KeyBoardListener
{

    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Static, like chatList, bigMessage, nameText, messageInfos and context, so that the static
     * changeTarget, LoadData and getMessageToList can reach them. Each onCreate overwrites them,
     * so they always refer to the most recently created instance.
     */
    private static ChatAdapter chatAdapter;
    private View rootView;
    private static EasyRecyclerView chatList;
    private EmotionInputDetector mDetector;
    private ArrayList<Fragment> fragments;
    private ChatFunctionFragment chatFunctionFragment;
    private CommonFragmentPagerAdapter adapter;
    private ImageView emotionVoice;
    private EditText editText;
    private TextView voiceText;
    private ImageView emotionButton;
    private ImageView emotionAdd;
    private StateButton emotionSend;
    private NoScrollViewPager viewpager;
    private RelativeLayout emotionLayout;
    private LinearLayoutManager layoutManager;
    private int bottomStatusHeight = 0;
    private int listSlideHeight = 0;
    private static BigMessage bigMessage;
    private static AutofitTextView nameText;
    /**
     * Profile cache keyed by sender id, filled by getGroupMessage and getUserAvator, so a sender
     * who appears again reuses the profile fetched the first time.
     */
    private HashMap<String ,User> userHashMap;
    /**
     * Mirrors the adapter's items in the same order. Every add path appends to both this list and
     * chatAdapter, because the click handlers look up messageInfos.get(position) using adapter
     * positions.
     */
    private static List<MessageInfo> messageInfos;
    /**
     * Set to the current instance in onCreate, so that changeTarget can cast it back and call the
     * instance method loadAllMessage.
     */
    static  Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All of the setup sits in one try block. If any step throws, for example when no
        // conversation row matches the extra and bigMessage is null, the rest of onCreate is
        // skipped and the error is only printed.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_activity_main);
            // Requests microphone access with request code 1 only when it is not already granted.
            // The request is asynchronous, so setup continues at once without waiting for the
            // user's answer.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1    );
            }
            MessageFragment.setWaitTime(1000);
            userHashMap = new HashMap<>();
            // Gives each instance a fresh list. ChatTime is reset with null before any history is
            // read, so timestamp decisions start over.
            messageInfos = new ArrayList<MessageInfo>();
            ChatTime.reCreate(null);
            context = this;
            nameText = (AutofitTextView) findViewById(R.id.title_name);
            String bigMessageId = getIntent().getStringExtra("BigMessageId");
            System.out.println(" bigMessageId = " + bigMessageId);
            // Looks up the conversation by its Myid column, using the id string exactly as it came
            // in the intent.
            bigMessage = DataSupport.where("Myid = ?",bigMessageId).findFirst(BigMessage.class);
            // Clears the unread count and persists it before the list is built.
            bigMessage.NotReadToZero();
            bigMessage.save();
            // The result is set up front, so the caller receives the conversation id even when the
            // activity finishes some other way. onBackPressed sets the same extra again.
            Intent intent = new Intent();
            intent.putExtra("BigMessageId",""+bigMessage.getmyId());
            setResult(RESULT_OK,intent);
            setReturnButton(bigMessage.getDisplayName());
            rootView = findViewById(R.id.chat_list_rootview);
            // ADJUST_PAN pans the window instead of resizing it when the keyboard opens. The
            // keyboard listener registered below then scrolls to the last item.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            chatList = (EasyRecyclerView) findViewById(R.id.chat_list);
            emotionVoice = (ImageView) findViewById(R.id.emotion_voice);
            editText = (EditText) findViewById(R.id.edit_text);
            voiceText = (TextView) findViewById(R.id.voice_text);
            emotionButton = (ImageView) findViewById(R.id.emotion_button);
            emotionAdd = (ImageView) findViewById(R.id.emotion_add);
            emotionSend = (StateButton) findViewById(R.id.emotion_send);
            viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
            emotionLayout = (RelativeLayout) findViewById(R.id.emotion_layout);



            // Activates the two @Subscribe methods below, MessageEventBus and getNewMessage.
            // onDestroy unregisters them.
            EventBus.getDefault().register(this);
            initWidget();


            // Keeps the newest message in view whenever the keyboard is shown or hidden. The
            // target is getCount() - 1, the index of the last adapter item.
            new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
                @Override
                public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                    chatList.scrollToPosition(chatAdapter.getCount() - 1);
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }




    }
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Only logs. The scrolling on keyboard changes is done by the anonymous listener
        // registered in onCreate.
        Log.d("ChatActivity",
                "onKeyboardChange() called with: " + "isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");

    }
    private void initWidget() {
        try {
            //填充各控件的数据
            fragments = new ArrayList<>();
            // The pager has exactly one page, ChatFunctionFragment, and shows it at index 0.
            chatFunctionFragment = new ChatFunctionFragment();
            fragments.add(chatFunctionFragment);
            adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            viewpager.setAdapter(adapter);
            viewpager.setCurrentItem(0);

            // Binds all input widgets to one EmotionInputDetector. It is kept in mDetector because
            // the scroll listener uses it to close the panel and keyboard, and onBackPressed asks
            // it whether to intercept the press.
            mDetector = EmotionInputDetector.with(this)
                    .setEmotionView(emotionLayout)
                    .setViewPager(viewpager)
                    .bindToContent(chatList)
                    .bindToEditText(editText)
                    .bindToEmotionButton(emotionButton)
                    .bindToAddButton(emotionAdd)
                    .bindToSendButton(emotionSend)
                    .bindToVoiceButton(emotionVoice)
                    .bindToVoiceText(voiceText)
                    .build();

            GlobalOnItemClickManagerUtils globalOnItemClickManager = GlobalOnItemClickManagerUtils.getInstance(this);
            globalOnItemClickManager.attachToEditText(editText);


            // The adapter must be created and attached before loadAllMessage runs at the end of
            // this method, because every loading path adds items to it.
            chatAdapter = new ChatAdapter(this);
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            chatList.setLayoutManager(layoutManager);
            chatList.setAdapter(chatAdapter);

            chatList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {

                    // Both idle and dragging states clear all pending callbacks and messages on
                    // the adapter's handler. Dragging also closes the emotion panel and the soft
                    // keyboard. The settling state is not handled.
                    switch (scrollState) {
                        // 当不滚动时
                        case RecyclerView.SCROLL_STATE_IDLE:
                            chatAdapter.handler.removeCallbacksAndMessages(null);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            chatAdapter.handler.removeCallbacksAndMessages(null);
                            mDetector.hideEmotionLayout(false);
                            mDetector.hideSoftInput();
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                }
            });

            // The listener reads messageInfos by adapter position, which relies on both lists
            // being appended together.
            chatAdapter.addItemClickListener(itemClickListener);
            // A null or empty avatar path sends the code through getAvator, which fetches the
            // profile and then calls loadAllMessage. Otherwise the history is loaded right away.
            // Either way loadAllMessage runs once.
            if(bigMessage.getAvatorPath() == null || bigMessage.getAvatorPath().equals(""))
                getAvator();
            else
                loadAllMessage();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadAllMessage()
{
    // Group history loads on a worker thread, because each sender may need a profile fetch.
    // Private history loads synchronously on the calling thread. The choice uses the
    // conversation's type string compared with "群聊".
    if (bigMessage.getType().equals("群聊"))
    {
        getGroupLoadMessage();
    }
    else
        LoadData();

    // For private chats every item is already in the adapter here. For group chats the worker may
    // not have added anything yet, so getGroupMessage also scrolls after each item it adds.
    chatList.scrollToPosition(chatAdapter.getCount() - 1);
}
    private void getAvator() {
        // The profile fetch through MyUntil runs off the UI thread. The avatar and name are saved
        // to the conversation row, so a later opening skips this fetch whenever the fetched URL is
        // non-empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AllTypeInfo allTypeInfo = MyUntil.get().getInfoById(bigMessage.getSenderId(),MainActivity.this);
                bigMessage.setAvatorPath(allTypeInfo.getAvatorUrl());
                bigMessage.setDisplayName(allTypeInfo.getDisplayName());
                bigMessage.save();
                // The title update and the history load must run on the UI thread, because both
                // touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setReturnButton(bigMessage.getDisplayName());
                        loadAllMessage();
                    }
                });
            }
        }).start();

    }
    /**
     * Shared by LoadData and getGroupLoadMessage. Each load replaces it with a fresh query result.
     */
    private static List<Message> messageList;
    private static void LoadData()
    {
        try {
            // Fetches every row of this conversation, oldest first, so the gap check below
            // compares each message with the one sent just before it.
            messageList =  DataSupport.where("BigId = ?", bigMessage.getmyId() + "").order("createTime asc").find(Message.class);
            for (int i = 0; i < messageList.size(); i++) {
                Message message = messageList.get(i);
                MessageInfo messageInfo = new MessageInfo();

                // The first message always gets a visible time. A later message gets one only when
                // it comes more than 60000 ms after the previous message. For example, 10:00:00
                // followed by 10:00:59 (59000 ms) shows no time, while 10:01:01 (61000 ms) does.
                // Each shown time is also passed to ChatTime.reCreate.
                if (i == 0) {
                    messageInfo.setTime(Tools.DateWithNow(message.getCreateTime()));

                    ChatTime.reCreate(message.getCreateTime());
                } else {
                    if (messageList.get(i).getCreateTime().getTime() - messageList.get(i -1). getCreateTime() .getTime() > 1000 * 60) {
                        messageInfo.setTime(Tools.DateWithNow(message.getCreateTime()));

                        ChatTime.reCreate(message.getCreateTime());
                    }
                    else {
                        // When the gap is 60000 ms or less, the message gets no time and these
                        // lines only print debug output.
                        System.out.println("Tools.DateToHourAndMin(date) = " + Tools.DateToHourAndMin(messageList.get(i). getCreateTime()));
                        System.out.println("Tools.DateToHourAndMin(date1) = " + Tools.DateToHourAndMin(messageList.get(i - 1). getCreateTime()));
                    }
                }
                 // Each message goes into both lists immediately on the calling thread. When
                 // opened normally this is the UI thread, because loadAllMessage is reached from
                 // onCreate or a runOnUiThread block.
                 getMessageToList(message, messageInfo);
            }
        }catch (Exception e)
        {
            e.printStackTrace();

        }
    }
    /**
     * Switches the visible conversation without recreating the activity. It clears the adapter and
     * messageInfos, replaces the static bigMessage and reloads the history as onCreate does: a
     * private chat synchronously, a group chat on a worker thread.
     */
    public  static void changeTarget(BigMessage newBigMessage)
    {
        // Both lists are cleared before bigMessage is replaced, so no item of the previous
        // conversation survives. The title is updated through nameText rather than
        // setReturnButton.
        chatAdapter.clear();
        messageInfos.clear();
        bigMessage = newBigMessage;
        nameText.setText(bigMessage.getDisplayName());
        ((MainActivity) context).loadAllMessage();
    }
    private void getGroupLoadMessage()
    {
        // Applies the same query and the same 60000 ms timestamp rule as LoadData, but on a new
        // thread. getGroupMessage posts each finished item to the UI thread on its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageList =  DataSupport.where("BigId = ?", bigMessage.getmyId() + "").order("createTime asc").find(Message.class);
                for (int i = 0; i < messageList.size(); i++) {
                    Message message = messageList.get(i);
                    final  MessageInfo messageInfo = new MessageInfo();

                    if (i == 0) {
                        messageInfo.setTime(Tools.DateWithNow(message.getCreateTime()));

                        ChatTime.reCreate(message.getCreateTime());
                    } else {
                        if (messageList.get(i).getCreateTime().getTime() - messageList.get(i -1). getCreateTime() .getTime() > 1000 * 60) {
                            messageInfo.setTime(Tools.DateWithNow(message.getCreateTime()));

                            ChatTime.reCreate(message.getCreateTime());
                        }
                        else {
                            System.out.println("Tools.DateToHourAndMin(date) = " + Tools.DateToHourAndMin(messageList.get(i). getCreateTime()));
                            System.out.println("Tools.DateToHourAndMin(date1) = " + Tools.DateToHourAndMin(messageList.get(i - 1). getCreateTime()));
                        }
                    }
                    // Can block on a network profile fetch for a sender not yet cached, which is
                    // why the loop runs off the UI thread.
                    getGroupMessage(message, messageInfo);

                }
            }
        }).start();

    }
    private void getGroupMessage(Message message,final MessageInfo messageInfo) {
        // A message with getMe() true gets type 2 and the current user's photo. Any other message
        // gets type 1 and its sender's id and type. Both get send state 5.
        messageInfo.setGroup(true);
        if (message.getMe())
        {
            messageInfo.setType(2);
            messageInfo.setSendState(5);
            messageInfo.setHeader(DBTools.getNowUser().getPhotoUrl());
        }
        else {
            messageInfo.setType(1);
            messageInfo.setSenderId(message.getSenderId());
            messageInfo.setSenderType(message.getSenderType());
            messageInfo.setSendState(5);
            // Only the sender type "用户" gets a per-sender avatar and display name. Any other
            // sender type gets the header "system" and no display name.
            if (message.getSenderType().equals("用户")) {
                // Reads and writes userHashMap directly from the loader thread, not through the
                // synchronized getUserAvator.
                if (userHashMap.get(message.getSenderId()) != null) {
                    User user = userHashMap.get(message.getSenderId());
                    messageInfo.setHeader(user.getAvatorPath());
                    messageInfo.setDisplayName(user.getDisPlayName());
                } else {
                    AllTypeInfo allTypeInfo = MyUntil.get().getInfoById(message.getSenderId(), this);
                    messageInfo.setHeader(allTypeInfo.getAvatorUrl());
                    messageInfo.setDisplayName(allTypeInfo.getDisplayName());
                    User user = new User();
                    user.setAvatorPath(allTypeInfo.getAvatorUrl());
                    user.setDisPlayName(allTypeInfo.getDisplayName());
                    userHashMap.put(message.getSenderId(), user);
                }
            }
            else
                messageInfo.setHeader("system");
    }
        // Media and text are filled in before posting, so the UI thread receives a finished item.
        resolveMessageMedia(message,messageInfo);
        // Runnables posted from this single worker thread run in the order they were posted, so
        // the list keeps the createTime order of the query.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.add(messageInfo);
                messageInfos.add(messageInfo);
                chatList.scrollToPosition(chatAdapter.getCount() - 1);
            }
        });

    }

    /**
     * The synchronous private-chat counterpart of getGroupMessage. It sets no display name.
     * Messages from the other party use the conversation's avatar, or "system" when that path is
     * null or empty. The current user's own messages use their photo.
     */
    private static void getMessageToList(Message message,MessageInfo messageInfo)
    {
        if (message.getMe())
        {
            messageInfo.setType(2);
            messageInfo.setSendState(5);
            messageInfo.setHeader(DBTools.getNowUser().getPhotoUrl());
        }
        else
        {
            messageInfo.setType(1);
            messageInfo.setSenderId(message.getSenderId());
            messageInfo.setSenderType(message.getSenderType());
            messageInfo.setSendState(5);
            if (bigMessage.getAvatorPath() != null && bigMessage.getAvatorPath().length() > 0)
                messageInfo.setHeader(bigMessage.getAvatorPath());

            else
                messageInfo.setHeader("system");
        }
        resolveMessageMedia(message,messageInfo);
        messageInfos.add(messageInfo);
        chatAdapter.add(messageInfo);
        chatList.scrollToPosition(chatAdapter.getCount() - 1);

    }
    /**
     * A null media type means a text message, so the text is used as content. "image" fills
     * imageUrl. Any other non-null type is treated as voice: it fills the file path and the stored
     * audio time, cast to int.
     */
    private static void resolveMessageMedia(Message message,MessageInfo messageInfo)
    {
        if (message.getMediaType() != null)
        {
            if (message.getMediaType().equals("image"))
            {
                messageInfo.setImageUrl(message.getMediapath());
            }
            else
            {
                messageInfo.setFilepath(message.getMediapath());
                messageInfo.setVoiceTime((int)message.getAudioTime());
            }
        }
        else
        {
            messageInfo.setContent(message.getText());

        }
    }

    /**
     * The voice icon that is currently animating. It is kept so that the next voice click, or the
     * end of playback, can put back its static icon.
     */
    private ImageView animView;
    private ChatAdapter.onItemClickListener itemClickListener = new ChatAdapter.onItemClickListener(){

        @Override
        public void onHeaderClick(View view, int position) {
            try {
                System.out.println("header click 0");
                // The position comes from the adapter. It is a valid index into messageInfos only
                // because both are appended together.
                Tools.showFullImage(view, MainActivity.this, messageInfos.get(position).getHeader());

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onImageClick(View view, int position) {
            try {
                Tools.showFullImage(view, MainActivity.this, messageInfos.get(position).getImageUrl());


            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        //语音的点击事件
        @Override
        public void onVoiceClick(final ImageView imageView, final int position) {
            try {
                // Stops the previous animation by setting that view back to res, which still holds
                // the static icon chosen on the previous click.
                if (animView != null) {
                    animView.setImageResource(res);
                    animView = null;
                }


                // Type 1 picks the left-hand animation and icon, type 2 the right-hand ones. Any
                // other type keeps the values left over from the previous click.
                switch (messageInfos.get(position).getType())
                {
                    case 1:
                        //设置动画
                        animationRes = R.drawable.voice_left;
                        res = R.mipmap.icon_voice_left3;
                        break;
                    case 2:
                        animationRes = R.drawable.voice_right;
                        res = R.mipmap.icon_voice_right3;
                        break;
                    default:
                        break;
                }
                animView = imageView;
                animView.setImageResource(animationRes);
                // The cast works only when animationRes is an animation drawable. A
                // ClassCastException would land in the catch below and only be printed.
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
                // MediaManager plays the message's file path. On completion the icon in animView
                // is reset, and the player's real duration replaces the stored voiceTime.
                MediaManager.playSound(messageInfos.get(position).getFilepath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animView.setImageResource(res);
                        messageInfos.get(position).setVoiceTime(mp.getDuration());
                    }
                });



            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    };

    /**
     * Kept between voice clicks. res must hold the static icon matching animView's type, because
     * the next click and the completion callback both restore it.
     */
    int animationRes = 0;
    int res = 0;
    AnimationDrawable animationDrawable = null;
    /**
     * Handles an outgoing message delivered on the main thread. The item is marked type 2 with
     * send state 3 and shown at once, before any network work. The worker thread later sets state
     * 5 or 4 and refreshes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(final MessageInfo messageInfo) {
        try {
            messageInfo.setHeader(DBTools.getNowUser().getPhotoUrl());
            messageInfo.setType(2);
            messageInfo.setSendState(3);
            // A time label is attached only when ChatTime.needShow accepts the current time.
            if(ChatTime.needShow(new Date()))
                messageInfo.setTime(Tools.DateWithNow(new Date()));
            messageInfos.add(messageInfo);
            chatAdapter.add(messageInfo);
            chatList.scrollToPosition(chatAdapter.getCount() - 1);
            // The upload and the message post run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Empty strings are sent as mediaFileUrl when there is no media. A failed
                    // upload sends nothing and marks the message failed.
                    String imgPath  = "";
                    String voicePath = "";
                    boolean uploaded = true;
                    // An image takes precedence: if imageUrl and filepath are both set, only the
                    // image is uploaded and sent.
                    if(messageInfo.getImageUrl() != null)
                    {
                        File file = new File(messageInfo.getImageUrl());
                        System.out.println("file.exists() = " + file.exists());
                        try {
                            // The upload reply is parsed as JSON and its "path" field becomes the
                            // media URL. A reply that is not JSON, or has no "path", throws
                            // JSONException and sets uploaded to false, which skips the post
                            // below.
                            JSONObject jsonObject = new JSONObject(MyUntil.get().PostFile(getResources().getString(R.string.apeUrl) + "/api/message/mediaFile",file,"image"));
                             imgPath = jsonObject.getString("path");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploaded = false;
                        }
                    }
                    else if(messageInfo.getFilepath() != null)
                    {
                        File file = new File(messageInfo.getFilepath());
                        System.out.println("file.exists() = " + file.exists());
                        try {
                            JSONObject jsonObject = new JSONObject(MyUntil.get().PostFile(getResources().getString(R.string.apeUrl) + "/api/message/mediaFile",file,"audio"));
                            voicePath = jsonObject.getString("path");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploaded = false;
                        }
                    }
                    final String finalImgUrl = imgPath;
                    final String finalAudioUrl = voicePath;
                    // For example, the text "hi" with no media becomes message "hi" with empty
                    // mediaFileUrl and mediaFileType. The target id, target type and type come
                    // from the open conversation.
                    JsonObject param = new JsonObject();
                    param.addProperty("message",messageInfo.getContent() == null ?"" : messageInfo.getContent());
                    param.addProperty("targetId",bigMessage.getSenderId());
                    param.addProperty("targetType",bigMessage.getSenderType());
                    param.addProperty("type",bigMessage.getType());
                    if (messageInfo.getImageUrl() != null)
                    {
                        param.addProperty("mediaFileUrl",imgPath);
                        param.addProperty("mediaFileType","image");
                    }
                    else if(messageInfo.getFilepath() != null)
                    {
                        param.addProperty("mediaFileUrl",voicePath);
                        param.addProperty("mediaFileType","audio");
                    }
                    else
                    {
                        param.addProperty("mediaFileUrl","");
                        param.addProperty("mediaFileType","");
                    }
                    // Captured before posting. It becomes both the stored createTime and the
                    // conversation's last-message time, not the time shown on screen.
                    final Date nowDate = new Date();
                    final String result = uploaded ? MyUntil.get().PostMessage(getResources().getString(R.string.apeUrl) + "/api/message",param.toString()) : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // If the reply is null or lacks a "result" field, the exception is
                                // caught and the message is marked failed (4).
                                JSONObject jsonObject = new JSONObject(result);
                                // Only the exact string "true" counts as success. Any other value
                                // sets state 4 and stores nothing.
                                if (jsonObject.getString("result").equals("true")) {
                                    messageInfo.setSendState(5);

                                    // On success the message is saved locally as the user's own. A
                                    // media-only message gets a placeholder text: "[图片]" when
                                    // imageUrl is set, otherwise "[语音]".
                                    Message message = new Message();
                                    message.setUserId(DBTools.getNowUser().getAccountName());
                                    message.setBigId(bigMessage.getmyId());
                                    message.setText(messageInfo.getContent() == null ? (messageInfo.getImageUrl() != null ? "[图片]" : "[语音]") : messageInfo.getContent());
                                    message.setCreateTime(nowDate);
                                    message.setAudioTime((int)messageInfo.getVoiceTime());
                                    message.setMe(true);
                                    // Set first for text messages. The image and audio branches
                                    // below overwrite it with their own labels.
                                    bigMessage.setLastMessageText(DBTools.getNowUser().getRealName() + ": " + messageInfo.getContent());

                                    if(messageInfo.getImageUrl() != null)
                                    {

                                        message.setMediaType("image");
                                        // Stores the server path returned by the upload, not the
                                        // local file held in imageUrl. When the history is loaded
                                        // again, resolveMessageMedia shows this server path.
                                        message.setMediapath(finalImgUrl);
                                        bigMessage.setLastMessageText(DBTools.getNowUser().getRealName() + ": [image]");
                                    }
                                    else if(messageInfo.getFilepath() != null)
                                    {
                                        message.setMediapath(finalAudioUrl);
                                        message.setMediaType("audio");
                                        bigMessage.setLastMessageText(DBTools.getNowUser().getRealName() + ": [audio]");
                                    }
                                    message.save();
                                    LogUtils.w(message);
                                    bigMessage.setLastMessage(nowDate);
                                    bigMessage.save();
                                } else {
                                    messageInfo.setSendState(4);
                                }
                                // Redraws the list so the new send state becomes visible.
                                chatAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                messageInfo.setSendState(4);
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();

            chatList.scrollToPosition(chatAdapter.getCount() - 1);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getNewMessage(final com.bravimex.android.ape_teacher.gson.Message message)
    {
        // Matches the open conversation by hash. Its id is compared with the hashCode of the group
        // id joined with the account name, or of sender id, sender type and type joined with the
        // account name. For example, group id "g1" and account "t" give "g1t".hashCode() = 100618.
        // Events that match neither are ignored.
        if((message.getGroupId() + DBTools.getNowUser().getAccountName()).hashCode() == bigMessage.getmyId() || ((message.getSenderId() + message.getSenderType() + message.getType() + DBTools.getNowUser().getAccountName()).hashCode() == bigMessage.getmyId()))
        {
            // The branch follows the open conversation's type, not a field of the incoming
            // message.
            if (bigMessage.getType().equals("群聊"))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getNewGroupMessage(message);
                    }
                }).start();

            }
            else
            {
                // Private messages too, since a voice message's preparation reads the remote file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getNewPrivateMessage(message);
                    }
                }).start();
            }

        }
    }
    /**
     * Returns the cached profile for userId, fetching and caching it on first use. The fetch may
     * block, and the shown caller runs it on a worker thread; one message thread at a time.
     */
    private synchronized User getUserAvator(String userId)
    {
        if (userHashMap.get(userId)!= null)
            return userHashMap.get(userId);
        else
        {
            AllTypeInfo allTypeInfo = MyUntil.get().getInfoById(userId,this);
            User user = new User();
            user.setAvatorPath(allTypeInfo.getAvatorUrl());
            user.setDisPlayName(allTypeInfo.getDisplayName());
            userHashMap.put(userId,user);
            return user;
        }

    }
    /**
     * Cache entry holding a sender's display name and avatar path, stored in userHashMap.
     */
    class User
    {
        private String disPlayName;
        private String avatorPath;

        public String getDisPlayName() {
            return disPlayName;
        }

        public void setDisPlayName(String disPlayName) {
            this.disPlayName = disPlayName;
        }

        public String getAvatorPath() {
            return avatorPath;
        }

        public void setAvatorPath(String avatorPath) {
            this.avatorPath = avatorPath;
        }
    }
    private void getNewGroupMessage(com.bravimex.android.ape_teacher.gson.Message message)
    {
        final MessageInfo messageInfo = new MessageInfo();
        // getUserAvator is called twice here. The second call returns the entry cached by the
        // first.
        messageInfo.setHeader(getUserAvator(message.getSenderId()).getAvatorPath());
        messageInfo.setDisplayName(getUserAvator(message.getSenderId()).getDisPlayName());
        messageInfo.setType(1);
        messageInfo.setSenderId(message.getSenderId());
        messageInfo.setSenderType(message.getSenderType());
        messageInfo.setGroup(true);
        // Attaches a time label only when ChatTime.needShow accepts the message's parsed creation
        // time.
        if(ChatTime.needShow(Tools.InstantStringToDate(message.getCreateTime())))
            messageInfo.setTime(Tools.DateWithNow(Tools.InstantStringToDate(message.getCreateTime())));
        // Picks the message kind. A null media file means text, "image" fills the image URL, and
        // any other media type is handled as voice.
        if (message.getMediaFile() == null)
        {

            messageInfo.setContent(message.getText());
        }
        else if (message.getMediaFile().getType().equals("image"))
        {
            messageInfo.setImageUrl(message.getMediaFile().getPath());
        }
        else
        {
            messageInfo.setFilepath(message.getMediaFile().getPath());
            // prepare() on a remote path blocks until the source is ready, which is why this runs
            // on a worker thread. getDuration reports milliseconds.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(message.getMediaFile().getPath());
                mediaPlayer.prepare();

                int time = mediaPlayer.getDuration();
                messageInfo.setVoiceTime(time);
                LogUtils.e(DataSupport.findLast(Message.class));
                // Finds the stored incoming row of this conversation whose createTime in
                // milliseconds equals the message's parsed time, and writes the duration into it.
                // If the lookup returns no row, the exception is caught and only the shown item
                // carries the duration.
                Message storedMessage = DataSupport.where("BigId = ? and isMe = 0 and createTime = ?", bigMessage.getmyId() + "", Tools.InstantStringToDate(message.getCreateTime()).getTime() + "").findFirst(Message.class);
                storedMessage.setAudioTime(time);
                storedMessage.save();
            } catch (Exception e) {
                LogUtils.e(mediaPlayer.getDuration());
                e.printStackTrace();
            }
            // Runs whether or not prepare succeeded, because the catch does not rethrow.
            mediaPlayer.release();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageInfos.add(messageInfo);
                chatAdapter.add(messageInfo);
                // Adds to both lists and signals one inserted item at the end. Unlike the private
                // path, it does not scroll.
                chatAdapter.notifyItemInserted(chatAdapter.getAllData().size() - 1);
            }
        });
    }
    private void  getNewPrivateMessage(com.bravimex.android.ape_teacher.gson.Message message)
    {
        final MessageInfo messageInfo = new MessageInfo();
        if(ChatTime.needShow(Tools.InstantStringToDate(message.getCreateTime())))
            messageInfo.setTime(Tools.DateWithNow(Tools.InstantStringToDate(message.getCreateTime())));
        if (message.getMediaFile() == null)
        {
            messageInfo.setContent(message.getText());
            messageInfo.setType(1);
            messageInfo.setSenderId(message.getSenderId());
            messageInfo.setSenderType(message.getSenderType());
            // Every branch sets type 1, the sender and the conversation's avatar, because a
            // private conversation has only one other party.
            messageInfo.setHeader(bigMessage.getAvatorPath());
        }
        else if (message.getMediaFile().getType().equals("image"))
        {
            messageInfo.setImageUrl(message.getMediaFile().getPath());
            messageInfo.setType(1);
            messageInfo.setSenderId(message.getSenderId());
            messageInfo.setSenderType(message.getSenderType());
            messageInfo.setHeader(bigMessage.getAvatorPath());
        }
        else
        {
            messageInfo.setFilepath(message.getMediaFile().getPath());
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(message.getMediaFile().getPath());
                mediaPlayer.prepare();

                int time = mediaPlayer.getDuration();
                messageInfo.setVoiceTime(time);
                LogUtils.e(DataSupport.findLast(Message.class));
                Message storedMessage = DataSupport.where("BigId = ? and isMe = 0 and createTime = ?", bigMessage.getmyId() + "", Tools.InstantStringToDate(message.getCreateTime()).getTime() + "").findFirst(Message.class);
                storedMessage.setAudioTime(time);
                storedMessage.save();
            } catch (Exception e) {
                LogUtils.e(mediaPlayer.getDuration());
                e.printStackTrace();
            }
            mediaPlayer.release();
            messageInfo.setType(1);
            messageInfo.setSenderId(message.getSenderId());
            messageInfo.setSenderType(message.getSenderType());
            messageInfo.setHeader(bigMessage.getAvatorPath());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageInfos.add(messageInfo);
                chatAdapter.add(messageInfo);
                // Refreshes the whole list, then scrolls to the newest item.
                chatAdapter.notifyDataSetChanged();
                chatList.scrollToPosition(chatAdapter.getCount() - 1);
            }
        });
    }
    @Override
    public void onBackPressed() {
        try {
            // Finishes only when mDetector does not intercept the press. The result is set again
            // with the current bigMessage id, which may differ from the one set in onCreate if
            // changeTarget has run.
            if (!mDetector.interceptBackPress()) {
                Intent intent = new Intent();
                intent.putExtra("BigMessageId",""+bigMessage.getmyId());
                setResult(RESULT_OK,intent);
                System.out.println("back");
                super.onBackPressed();
            }
        }catch (Exception e)
        {

            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        try {
            chatList = (EasyRecyclerView) findViewById(R.id.chat_list);
            emotionVoice = (ImageView) findViewById(R.id.emotion_voice);
            editText = (EditText) findViewById(R.id.edit_text);
            voiceText = (TextView) findViewById(R.id.voice_text);
            emotionButton = (ImageView) findViewById(R.id.emotion_button);
            emotionAdd = (ImageView) findViewById(R.id.emotion_add);
            emotionSend = (StateButton) findViewById(R.id.emotion_send);
            viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
            emotionLayout = (RelativeLayout) findViewById(R.id.emotion_layout);
            // After unregistering, neither subscriber method runs for this instance again.
            EventBus.getDefault().removeStickyEvent(this);
            EventBus.getDefault().unregister(this);
            // Repeats the NotReadToZero and save from onCreate, applied to whichever conversation
            // is current at this point.
            bigMessage.NotReadToZero();
            bigMessage.save();
            // Releases the player held in the field. Voice playback goes through MediaManager, and
            // the players in the incoming handlers are released where they are created.
            mediaPlayer.release();
            super.onDestroy();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
