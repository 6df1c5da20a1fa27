package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Base.SignInStudentBase;
import com.bravimex.android.ape_teacher.ViewHolder.SignInViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Items are kept by RecyclerArrayAdapter. Every view type gets a SignInViewHolder built from the
 * parent.
 */
public class SignInStudentAdapter extends RecyclerArrayAdapter<SignInStudentBase> {

    public SignInStudentAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent,int viewType){
        return new SignInViewHolder(parent);
    }

}
