/*
 * Image row that turns on the close button. A tap posts a ClassWorkImgCloseEvent carrying the
 * row's data position on the default EventBus, and subscribers handle it.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.View;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Base.OnlyImageViewHolder;
import com.bravimex.android.ape_teacher.Events.ClassWorkImgCloseEvent;

import org.greenrobot.eventbus.EventBus;

public class OnlyImageSdViewHolder extends OnlyImageViewHolder {

    public OnlyImageSdViewHolder(ViewGroup parent) {
        super(parent);

        setCloseButtonEnable(true);
        setCloseButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time, not at construction, so it follows the row if
                // the list has shifted since.
                EventBus.getDefault().post(new ClassWorkImgCloseEvent(getDataPosition()));
            }
        });

    }

}
