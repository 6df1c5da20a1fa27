package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.ViewHolder.StudentNameViewHolder;
import com.bravimex.android.ape_teacher.gson.GetStudent;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Items are kept by RecyclerArrayAdapter. Every view type gets a StudentNameViewHolder built from
 * the parent.
 */
public class StudentNameAdapter extends RecyclerArrayAdapter<GetStudent> {
    public StudentNameAdapter(Context context) {
        super(context);
    }
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent,int viewType){
        return new StudentNameViewHolder(parent);
    }
}
