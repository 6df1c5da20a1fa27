/*
 * Lists ImageAndVideo items with one holder class per item type, taken from each item's getType
 * value: 0 gives an image row and 1 gives a video row, so both can share one list.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.ViewHolder.OnlyImageSdViewHolder;
import com.bravimex.android.ape_teacher.ViewHolder.OnlyVideoViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ImageAndVideoAdapter extends RecyclerArrayAdapter<ImageAndVideo> {


    public ImageAndVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder=null;
        // Only types 0 and 1 have a case here, so items must carry one of these two values; any
        // other value leaves baseViewHolder null.
        switch (viewType){
            case 0:
                baseViewHolder=new OnlyImageSdViewHolder(parent);
                break;
            case 1:
                baseViewHolder=new OnlyVideoViewHolder(parent);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public int getViewType(int position) {
        return getAllData().get(position).getType();
    }
}
