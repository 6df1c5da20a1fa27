/*
 * Feeds AskForLeave items to an EasyRecyclerView list through the library's array adapter,
 * creating an AskForLeaveViewHolder for every row whatever the view type, so all rows use the same
 * holder class.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.ViewHolder.AskForLeaveViewHolder;
import com.bravimex.android.ape_teacher.gson.AskForLeave;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class AskForLeaveAdapter extends RecyclerArrayAdapter<AskForLeave> {

    public AskForLeaveAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AskForLeaveViewHolder(parent);
    }
}
