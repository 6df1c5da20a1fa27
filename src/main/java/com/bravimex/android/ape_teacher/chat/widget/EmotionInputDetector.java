/*
 * Wires the chat input widgets through a fluent builder: with() captures the activity and input
 * method service, each set or bind call stores a view and attaches its listener, and build() sets
 * the starting visibility and the text watcher. build() reads the emotion view, voice text, edit
 * text, send and add buttons, so those must be bound before it; the listeners also read fields
 * with no null checks, and panelClick needs the view pager. startRecord on press and stopRecord on
 * release share the recorder, the output file and the start time.
 */
package com.bravimex.android.ape_teacher.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.bravimex.android.ape_teacher.lib.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The chat's input bar: switches between the keyboard, the "+" panel (emotion_layout with its
 * pager) and hold-to-talk. The send button and a finished recording post a MessageInfo on EventBus
 * (content, or filepath + voiceTime in ms); the chat screen fills in the rest.
 */
public class EmotionInputDetector {
    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private NoScrollViewPager mViewPager;
    private EditText mEditText;
    private View mAddButton;
    private View mSendButton;
    private TextView mVoiceText;
    /**
     * Label put back when the finger lifts; it is the layout's own text at bind time, or the
     * default if that text is empty.
     */
    private CharSequence mVoiceIdleText;
    /**
     * Non-null only while a recording runs; stopRecord takes null to mean there is nothing to stop
     * or send.
     */
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    /**
     * Wall-clock ms at which recording began; stopRecord subtracts it to get the voice length.
     */
    private long mStartTime;

    public static EmotionInputDetector with(Activity activity) {
        EmotionInputDetector detector = new EmotionInputDetector();
        detector.mActivity = activity;
        detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return detector;
    }

    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetector setViewPager(NoScrollViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    // The chat screen scrolls the list itself (keyboard listener, scroll listener): nothing to bind here.
    public EmotionInputDetector bindToContent(View contentView) {
        return this;
    }

    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        // 点输入框时收起面板
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts while the panel is open, and then also raises
                // the keyboard; returning false lets the EditText still take the touch for focus
                // and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.getVisibility() == View.VISIBLE)
                    hideEmotionLayout(true);
                return false;
            }
        });
        return this;
    }

    public EmotionInputDetector bindToEmotionButton(View emotionButton) {
        // Shares panelClick with the add button, so both toggle the same panel.
        emotionButton.setOnClickListener(panelClick);
        return this;
    }

    public EmotionInputDetector bindToAddButton(View addButton) {
        mAddButton = addButton;
        addButton.setOnClickListener(panelClick);
        return this;
    }

    public EmotionInputDetector bindToSendButton(View sendButton) {
        mSendButton = sendButton;
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                // Whitespace-only text is neither sent nor cleared; when text is sent, it is the
                // untrimmed text that is posted.
                if (text.trim().length() > 0) {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setContent(text);
                    EventBus.getDefault().post(messageInfo);
                    // Clearing the box fires the watcher set in build(), which swaps the send
                    // button back to "+".
                    mEditText.setText("");
                }
            }
        });
        return this;
    }

    public EmotionInputDetector bindToVoiceButton(View voiceButton) {
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to voice hides both keyboard and panel first, so neither stays open
                // over the talk button.
                if (mVoiceText.getVisibility() == View.VISIBLE) {
                    mVoiceText.setVisibility(View.GONE);
                    mEditText.setVisibility(View.VISIBLE);
                    showSoftInput();
                } else {
                    hideSoftInput();
                    hideEmotionLayout(false);
                    mEditText.setVisibility(View.GONE);
                    mVoiceText.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    public EmotionInputDetector bindToVoiceText(TextView voiceText) {
        mVoiceText = voiceText;
        mVoiceIdleText = voiceText.getText().length() > 0 ? voiceText.getText() : "按住 说话";
        // 按住说话，松开发送
        voiceText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mVoiceText.setText("松开 发送");
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mVoiceText.setText(mVoiceIdleText);
                        stopRecord();
                        break;
                }
                // Consuming every event, including DOWN, makes the UP or CANCEL of the same
                // gesture arrive here, which stops the recording.
                return true;
            }
        });
        return this;
    }

    public EmotionInputDetector build() {
        mVoiceText.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.GONE);
        // 有文字时显示发送按钮，否则显示 "+"
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, a space included, shows send; the send click itself still ignores
                // whitespace-only text.
                showSendButton(s.length() > 0);
            }
        });
        // The watcher reacts only to later edits, so the starting button state is set by hand
        // here.
        showSendButton(false);
        return this;
    }

    public void hideEmotionLayout(boolean showSoftInput) {
        // No-op when the panel is already closed, so a stray call does not raise the keyboard.
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput)
                showSoftInput();
        }
    }

    public void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // true: the back press closed the panel
    public boolean interceptBackPress() {
        // Only the panel is undone here; keyboard and voice mode are left as they are, and false
        // lets the caller handle back normally.
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    /**
     * Opening forces text mode, hides the keyboard so the panel takes its place and resets the
     * pager to page 0; closing brings the keyboard back.
     */
    private View.OnClickListener panelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmotionLayout.getVisibility() == View.VISIBLE) {
                hideEmotionLayout(true);
            } else {
                hideSoftInput();
                mVoiceText.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(0);
                mEmotionLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showSendButton(boolean show) {
        // Send and "+" share one slot: exactly one of the two is visible.
        mSendButton.setVisibility(show ? View.VISIBLE : View.GONE);
        mAddButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showSoftInput() {
        // Focus is requested first so the keyboard opens for this field.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    private void startRecord() {
        try {
            // A timestamped name keeps each recording in its own file in the cache directory.
            mVoiceFile = new File(mActivity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start; setters called out of order throw.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // Taken only after start() succeeds, so setup time is not counted in the voice length.
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            // 没有录音权限或麦克风不可用
            e.printStackTrace();
            if (mRecorder != null)
                mRecorder.release();
            // Null tells stopRecord that nothing is running, so a failed start posts no message.
            mRecorder = null;
        }
    }

    private void stopRecord() {
        // A release after a failed start, or with no recording at all, does nothing.
        if (mRecorder == null)
            return;
        long voiceTime = System.currentTimeMillis() - mStartTime;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 太短，什么也没录到
            mRecorder.release();
            mRecorder = null;
            // The partial file is deleted and nothing is posted.
            mVoiceFile.delete();
            return;
        }
        mRecorder.release();
        mRecorder = null;
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setFilepath(mVoiceFile.getAbsolutePath());
        // Floors the length at one second: a 400 ms press is posted as 1000 ms, a 2500 ms press as
        // 2500 ms.
        messageInfo.setVoiceTime(Math.max(1000, voiceTime));
        EventBus.getDefault().post(messageInfo);
    }
}
