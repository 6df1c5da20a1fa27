/*
 * Shows one picture from an ImageAndVideo entry, loading its image source into the row's image
 * view through the shared Tools loader on each bind.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UrlImageViewHolder extends BaseViewHolder<ImageAndVideo> {

    /**
     * Looked up after super inflates only_image_item, the layout that holds this view id.
     */
    private ImageView imageView = (ImageView)(itemView.findViewById(R.id.only_image_sd_view));

    public UrlImageViewHolder(ViewGroup parent) {
        super(parent, R.layout.only_image_item);

    }

    @Override
    public void setData(ImageAndVideo data) {

        Tools.get(getContext()).GetImg(data.getImageSrc(),imageView);

    }
}
