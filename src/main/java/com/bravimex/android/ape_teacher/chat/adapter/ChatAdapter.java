package com.bravimex.android.ape_teacher.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Chat bubbles: type 1 is a received message (left), type 2 a sent one (right).
 */
public class ChatAdapter extends RecyclerArrayAdapter<MessageInfo> {

    // The chat screen drops this handler's callbacks while the list scrolls; the bubbles post none.
    public Handler handler = new Handler();
    onItemClickListener itemClickListener;

    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2)
            return new ChatSendViewHolder(parent, this);
        return new ChatAcceptViewHolder(parent, this);
    }

    @Override
    public int getViewType(int position) {
        return getItem(position).getType();
    }

    public void addItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface onItemClickListener {
        void onHeaderClick(View view, int position);

        void onImageClick(View view, int position);

        void onVoiceClick(ImageView imageView, int position);
    }
}
