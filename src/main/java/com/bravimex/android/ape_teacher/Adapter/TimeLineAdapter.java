package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.VectorDrawableUtils;
import com.bravimex.android.ape_teacher.ViewHolder.TimeLineViewHolder;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.model.OrderStatus;
import com.bravimex.android.ape_teacher.model.Orientation;
import com.bravimex.android.ape_teacher.model.TimeLineModel;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

/**
 * Timeline list of TimeLineModel items, with one marker and optional date per row.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {
    private OnItemClickCallback callback = null;
    private List<TimeLineModel> mFeedList;
    private Context mContext;
    private Orientation mOrientation;
    private boolean mWithLinePadding;
    private LayoutInflater mLayoutInflater;

    public interface OnItemClickCallback <T>{
        public void onClick(View view, TimeLineModel model);
        public void onLongClick(View view, TimeLineModel model);
    }

    public TimeLineAdapter(List<TimeLineModel> feedList, Orientation orientation, boolean withLinePadding, OnItemClickCallback callback) {
        mFeedList = feedList;
        mOrientation = orientation;
        mWithLinePadding = withLinePadding;
        this.callback = callback;
    }
    /**
     * Only swaps the reference. The caller must call a notify method, or the RecyclerView keeps
     * showing and counting the old data.
     */
    public void setData(List<TimeLineModel> mFeedList){
        this.mFeedList = mFeedList;
    }
    @Override
    public int getItemViewType(int position) {
        // The type depends on position relative to getItemCount(), so the first, middle, last and
        // only rows draw their line ends differently.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext is only set here. Binding relies on it, which holds because RecyclerView always
        // creates a holder before binding it.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;

        if (mWithLinePadding) {
            view = mLayoutInflater.inflate(R.layout.item_timeline_line_padding, parent, false);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_timeline, parent, false);
        }

        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, final int position) {
        try{
            TimeLineModel timeLineModel = mFeedList.get(position);
            if (timeLineModel.getStatus() == OrderStatus.INACTIVE) {
                holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive, android.R.color.darker_gray));
            } else if (timeLineModel.getStatus() == OrderStatus.ACTIVE) {
                holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_active, R.color.colorPrimary));
            } else {
                // Any other status gets the default marker tinted with the primary color.
                holder.mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_marker), ContextCompat.getColor(mContext, R.color.colorPrimary));
            }

            if (timeLineModel.getDate() != null) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(Tools.DateToLessionType(timeLineModel.getDate()));
            } else {
                // GONE removes the date's space when the model has no date.
                holder.dateText.setVisibility(View.GONE);
            }
            holder.contentText.setText(timeLineModel.getContent());
            holder.placeText.setText(timeLineModel.getMplace());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        System.out.println("mFeedList.size() = " + mFeedList.size());
                        // The item is read at click time using the bound position. Any exception,
                        // including one from a null callback, is printed and the click is dropped.
                        callback.onClick(v, mFeedList.get(position));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mFeedList != null ? mFeedList.size() : 0);
    }
}
