/*
 * Lists the homework of one class time, grouped by status. getData fetches the class time's
 * homework on a worker thread and parses it with Gson. On the UI thread it places
 * finished-but-unreplied work first, unfinished work next and replied work last, keeping server
 * order within each bucket. Tapping a row opens HomeWorkDetailActivity with that homework's
 * fields, and pull-to-refresh reloads.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.bravimex.android.ape_teacher.Adapter.HomeWorkAdapter;
import com.bravimex.android.ape_teacher.Base.TypeAndPath;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.HomeWork;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class LessionHomeWorkDetailActivity extends ReturnBaseActivity {

    /**
     * classTimeId selects the request path. className is used in the title and passed on to the
     * next screen.
     */
    private String classTimeId,className;
    private EasyRecyclerView recyclerView;
    private HomeWorkAdapter adapter;
    /**
     * index comes from the extra "index" and defaults to 0 when absent; it is used only for the
     * title.
     */
    private int index;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_recyclerview_layout);
        classTimeId = getIntent().getStringExtra("classTimeId");
        className = getIntent().getStringExtra("lessionName");
        index = getIntent().getIntExtra("index",0);
        // The title shows index+1, so the first group (index 0) is numbered 1.
        setReturnButton(className+"第"+(index+1)+"次作业");
        initView();
    }

    private void initView()
    {
        adapter = new HomeWorkAdapter(this);
        recyclerView = (EasyRecyclerView)findViewById(R.id.only_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setProgressView(R.layout.view_progress);
        DividerDecoration itemDecoration = new DividerDecoration(Color.GRAY, Tools.dip2px(this, 0.5f),Tools.dip2px(this,0),0);
        itemDecoration.setDrawLastItem(true);
        itemDecoration.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(LessionHomeWorkDetailActivity.this,HomeWorkDetailActivity.class);
                // getItem returns the row in display order, which is the bucket order, not the
                // server order.
                HomeWork homeWork = adapter.getItem(position);
                LogUtils.w(homeWork);
                intent.putExtra("homeworkId",homeWork.getId());
                intent.putExtra("lessionName",className);
                intent.putExtra("question",homeWork.getQuestion());
                intent.putExtra("content",homeWork.getAnswer());
                // The media list is split into two parallel lists of equal length, so "type" at
                // position i describes the file at "path" position i.
                ArrayList<String> type = new ArrayList<>();
                ArrayList<String> path = new ArrayList<>();
                for( TypeAndPath typeAndPath: homeWork.getAnswerMediaFileList())
                {
                    type.add(typeAndPath.getType());
                    path.add(typeAndPath.getPath());
                }
                intent.putStringArrayListExtra("type",type);
                intent.putStringArrayListExtra("path",path);
                intent.putExtra("studentName",homeWork.getStudentName());
                startActivity(intent);
            }
        });
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    private void getData()
    {
        // The list stays empty while the request runs; if the request or parse throws, it stays
        // empty until the next refresh.
        adapter.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The URL is the apeUrl resource plus the class-time path and classTimeId; the
                    // request runs off the UI thread.
                    final String result = MyUntil.get().GetMessage(LessionHomeWorkDetailActivity.this.getResources().getString(R.string.apeUrl)+"/api/homework/classTime/"+classTimeId);
                    LogUtils.d(result);
                    // The TypeToken keeps the element type so Gson creates HomeWork objects rather
                    // than generic maps.
                    final List<HomeWork> homeWorkList = new Gson().fromJson(result,new TypeToken<List<HomeWork>>(){}.getType());
                    LogUtils.d(homeWorkList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The buckets are built fresh on each load, so nothing from an earlier
                            // load carries over.
                            List<HomeWork> unFeedback = new ArrayList<HomeWork>();
                            List<HomeWork> unFinish = new ArrayList<HomeWork>();
                            List<HomeWork> hasFinish = new ArrayList<HomeWork>();
                            // An empty reply parses to null and lists nothing.
                            if (homeWorkList != null)
                            for(HomeWork homeWork: homeWorkList)
                            {
                                // Example: A (finished, replied), B (unfinished) and C (finished,
                                // unreplied) are shown as C, B, A.
                                if( homeWork.isHaveFinish() )
                                {
                                    if( homeWork.isHaveReply() )
                                    {
                                        hasFinish.add(homeWork);
                                    }
                                    else
                                    {
                                        unFeedback.add(homeWork);
                                    }
                                }
                                else
                                {
                                    unFinish.add(homeWork);
                                }
                            }
                            // A load that overlapped this one may have filled the list already.
                            adapter.clear();
                            adapter.addAll(unFeedback);
                            adapter.addAll(unFinish);
                            adapter.addAll(hasFinish);
                        }
                    });
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
