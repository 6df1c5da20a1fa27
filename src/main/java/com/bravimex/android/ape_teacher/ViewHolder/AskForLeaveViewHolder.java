/*
 * Binds one leave request to a list row: the student's name, an approval label with a coloured
 * point chosen from the request's access code, and its creation time. The easyrecyclerview adapter
 * calls setData for each row it shows. The views are looked up once per holder, right after the
 * base constructor inflates the row layout.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.AskForLeave;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class AskForLeaveViewHolder extends BaseViewHolder<AskForLeave> {

    /**
     * Field initializers run after super(parent, layout) returns, so itemView already holds the
     * inflated row by the time these lookups run.
     */
    private TextView name =(TextView)itemView.findViewById(R.id.afl_item_studentName);
    private TextView text =(TextView)itemView.findViewById(R.id.afl_item_text);
    private TextView createTime =(TextView)itemView.findViewById(R.id.afl_item_createTime);
    private ImageView statusPoint = (ImageView)itemView.findViewById(R.id.afl_item_point);

    public AskForLeaveViewHolder(ViewGroup parent) {
        super(parent, R.layout.ask_for_leave_item);
    }

    @Override
    public void setData(AskForLeave data) {
        name.setText(data.getStudentName());
        // Access 0 shows "not yet approved" with a blue point, 1 shows "approved" with a green
        // point and 2 shows "not approved" with a red point; any other value matches no case, so
        // neither the label nor the point is set.
        switch (data.getAccess()) {
            case 0:{
                text.setText("未审批");
                statusPoint.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_blue_point));
                break;
            }
            case 1:{
                text.setText("通过");
                statusPoint.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_green_point));
                break;
            }
            case 2:{
                text.setText("未通过");
                statusPoint.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_red_point));
                break;
            }
        }
        createTime.setText(Tools.DateToLessionType(Tools.InstantStringToDate(data.getCreateTime())));

    }
}
