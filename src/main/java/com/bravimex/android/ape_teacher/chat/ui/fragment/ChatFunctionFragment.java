/*
 * The chat's extra input panel. It builds its view in code with one picture button, which opens
 * MediaPickerActivity for a result. Each picked path comes back through onActivityResult and is
 * posted on EventBus as its own MessageInfo. That object has only imageUrl set, so a subscriber
 * must fill in the rest before it is shown.
 */
package com.bravimex.android.ape_teacher.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import mediapicker.MediaPickerActivity;

/**
 * The "+" panel of the chat: one button that picks pictures and sends each as a message.
 */
public class ChatFunctionFragment extends Fragment {
    /**
     * Request code for onActivityResult. It tells this picker's result apart from any other
     * request.
     */
    private static final int REQUEST_IMAGE = 23;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        // setPadding takes raw pixels, so the gap looks smaller on dense screens.
        layout.setPadding(32, 32, 32, 32);
        Button photo = new Button(getContext());
        photo.setText("图片");
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结果要回到这个 fragment，所以由 fragment 自己启动选择器
                startActivityForResult(new Intent(getContext(), MediaPickerActivity.class)
                        .putExtra(MediaPickerActivity.EXTRA_VIDEO, false), REQUEST_IMAGE);
            }
        });
        layout.addView(photo);
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker or a missing Intent posts nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(MediaPickerActivity.EXTRA_RESULT);
            // The picker may return no list extra; then nothing is sent.
            if (paths == null)
                return;
            for (String path : paths) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setImageUrl(path);
                // Posting once per path sends each picture as a separate message, in the order the
                // picker returned them.
                EventBus.getDefault().post(messageInfo);
            }
        }
    }
}
