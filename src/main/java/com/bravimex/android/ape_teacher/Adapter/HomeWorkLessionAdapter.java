/*
 * Feeds HomeWorkLession items to an EasyRecyclerView list through the library's array adapter,
 * creating a HomeWorkLessionViewHolder for every row whatever the view type requested, so all rows
 * use one holder class.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Base.HomeWorkLession;
import com.bravimex.android.ape_teacher.ViewHolder.HomeWorkLessionViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class HomeWorkLessionAdapter extends RecyclerArrayAdapter<HomeWorkLession> {


    public HomeWorkLessionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeWorkLessionViewHolder(parent);
    }
}
