/*
 * Binds one MessageInfo to a left-side chat row. It shows an optional time label and the avatar,
 * shows the sender name only for received group messages, and then shows exactly one of image,
 * voice or text. Click listeners are set once in the constructor. At click time they forward to
 * the adapter's itemClickListener with the item's data position, so a listener set after binding
 * still works. ChatSendViewHolder reuses all of this through the protected constructor, with a
 * different layout that must contain the same view ids.
 */
package com.bravimex.android.ape_teacher.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.io.File;

/**
 * A received bubble (left). ChatSendViewHolder reuses it for the right side.
 */
public class ChatAcceptViewHolder extends BaseViewHolder<MessageInfo> {
    /**
     * Only read inside the click handlers, so clicks reach whatever listener the adapter holds at
     * that moment.
     */
    private ChatAdapter adapter;
    private TextView time;
    private ImageView header;
    private TextView name;
    private TextView content;
    private ImageView image;
    private View voiceLayout;
    private ImageView voice;
    private TextView voiceTime;

    public ChatAcceptViewHolder(ViewGroup parent, ChatAdapter adapter) {
        this(parent, R.layout.chat_item_accept, adapter);
    }

    /**
     * Any layout passed here must have every id looked up below, or findViewById returns null and
     * setting the listeners fails.
     */
    protected ChatAcceptViewHolder(ViewGroup parent, int layoutRes, final ChatAdapter adapter) {
        super(parent, layoutRes);
        this.adapter = adapter;
        time = (TextView) itemView.findViewById(R.id.chat_item_time);
        header = (ImageView) itemView.findViewById(R.id.chat_item_header);
        name = (TextView) itemView.findViewById(R.id.chat_item_name);
        content = (TextView) itemView.findViewById(R.id.chat_item_content);
        image = (ImageView) itemView.findViewById(R.id.chat_item_image);
        voiceLayout = itemView.findViewById(R.id.chat_item_voice_layout);
        voice = (ImageView) itemView.findViewById(R.id.chat_item_voice);
        voiceTime = (TextView) itemView.findViewById(R.id.chat_item_voice_time);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.itemClickListener != null)
                    adapter.itemClickListener.onHeaderClick(v, getDataPosition());
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.itemClickListener != null)
                    adapter.itemClickListener.onImageClick(v, getDataPosition());
            }
        });
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.itemClickListener != null)
                    adapter.itemClickListener.onVoiceClick(voice, getDataPosition());
            }
        });
    }

    @Override
    public void setData(MessageInfo data) {
        // A null time hides the label. Setting a null text on the hidden view does no harm.
        time.setVisibility(data.getTime() == null ? View.GONE : View.VISIBLE);
        time.setText(data.getTime());

        // 头像: "system" 用通知图标
        header.setImageResource(R.drawable.nologin);
        if ("system".equals(data.getHeader()))
            header.setImageResource(R.drawable.icon_notice);
        else if (data.getHeader() != null && data.getHeader().length() > 0)
            Tools.get(getContext()).GetImg(data.getHeader(), header);

        // The name is shown only for type 1 (received) in a group; sent rows and one-to-one chats
        // hide it.
        name.setVisibility(data.isGroup() && data.getType() == 1 ? View.VISIBLE : View.GONE);
        name.setText(data.getDisplayName());

        // All three are hidden first, then exactly one is shown. An image wins over a voice file,
        // and text shows only when neither is set.
        content.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        if (data.getImageUrl() != null) {
            image.setVisibility(View.VISIBLE);
            // "http" also matches "https". Any other value is read as a local file path and
            // decoded directly.
            if (data.getImageUrl().startsWith("http"))
                Tools.get(getContext()).GetImg(data.getImageUrl(), image);
            else
                image.setImageBitmap(Tools.fileToBitMap(new File(data.getImageUrl())));
        } else if (data.getFilepath() != null) {
            voiceLayout.setVisibility(View.VISIBLE);
            // Type 2 (sent, right side) gets the right-facing icon; every other type gets the
            // left-facing one.
            voice.setImageResource(data.getType() == 2 ? R.mipmap.icon_voice_right3 : R.mipmap.icon_voice_left3);
            // voiceTime 是毫秒
            voiceTime.setText(Math.max(1, Math.round(data.getVoiceTime() / 1000f)) + "\"");
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(data.getContent());
        }
    }
}
