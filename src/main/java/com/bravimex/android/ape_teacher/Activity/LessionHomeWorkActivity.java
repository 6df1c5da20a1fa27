/*
 * Shows one class's homework grouped by class time, with one row per group. getData clears the
 * list and fetches the class's homework from the server URL on a worker thread. It parses the
 * reply with Gson and folds each HomeWork into a HomeWorkLession keyed by classTimeId, then hands
 * the groups to the UI thread to fill the adapter. Pull-to-refresh runs the same load again.
 * Tapping a group opens LessionHomeWorkDetailActivity for that class time, passing the group's
 * index so the next screen can number it.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.bravimex.android.ape_teacher.Adapter.HomeWorkLessionAdapter;
import com.bravimex.android.ape_teacher.Base.HomeWorkLession;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LessionHomeWorkActivity extends ReturnBaseActivity {

    /**
     * Both come from the intent extras "lessionId" and "lessionName". classId forms the request
     * path, and className is the title here and is passed on to the detail screen.
     */
    private String classId,className;
    /**
     * Keyed by classTimeId, in the order the class times first appear. getData starts each load
     * from an empty map.
     */
    private HashMap<String,HomeWorkLession> homeWorkLessionHashMap = new LinkedHashMap<>();
    private EasyRecyclerView recyclerView;
    private HomeWorkLessionAdapter adapter;
    private List<HomeWork> homeWorkList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_recyclerview_layout);
        classId = getIntent().getStringExtra("lessionId");
        className = getIntent().getStringExtra("lessionName");
        initView();
    }

    private void initView()
    {
        setReturnButton(className);
        recyclerView = (EasyRecyclerView)findViewById(R.id.only_recyclerView);
        adapter = new HomeWorkLessionAdapter(this);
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
                // The row is a whole group. classTimeId picks which homework the detail screen
                // loads, and index (0-based) becomes the number in that screen's title.
                HomeWorkLession lession = adapter.getItem(position);
                LogUtils.w(adapter.getAllData());
                LogUtils.w(lession);
                Intent intent = new Intent(LessionHomeWorkActivity.this,LessionHomeWorkDetailActivity.class);
                intent.putExtra("classTimeId",lession.getClassTimeId());
                intent.putExtra("lessionName",className);
                intent.putExtra("index",lession.getIndex());
                startActivity(intent);
            }
        });
        // Each refresh goes through getData, which empties the adapter before starting a new
        // request.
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
        // Runs on the UI thread, so the list shows empty while the worker fetches.
        adapter.clear();
        // Each call builds its own list on the caller's thread; the worker fills it and the
        // UI-thread runnable reads it only after the loop ends.
        final List<HomeWorkLession> homeWorkLessions = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // The request runs on the worker thread so the UI thread does not wait on it; the
                // URL is the apeUrl string resource plus the class path and classId.
                String result = MyUntil.get().GetMessage(LessionHomeWorkActivity.this.getResources().getString(R.string.apeUrl)+"/api/homework/class/"+classId);
                // The TypeToken carries the full List<HomeWork> type, which erasure would
                // otherwise drop, so Gson builds HomeWork objects for each element.
                final List<HomeWork> homeWorkList = gson.fromJson(result,new TypeToken<List<HomeWork>>(){}.getType());
                // index counts groups: for classTimeIds A, A, B, group A gets 0 and B gets 1.
                // Each load groups into its own map, so an overlapping load does not share it.
                final HashMap<String,HomeWorkLession> homeWorkLessionHashMap = new LinkedHashMap<>();
                int index = 0;
                // An empty reply parses to null and lists nothing.
                if (homeWorkList != null)
                for( HomeWork homeWork: homeWorkList)
                {
                    // The first homework seen for a classTimeId creates its group, which takes the
                    // next index and copies the class id, class time id and that first homework's
                    // id; later homework with the same classTimeId reuse the group.
                    HomeWorkLession homeWorkLession = homeWorkLessionHashMap.get(homeWork.getClassTimeId());
                    if(homeWorkLession == null)
                    {
                        System.out.println("new homework");
                        homeWorkLession = new HomeWorkLession();
                        homeWorkLession.setIndex(index);
                        index++;
                        homeWorkLession.setClassId(homeWork.getClassId());
                        homeWorkLession.setClassTimeId(homeWork.getClassTimeId());
                        homeWorkLession.setHomeworkId(homeWork.getId());
                        LogUtils.w(homeWork);
                    }

                    // Every homework calls addShouldFinish. A finished one also calls addFinished,
                    // plus addNeedReply when it has no reply; an unfinished one calls
                    // addNeedFinished. Example: finished+replied, finished+unreplied and
                    // unfinished in one group give three addShouldFinish calls, two addFinished,
                    // one addNeedReply and one addNeedFinished.
                    homeWorkLession.addShouldFinish();
                    if(homeWork.isHaveFinish())
                    {
                        homeWorkLession.addFinished();
                        if(homeWork.isHaveReply()==false)
                        {
                            homeWorkLession.addNeedReply();
                        }
                    }
                    else
                    {
                        homeWorkLession.addNeedFinished();
                    }
                    // Putting an existing key again leaves its slot in the LinkedHashMap
                    // unchanged, so groups keep the order in which they first appeared.
                    homeWorkLessionHashMap.put(homeWork.getClassTimeId(),homeWorkLession);

                    // Copies every map value not yet in the list, in the map's order.
                    for( Map.Entry<String,HomeWorkLession> entry:homeWorkLessionHashMap.entrySet())
                    {
                        // Since this runs after each homework, a new group joins the list as soon
                        // as it is created, and the finished list follows the map's order.
                        if(homeWorkLessions.indexOf(entry.getValue())<0)
                        {
                            homeWorkLessions.add(entry.getValue());
                        }
                    }
                }
                // The adapter may only be changed on the UI thread, so the result is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load that overlapped this one may have filled the list already.
                        adapter.clear();
                        adapter.addAll(homeWorkLessions);
                    }
                });
            }
        }).start();
    }
}
