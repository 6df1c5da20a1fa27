/*
 * Feeds HomeWork items to an EasyRecyclerView list through the library's array adapter, creating a
 * HomeWorkViewHolder for every row whatever the view type, so all rows use one holder class.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.ViewHolder.HomeWorkViewHolder;
import com.bravimex.android.ape_teacher.gson.HomeWork;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class HomeWorkAdapter extends RecyclerArrayAdapter<HomeWork> {


    public HomeWorkAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeWorkViewHolder(parent);
    }
}
