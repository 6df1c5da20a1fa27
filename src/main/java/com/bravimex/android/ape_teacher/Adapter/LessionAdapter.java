package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.ViewHolder.LessionViewHolder;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Lists Lession items with a single view type; each row is a LessonViewHolder.
 */
public class LessionAdapter extends RecyclerArrayAdapter<Lession> {


    public LessionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new LessionViewHolder(parent);
    }
}
