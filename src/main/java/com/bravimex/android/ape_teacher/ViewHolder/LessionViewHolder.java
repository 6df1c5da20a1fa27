/*
 * Binds one lesson to a row, showing its name and loading its picture from the lesson's image path
 * through the shared Tools image loader.
 */
package com.bravimex.android.ape_teacher.ViewHolder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class LessionViewHolder extends BaseViewHolder<Lession> {

    private ImageView lessionImg = (ImageView)itemView.findViewById(R.id.lession_img);
    private TextView name = (TextView)itemView.findViewById(R.id.lession_name);

    public LessionViewHolder(ViewGroup parent) {
        super(parent, R.layout.lession_item);
    }

    @Override
    public void setData(Lession data) {
        // The field lookups above run after super inflates lession_item, so both views exist by
        // the time setData is called.
        Tools.get(getContext()).GetImg(data.getImagePath(),lessionImg);
        name.setText(data.getName());

    }
}
