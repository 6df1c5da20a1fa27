/*
 * Shows one image thumbnail in an EasyRecyclerView list row, with an optional close button. The
 * constructor inflates the row and hides the close button. setData then decodes the image file
 * from its path and makes a tap open the full image. Callers can attach their own listeners for
 * the image and close button, or show the close button again.
 */
package com.bravimex.android.ape_teacher.Base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.io.File;

public class OnlyImageViewHolder extends BaseViewHolder<ImageAndVideo> {
    private ImageView imageView;
    private ImageView closeButton;

    public OnlyImageViewHolder(ViewGroup parent) {
        super(parent,R.layout.only_image_sd);
        imageView = (ImageView) itemView.findViewById(R.id.only_image_sd_view);
        closeButton = (ImageView) itemView.findViewById(R.id.only_image_sd_close);
        // The close button starts hidden, so rows show no close control unless a caller enables
        // it.
        setCloseButtonEnable(false);
    }

    @Override
    public void setData(final ImageAndVideo data) {
        // The image is decoded from the local file path on each bind.
        imageView.setImageBitmap(Tools.fileToBitMap(new File(data.getImageSrc())));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so a holder whose context is not an Activity
                // throws ClassCastException on tap.
                Tools.showFullImage(v, (Activity) getContext(),data.getImageSrc());
            }
        });
    }

    public void setCloseButtonClick(View.OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    public void setImageClickListener(View.OnClickListener listener){
        // setData sets the image listener again on every bind, so a listener set here before
        // binding is replaced.
        imageView.setOnClickListener(listener);
    }

    /**
     * A null argument throws NullPointerException when unboxed. GONE, not INVISIBLE, also frees
     * the space the button takes up.
     */
    public void setCloseButtonEnable(Boolean b){
        if (b){
            closeButton.setVisibility(View.VISIBLE);
        }else {
            closeButton.setVisibility(View.GONE);
        }
    }
}
