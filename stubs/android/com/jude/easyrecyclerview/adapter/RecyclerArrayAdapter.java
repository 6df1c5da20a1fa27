/*
 * Rows live in one plain list with no header, footer or load-more rows, unlike EasyRecyclerView's
 * adapter, so an adapter position here is always the same as the data position passed to getItem
 * and onItemClick.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for EasyRecyclerView's RecyclerArrayAdapter: a list-backed adapter whose rows are
 * BaseViewHolders bound with setData, with an optional row click listener.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<T> objects = new ArrayList<>();
    private final Context context;
    private OnItemClickListener itemClickListener;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public void add(T object) {
        objects.add(object);
        notifyItemInserted(objects.size() - 1);
    }

    public void addAll(Collection<? extends T> collection) {
        int start = objects.size();
        objects.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public void remove(int position) {
        objects.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    // 返回副本, 改动它不影响列表
    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public int getCount() {
        return objects.size();
    }

    public Context getContext() {
        return context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(pos);
                    }
                }
            });
        }
        holder.setData(getItem(position));
    }
}
