/*
 * Lists the students of one class and hands a chosen student's private BigMessage to other code
 * through EventBus. The "lessionId" extra names the class. getData fetches the student list on a
 * worker thread and adds it to the adapter on the main thread, and pull-to-refresh repeats that.
 * Tapping a row gets the BigMessage from DBTools using the student's owner id and a title made of
 * the real name plus 家长, then posts it in a CreateNewMessage event.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.bravimex.android.ape_teacher.Adapter.StudentNameAdapter;
import com.bravimex.android.ape_teacher.Events.CreateNewMessage;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.GetStudent;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.userdb.BigMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShowAllStudentActivity extends ReturnBaseActivity {

    private EasyRecyclerView recyclerView;
    private String classId;
    private StudentNameAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_recyclerview_layout);
        classId = getIntent().getStringExtra("lessionId");
        setReturnButton("选择学生");
        initView();
    }

    private void initView() {
        adapter = new StudentNameAdapter(this);
        recyclerView = (EasyRecyclerView) findViewById(R.id.only_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setProgressView(R.layout.view_progress);
        // A gray divider whose size comes from 0.5 dp through Tools.dip2px, with zero insets. It
        // is drawn after the last row but not around headers or footers.
        DividerDecoration dividerDecoration = new DividerDecoration(Color.GRAY, Tools.dip2px(this, 0.5f), Tools.dip2px(this, 0), 0);
        dividerDecoration.setDrawLastItem(true);
        dividerDecoration.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // This screen only posts the event and stays open; whatever subscribes to CreateNewMessage
        // acts on it.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GetStudent student = adapter.getItem(position);
                DBTools dbTools = DBTools.get(ShowAllStudentActivity.this);
                BigMessage bigMessage = dbTools.getPrivateBigMessage(student.getOwnerId(), student.getRealName()+"家长");
                CreateNewMessage createNewMessage = new CreateNewMessage();
                createNewMessage.setBigMessage(bigMessage);
                EventBus.getDefault().post(createNewMessage);
            }
        });
        getData();
    }

    private void getData() {
        // Clearing on the main thread before the fetch makes a refresh replace the list instead of
        // appending a second copy.
        adapter.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getResources().getString(R.string.apeUrl)+"/api/student/class/"+classId;
                String result = MyUntil.get().GetMessage(url);
                Gson gson = new Gson();
                // The TypeToken keeps the List<GetStudent> element type that erasure would drop,
                // so Gson builds GetStudent objects rather than generic maps.
                final List<GetStudent> students = gson.fromJson(result, new TypeToken<List<GetStudent>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Added on the main thread because the adapter drives the RecyclerView.
                        adapter.addAll(students);
                    }
                });
            }
        }).start();


    }
}
