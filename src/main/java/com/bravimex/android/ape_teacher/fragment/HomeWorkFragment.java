/*
 * Lists the teacher's lessons in a pull-to-refresh list and opens LessionHomeWorkActivity with the
 * tapped lesson's id and name. Loading is event-driven: onCreateView and each pull call
 * getNewList, and the reply comes back as a GetLessionEvent on the main thread, which replaces the
 * list and stops the spinner. The fragment stays registered on EventBus from onCreateView until
 * onDestroy.
 */
package com.bravimex.android.ape_teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.Activity.LessionHomeWorkActivity;
import com.bravimex.android.ape_teacher.Adapter.LessionAdapter;
import com.bravimex.android.ape_teacher.Events.GetLessionEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业页: the teacher's lessons; a tap opens that lesson's homework. Its getNewList at start also
 * fills the first page, which listens to the same event.
 */
public class HomeWorkFragment extends Fragment {

    private EasyRecyclerView recyclerView;
    private LessionAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.homework_fragment_layout, container, false);
        // onCreateView can run again on the same instance while onDestroy has not, and EventBus
        // throws on a second register, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        adapter = new LessionAdapter(getActivity());
        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.homework_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LessionTool.get(getActivity()).getNewList();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions come from the adapter, so this reads the same list that getLession
                // filled.
                Lession lession = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), LessionHomeWorkActivity.class);
                intent.putExtra("lessionId", lession.getId());
                intent.putExtra("lessionName", lession.getName());
                startActivity(intent);
            }
        });
        // Called after the adapter is set and the fragment registered, so an immediate reply lands
        // in a ready list.
        LessionTool.get(getActivity()).getNewList();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLession(GetLessionEvent event) {
        // Clear then addAll replaces rather than appends, so repeated refreshes never duplicate
        // rows.
        adapter.clear();
        adapter.addAll(event.getLessions());
        recyclerView.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; later lesson events no longer touch this
        // adapter.
        EventBus.getDefault().unregister(this);
    }
}
