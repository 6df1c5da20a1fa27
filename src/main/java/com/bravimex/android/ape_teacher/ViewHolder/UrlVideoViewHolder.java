/*
 * Shows one video from an ImageAndVideo entry in an embedded JzvdStd player.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;

import cn.jzvd.JzvdStd;

import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UrlVideoViewHolder extends BaseViewHolder<ImageAndVideo> {

    private JzvdStd jzvdStd = (JzvdStd)itemView.findViewById(R.id.video_player);

    public UrlVideoViewHolder(ViewGroup parent) {

        super(parent, R.layout.url_video_item);
    }

    @Override
    public void setData(ImageAndVideo data) {

        // The player is set up again on every bind with the entry's video source, in the normal
        // in-window screen mode.
        jzvdStd.setUp(data.getVideoSrc(),"",JzvdStd.SCREEN_WINDOW_NORMAL);
    }
}
