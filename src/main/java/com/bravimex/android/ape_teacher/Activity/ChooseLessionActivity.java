/*
 * Lets the user pick a lesson and hands its id back to the calling screen as a result. initView
 * and every pull-to-refresh call LessionTool.getNewList. getData fills the list from each
 * GetLessionEvent that EventBus delivers, replacing the adapter's contents and stopping the
 * refresh spinner. Registration in onCreate comes before initView, so the subscriber exists before
 * the first getNewList call, and onDestroy unregisters.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.bravimex.android.ape_teacher.Adapter.LessionAdapter;
import com.bravimex.android.ape_teacher.Events.GetLessionEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 概述：用于选择课程,选中后将课程id返回给调用方
 */
public class ChooseLessionActivity extends ReturnBaseActivity {

    private EasyRecyclerView recyclerView;
    private LessionAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_recyclerview_layout);
        // Registering before initView means the subscriber is ready before initView makes its
        // first getNewList call.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView(){
        setReturnButton("选择课程");
        adapter = new LessionAdapter(this);

        recyclerView = (EasyRecyclerView) findViewById(R.id.only_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setProgressView(R.layout.view_progress);

        DividerDecoration itemDecoration = new DividerDecoration(Color.GRAY, Tools.dip2px(this, 0.5f), Tools.dip2px(this, 0f), 0);
        itemDecoration.setDrawLastItem(true);
        itemDecoration.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LessionTool.get(ChooseLessionActivity.this).getNewList();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("lessionId",adapter.getItem(position).getId());
                // The caller receives RESULT_OK with the chosen id in the "lessionId" extra, and
                // finish() returns control to it at once.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        LessionTool.get(this).getNewList();
    }

    /**
     * Runs on the main thread; clearing before addAll makes each event replace the list rather
     * than append to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getData(GetLessionEvent event){
        adapter.clear();
        adapter.addAll(event.getLessions());
        // Stops the pull-to-refresh spinner once the new lessons are shown.
        recyclerView.setRefreshing(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
