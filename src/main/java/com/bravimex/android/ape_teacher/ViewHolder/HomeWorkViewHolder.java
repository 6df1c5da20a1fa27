/*
 * Binds one student's homework status to a row: the name plus two point-and-label pairs, one for
 * whether the work is finished and one for whether feedback was given. setData runs both pairs
 * through a single helper, so they follow the same colour rule.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.HomeWork;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class HomeWorkViewHolder extends BaseViewHolder<HomeWork> {


    private ImageView finishPoint = (ImageView)itemView.findViewById(R.id.homework_item_finish_point);
    private TextView finishText = (TextView)itemView.findViewById(R.id.homework_item_finish_text);
    private ImageView replyPoint = (ImageView)itemView.findViewById(R.id.homework_item_reply_point);
    private TextView replyText = (TextView)itemView.findViewById(R.id.homework_item_reply_text);
    private TextView name = (TextView)itemView.findViewById(R.id.homework_item_name);

    public HomeWorkViewHolder(ViewGroup parent) {
        super(parent, R.layout.homework_item_layout);
    }

    @Override
    public void setData(HomeWork data) {

        name.setText(data.getStudentName());
        setPointAndTextWithBoolean(data.isHaveFinish(),"已完成","未完成",finishPoint,finishText);
        setPointAndTextWithBoolean(data.isHaveReply(),"已反馈","未反馈",replyPoint,replyText);

    }

    /**
     * A true flag gives a green point and the first label, and a false flag gives a red point and
     * the second label. Both branches set the point and the text, so a reused row never keeps the
     * previous student's state.
     */
    private void setPointAndTextWithBoolean(boolean dataFinish,String finish
                                                                ,String nofinish
                                                        ,ImageView point,TextView text) {
        if(dataFinish) {
            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_green_point));
            text.setText(finish);
        }else {
            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_red_point));
            text.setText(nofinish);
        }

    }
}
