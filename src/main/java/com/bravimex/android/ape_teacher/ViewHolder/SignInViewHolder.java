/*
 * Binds one student's sign-in state to a row: the real name and a coloured point chosen from the
 * sign-in code.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Base.SignInStudentBase;
import com.bravimex.android.ape_teacher.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class SignInViewHolder extends BaseViewHolder<SignInStudentBase> {

    private ImageView point = (ImageView)itemView.findViewById(R.id.signin_item_point);
    private TextView name =  (TextView)itemView.findViewById(R.id.signin_item_name);

    public SignInViewHolder(ViewGroup parent) {
        super(parent, R.layout.signin_student_item);
    }

    @Override
    public void setData(SignInStudentBase data) {
        name.setText(data.getRealName());
        // Code 1 gives a green point and 2 a blue one. Every other value, such as 0 or an
        // unexpected code, falls through to red, so every bind sets a point.
        if(data.getSignIn()==1) {

            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_green_point));
        }else if(data.getSignIn()==2) {

            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_blue_point));
        }else {
            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_red_point));
        }
    }


}
