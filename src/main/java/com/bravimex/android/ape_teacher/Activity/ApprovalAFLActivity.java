/*
 * Lists the leave requests of one class, whose id arrives as the "lessionId" extra. getData clears
 * the adapter and fetches that class's requests on a worker thread. It parses the reply with Gson
 * and adds the results on the UI thread, running once on start and again on each pull-to-refresh.
 * Tapping a row opens AccessAFLActivity with that request's student name, creation time, reason
 * and id.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.bravimex.android.ape_teacher.Adapter.AskForLeaveAdapter;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.AskForLeave;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;

/**
 * 此界面当用户为教师时
 * 用于显示所有申请了请假的学生
 */
@SuppressWarnings("unchecked")
public class ApprovalAFLActivity extends ReturnBaseActivity {

    private EasyRecyclerView recyclerView;
    private AskForLeaveAdapter adapter;
    private String classId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_recyclerview_layout);
        initView();
    }

    private void initView(){
        setReturnButton("审批请假");

        // classId must be read before the first getData call, since it forms the last segment of
        // the request URL.
        classId = getIntent().getStringExtra("lessionId");

        recyclerView = (EasyRecyclerView) findViewById(R.id.only_recyclerView);
        adapter = new AskForLeaveAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setProgressView(R.layout.view_progress);

        // The divider is a gray line half a dip high with zero left padding, drawn after the last
        // item but not around header or footer.
        DividerDecoration itemDecoration = new DividerDecoration(Color.GRAY, Tools.dip2px(this, 0.5f), Tools.dip2px(this, 0f), 0);
        itemDecoration.setDrawLastItem(true);
        itemDecoration.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AskForLeave leave = adapter.getItem(position);
                Intent intent = new Intent(ApprovalAFLActivity.this,AccessAFLActivity.class);
                intent.putExtra("studentName",leave.getStudentName());
                intent.putExtra("createTime",leave.getCreateTime());
                intent.putExtra("reason",leave.getReason());
                // The leave id is passed under "homeworkId", the key AccessAFLActivity reads back
                // as the id of the request it approves.
                intent.putExtra("homeworkId",leave.getId());
                startActivity(intent);
            }
        });
        getData();
    }

    private void getData(){
        // Clearing happens on the main thread before the fetch starts, so a refresh replaces the
        // rows instead of appending duplicates.
        adapter.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = MyUntil.get().GetMessage(getResources().getString(R.string.apeUrl) + "/api/askLeave/class/" + classId);
                System.out.println("result = " + result);
                // The reply is parsed on the worker thread through a TypeToken, because a generic
                // List type cannot be passed as a plain class.
                final List<AskForLeave> askForLeaveList = new Gson().fromJson(result, new TypeToken<List<AskForLeave>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is changed only on the UI thread, as RecyclerView requires.
                        adapter.addAll(askForLeaveList);
                    }
                });
            }
        }).start();
    }
}
