/*
 * Plain RecyclerView holder for timeline rows. It exposes the marker and the date, place and
 * content texts as public fields for an adapter to fill.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravimex.android.ape_teacher.R;
import com.github.vipulasri.timelineview.TimelineView;

public class TimeLineViewHolder extends RecyclerView.ViewHolder {

    public TimelineView mTimelineView;
    public AppCompatTextView dateText;
    public AppCompatTextView placeText;
    public AppCompatTextView contentText;

    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);

        mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
        dateText = (AppCompatTextView) itemView.findViewById(R.id.text_timeline_date);
        placeText = (AppCompatTextView) itemView.findViewById(R.id.text_timeline_place);
        contentText = (AppCompatTextView) itemView.findViewById(R.id.text_timeline_content);
        // The marker is set up only here, once per holder, from the view type the adapter passes
        // in. A row that needs a different line look must therefore be created with a different
        // view type.
        mTimelineView.initLine(viewType);
    }
}
