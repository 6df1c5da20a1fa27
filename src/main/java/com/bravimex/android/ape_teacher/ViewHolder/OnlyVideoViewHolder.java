/*
 * Shows a video entry as text rather than as a player. The row displays the video source string,
 * and its close button posts a ClassWorkImgCloseEvent with the row's data position on the default
 * EventBus.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.Events.ClassWorkImgCloseEvent;
import com.bravimex.android.ape_teacher.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class OnlyVideoViewHolder extends BaseViewHolder<ImageAndVideo> {

    private TextView textView = (TextView)itemView.findViewById(R.id.only_video_text);
    private ImageView closeButton = (ImageView)itemView.findViewById(R.id.only_videoclose);

    public OnlyVideoViewHolder(ViewGroup parent) {
        super(parent, R.layout.only_video_layout);
    }

    @Override
    public void setData(ImageAndVideo data) {

        try {
            textView.setText(data.getVideoSrc());

            // The listener is replaced on every bind. getDataPosition is called inside onClick, so
            // the event carries the row's position at the moment of the tap.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventBus.getDefault().post(new ClassWorkImgCloseEvent(getDataPosition()));
                }
            });
        }catch (Exception e) {

            e.printStackTrace();
        }

    }

}
