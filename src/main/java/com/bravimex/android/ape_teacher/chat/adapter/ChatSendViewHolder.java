/*
 * Right-side version of the chat row. It uses the send layout, binds everything through
 * ChatAcceptViewHolder, and then adds a state label that shows only while the message is sending
 * or after it failed.
 */
package com.bravimex.android.ape_teacher.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;

/**
 * A sent bubble (right) with its send state: 3 sending, 4 failed, 5 sent.
 */
public class ChatSendViewHolder extends ChatAcceptViewHolder {
    private TextView state;

    public ChatSendViewHolder(ViewGroup parent, ChatAdapter adapter) {
        super(parent, R.layout.chat_item_send, adapter);
        state = (TextView) itemView.findViewById(R.id.chat_item_state);
    }

    @Override
    public void setData(MessageInfo data) {
        super.setData(data);
        // The label is set on every bind because holders are recycled. State 5 and any other value
        // hide it.
        switch (data.getSendState()) {
            case 3:
                state.setVisibility(View.VISIBLE);
                state.setText("发送中");
                break;
            case 4:
                state.setVisibility(View.VISIBLE);
                state.setText("发送失败");
                break;
            default:
                state.setVisibility(View.GONE);
                break;
        }
    }
}
