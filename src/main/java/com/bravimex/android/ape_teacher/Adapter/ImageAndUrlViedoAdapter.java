/*
 * Lists ImageAndVideo items in one EasyRecyclerView list. Each row's holder is chosen from the
 * item's own getType value, so image rows and video rows can be mixed freely in the same list.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.ViewHolder.UrlImageViewHolder;
import com.bravimex.android.ape_teacher.ViewHolder.UrlVideoViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ImageAndUrlViedoAdapter extends RecyclerArrayAdapter<ImageAndVideo> {


    public ImageAndUrlViedoAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the image holder; any other value, e.g. 1 or 7, falls through to the video
        // holder.
        switch (viewType){
            case 0:
                return new UrlImageViewHolder(parent);
            default:
                return new UrlVideoViewHolder(parent);
        }
    }

    @Override
    public int getViewType(int position) {
        // The view type is read straight from the item at this position.
        return getAllData().get(position).getType();
    }
}
