/*
 * Binds a student to a list row that shows only the student's real name, taken from the GetStudent
 * record the adapter passes to setData.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.GetStudent;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class StudentNameViewHolder extends BaseViewHolder<GetStudent> {

    private TextView name = (TextView)itemView.findViewById(R.id.student_name);

    public StudentNameViewHolder(ViewGroup parent) {
        super(parent, R.layout.student_name_item);
    }

    @Override
    public void setData(GetStudent data) {

        name.setText(data.getRealName());
    }
}
