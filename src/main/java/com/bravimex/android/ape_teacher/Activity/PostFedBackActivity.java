/*
 * Lets the teacher pick students to receive feedback for a class time, then opens
 * PostFedBackDetailActivity with their ids. StudentBaseActivity supplies the list, adapter and
 * fields, and getData loads the students. Each tap toggles a student, using its signIn value as
 * the selection flag. setChoiceStatus leaves out students whose feedback is already sent.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Base.SignInStudentBase;
import com.bravimex.android.ape_teacher.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PostFedBackActivity extends StudentBaseActivity {
    /**
     * Holds the selected students in tap order, and their ids are sent in that order.
     */
    private List<SignInStudentBase> choiceStudents = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fedback_student_layout);
        setContext(this);
        lessionId = getIntent().getStringExtra("lessionId");
        classTimeId = getIntent().getStringExtra("classTimeId");
        index = getIntent().getIntExtra("index",0);
        setReturnButton("选择反馈学生");
        recyclerView = (EasyRecyclerView)findViewById(R.id.febback_recyclerView);

        TextView ensureFeedback = (TextView)findViewById(R.id.fedback_sure_button);
        ensureFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostFedBackActivity.this,PostFedBackDetailActivity.class);
                // Ids are collected when the button is pressed; with nothing selected, an empty
                // list is still sent.
                ArrayList<String> studentIds = new ArrayList<>();
                for( SignInStudentBase signInStudentBase: choiceStudents)
                {
                    studentIds.add(signInStudentBase.getStudentId());
                }
                intent.putStringArrayListExtra("studentIds",studentIds);
                intent.putExtra("lessionId",lessionId);
                intent.putExtra("classTimeId",classTimeId);
                intent.putExtra("index",index);
                startActivity(intent);
            }
        });
        getData();
    }

    @Override
    public void onItemClick(int position) {
        // The signIn value serves as the selection flag. 0 adds the student and sets it to 1; any
        // other value removes the student and sets it to 0. Example: tapping twice goes 0→1
        // (added), then 1→0 (removed).
        SignInStudentBase signInStudentBase = adapter.getAllData().get(position);
        if(signInStudentBase.getSignIn()  == 0)
        {
            choiceStudents.add(signInStudentBase);
        }
        else
        {
            choiceStudents.remove(signInStudentBase);
        }
        signInStudentBase.setSignIn(signInStudentBase.getSignIn()>0?0:1);
        // Redraws the rows so each one shows its new flag.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean setChoiceStatus(int status) {
        // Students whose feedback is already sent (status 2) are not listed.
        return status != 2;
    }
}
