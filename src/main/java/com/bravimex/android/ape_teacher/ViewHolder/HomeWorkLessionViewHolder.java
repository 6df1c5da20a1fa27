/*
 * Binds one lesson's homework summary to a row: its ordinal, how many submissions need a reply,
 * and how many students have finished and how many have not.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Base.HomeWorkLession;
import com.bravimex.android.ape_teacher.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class HomeWorkLessionViewHolder extends BaseViewHolder<HomeWorkLession> {

    private TextView index = (TextView)itemView.findViewById(R.id.lession_index);
    private TextView needReply = (TextView)itemView.findViewById(R.id.lession_need_reply);
    private TextView finishText = (TextView)itemView.findViewById(R.id.lession_finsh_text);
    private TextView nofinishText = (TextView)itemView.findViewById(R.id.lession_nofinsh_text);

    public HomeWorkLessionViewHolder(ViewGroup parent) {
        super(parent, R.layout.homework_lession_item);
    }

    @Override
    public void setData(HomeWorkLession data) {

        // The stored index is shown plus one, so an index of 0 reads as lesson 1 and an index of 4
        // as lesson 5.
        index.setText("第"+(data.getIndex()+1)+"节课");
        needReply.setText(data.getNeedReply()+"个需批复");
        // Counts are joined to a "people" suffix as they are, so 0 shows as "0 people".
        finishText.setText(data.getFinished()+"人");
        nofinishText.setText(data.getNeedFinish()+"人");
    }
}
