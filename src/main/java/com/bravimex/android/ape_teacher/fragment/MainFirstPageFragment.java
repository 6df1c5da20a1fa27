/*
 * Shows the class times that fall on the current day as a vertical timeline list, with an empty
 * view as a placeholder. onCreateView inflates the layout, registers the fragment on the default
 * EventBus and calls initView, which installs an empty adapter whose clicks do nothing. When a
 * GetLessionEvent arrives, getLession walks every lesson's class times on a worker thread. It
 * keeps those whose start is on the current date and inserts each one in start-time order. Back on
 * the UI thread it swaps in an adapter whose item click opens LessionDetailActivity. The
 * registration is removed in onDestroy.
 */
package com.bravimex.android.ape_teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.AllPlanActivity;
import com.bravimex.android.ape_teacher.Activity.LessionDetailActivity;
import com.bravimex.android.ape_teacher.Adapter.TimeLineAdapter;
import com.bravimex.android.ape_teacher.Events.GetLessionEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.ClassRome;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.lib.EmptyRecyclerView;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.model.OrderStatus;
import com.bravimex.android.ape_teacher.model.Orientation;
import com.bravimex.android.ape_teacher.model.TimeLineModel;
import com.apkfuns.logutils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFirstPageFragment extends Fragment{

    /**
     * Starts as the empty placeholder from initView; getLession replaces it when a result has
     * entries, and an empty result calls setData on whichever adapter is current at that moment.
     */
    private TimeLineAdapter adapter;

    private boolean mWithLinePadding;
    //布局对象
    private View rootView;
    //方向
    private Orientation mOrientation;
    //查看全部
    private TextView showAllText;
    //recyclerView
    private EmptyRecyclerView recyclerView;

    /**
     * Passed to the recycler through setEmptyView; initView sets its text to the no-class message.
     */
    private View emptyView;

    private TextView emptyText;

    @Nullable
    @Override
    /**
     * 创建页面控件
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.first_page_fragment_layout,container,false);
        // The check guards against a second registration: onCreateView can run again for the same
        // instance while it is still registered, since unregister only happens in onDestroy, and
        // EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Must run after inflation, because every lookup in initView goes through rootView.
        initView();
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Any failure here is printed and swallowed, so fields set after the failing step stay
        // null.
        try {
            emptyView = rootView.findViewById(R.id.empty_view);
            emptyText = (TextView) emptyView.findViewById(R.id.empty_view_text);
            emptyText.setText("今日无课");
            recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.firstpage_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
            recyclerView.setHasFixedSize(true);
            showAllText = (TextView) rootView.findViewById(R.id.firstpage_showAllText);


            // The recycler gets an empty list and no-op click handlers up front, so it has an
            // adapter before any GetLessionEvent arrives.
            ArrayList<TimeLineModel> mDataList = new ArrayList<>();
            mOrientation = Orientation.VERTICAL;
            adapter = new TimeLineAdapter(mDataList, mOrientation, false, new TimeLineAdapter.OnItemClickCallback() {
                @Override
                public void onClick(View v, TimeLineModel model) {
                }

                @Override
                public void onLongClick(View v, TimeLineModel model) {

                }
            });
            recyclerView.setAdapter(adapter);
            // Set after the adapter, so the recycler has a data source to test for emptiness.
            recyclerView.setEmptyView(emptyView);
            adapter.notifyDataSetChanged();

            showAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),AllPlanActivity.class);
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, but it only builds and starts a worker thread, so the database
     * lookups below stay off the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    /**
     * 获取课程列表
     */
    public void getLession(final GetLessionEvent getLessionEvent){
        try {


            // Filled only by the worker thread; the UI thread reads it only in the runnable posted
            // after the loops finish.
            final List<TimeLineModel> lineModelList = new ArrayList<>();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.w(getLessionEvent);
                        final List<Lession> lessionList = getLessionEvent.getLessions();
                        for (Lession lession : lessionList) {
                            List<ClassTime> classTimes = LessionTool.get(getActivity()).getLessionTimeList(lession.getId());
                            LogUtils.w(classTimes);
                            for (ClassTime classTime : classTimes) {
                                Date startDate = Tools.InstantStringToDate(classTime.getTime().getStart());
                                // Only class times that Tools.dateSameDayDate matches against the
                                // current date become entries; all others are skipped.
                                if(Tools.dateSameDayDate(startDate,new Date())){
                                    ClassRome classRome = LessionTool.get(getActivity()).getClassRome(classTime.getClassRoomId());
                                    String studentName = "";
                                    // One student shows that student's real name; any other count
                                    // shows the count followed by 人, e.g. 3 ids give "3人" and an
                                    // empty list gives "0人".
                                    if (classTime.getStudentIdList().size() == 1) {
                                        studentName = LessionTool.get(getActivity()).getStudentForId(classTime.getStudentIdList().get(0)).getRealName();
                                    }else {
                                        studentName = classTime.getStudentIdList().size()+"人";
                                    }
                                    // The first entry needs no position search. Each entry's text
                                    // is room name, student label, a newline, then the room
                                    // address, with index 0 and the class time id.
                                    if (lineModelList.size() == 0){
                                        lineModelList.add(new TimeLineModel(classRome.getName()+" "+studentName+"\n"+classRome.getAddress(), startDate, classTime.getContent(), OrderStatus.ACTIVE,lession.getId(),0,classTime.getId()));
                                    }else {
                                        // 按上课时间顺序插入
                                        for (int i = 0; i < lineModelList.size(); i++) {
                                            // Insertion sort by start time: the new entry goes
                                            // before the first entry that starts strictly later,
                                            // otherwise at the end. For 9:00 and 11:00, a 10:00
                                            // entry skips 9:00 and goes in at index 1, while 12:00
                                            // reaches the last index and is appended. Equal times
                                            // land after the existing ones. Each break matters
                                            // because adding changes the list size mid-loop.
                                            TimeLineModel lineModel = lineModelList.get(i);
                                            if (lineModel.getDate().getTime() > startDate.getTime()){
                                                lineModelList.add(i,new TimeLineModel(classRome.getName()+" "+studentName+"\n"+classRome.getAddress(), startDate, classTime.getContent(), OrderStatus.ACTIVE,lession.getId(),0,classTime.getId()));
                                                break;
                                            }
                                            if (i == lineModelList.size() - 1){
                                                lineModelList.add(new TimeLineModel(classRome.getName()+" "+studentName+"\n"+classRome.getAddress(), startDate, classTime.getContent(), OrderStatus.ACTIVE,lession.getId(),0,classTime.getId()));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // RecyclerView changes must happen on the UI thread, so the result is
                        // handed over once the list is complete.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.w(lineModelList);
                                // A non-empty result replaces the placeholder with an adapter that
                                // opens lesson details. An empty result empties the current adapter
                                // and re-attaches the empty view.
                                if(lineModelList.size()>0){
                                    // A new adapter is built instead of calling setData, so the
                                    // non-empty list gets a click callback that opens details.
                                    adapter = new TimeLineAdapter(lineModelList, mOrientation, false, new TimeLineAdapter.OnItemClickCallback() {
                                        @Override
                                        public void onClick(View v, TimeLineModel model) {
                                            try {
                                                Intent intent = new Intent(getActivity(), LessionDetailActivity.class);
                                                // lessionId, index (always 0 for entries built here)
                                                // and the class time id identify the class for
                                                // LessionDetailActivity.
                                                intent.putExtra("lessionId", model.getLessionId());
                                                intent.putExtra("index", model.getIndex());
                                                intent.putExtra("classTime", model.getClassTime());
                                                startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onLongClick(View v, TimeLineModel model) {

                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // The empty result is pushed into the current adapter, which
                                    // may still be the one with detail clicks, so the empty view
                                    // appears.
                                    adapter.setData(lineModelList);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.setEmptyView(emptyView);
                                }
                            }
                        });
                    }catch (Exception e){
                        // A failure anywhere in the loops is only printed; no UI update is posted,
                        // so the list keeps its earlier contents.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }catch (Exception e){
            // Catches only failures in creating or starting the thread, not those inside it.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the bus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
