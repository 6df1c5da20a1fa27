package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.lib.CircleImageView;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.lib.QQBezierView;
import com.bravimex.android.ape_teacher.lib.SwipeMenuLayout;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.userdb.BigMessage;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Adapter for the conversation list. The BigMessage list is held by reference and exposed through
 * the public field and getNowBigMessageList(), so outside changes show up here once a notify call
 * is made.
 */
public class Message_listitem_Adapter extends RecyclerView.Adapter<Message_listitem_Adapter.ViewHolder> {
    private Context context;
    public List<BigMessage> bigMessageList;
    private OnItemClickListener mOnItemClickListener;

    public Message_listitem_Adapter(List<BigMessage> bigMessageList, Context context) {
        this.bigMessageList = bigMessageList;
        this.context = context;
    }
    public int getcount(){
        return  bigMessageList.size();
    }
    public List<BigMessage> getNowBigMessageList() {
        return bigMessageList;
    }
    public void setOnItemClickListener(OnItemClickListener li) {
        mOnItemClickListener = li;
    }
    public interface OnItemClickListener {
        void onClick(int position);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chatitem,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    /**
     * Clears the unread count, saves the row and returns its id. It throws if position is outside
     * the list.
     */
    public long checkItem(int position){
        BigMessage bigMessage = bigMessageList.get(position);
        bigMessage.NotReadToZero();
        bigMessage.save();
        return bigMessage.getmyId();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        try{
            BigMessage bigMessage = bigMessageList.get(position);
            if(bigMessage!=null){
                //默认为空
                viewHolder.senderImg.setImageResource(R.drawable.nologin);
                if (mOnItemClickListener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(viewHolder.getAdapterPosition());
                        }
                    });
                }
                if(bigMessage.getSenderType().equals("系统")){
                    viewHolder.senderImg.setImageResource(R.drawable.icon_notice);
                }else if(bigMessage.getSenderType().equals("机构")){
                    Tools.get(context).GetImg(context.getResources().getString(R.string.apeUrl)+"/api/org/image/"+bigMessage.getSenderId(),viewHolder.senderImg);
                }else if(bigMessage.getSenderType().equals("用户")){
                    Tools.get(context).GetImg(bigMessage.getAvatorPath(),viewHolder.senderImg);
                }else if(bigMessage.getSenderType().equals("老师")){
                    Tools.get(context).GetImg(context.getResources().getString(R.string.apeUrl)+"/api/userinfo/avator/"+bigMessage.getSenderId(),viewHolder.senderImg);
                }else if(bigMessage.getSenderType().equals("群聊")){
                    //群聊
                    Tools.get(context).GetImg(bigMessage.getAvatorPath(),viewHolder.senderImg);
                }
                viewHolder.senderName.setText(bigMessage.getDisplayName());
                viewHolder.senderMsg.setText(bigMessage.getLastMessageText());
                Date mdate = bigMessage.getLastMessage();
                viewHolder.sendTime.setText(Tools.DateWithNowMessage(mdate));
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift when the count reaches zero.
                viewHolder.pointView.setVisibility(bigMessage.getNotRead()!=0?View.VISIBLE:View.INVISIBLE);
                viewHolder.pointView.setText(""+bigMessage.getNotRead());
                viewHolder.pointView.setOnDragListener(new QQBezierView.onDragStatusListener() {
                    @Override
                    public void onDrag() {
                    }

                    @Override
                    public void onDismiss() {
                        // Dragging the badge away clears the unread count and saves it.
                        bigMessage.NotReadToZero();
                        bigMessage.save();
                    }

                    @Override
                    public void onRestore() {

                    }

                    @Override
                    public void onMove() {

                    }
                });
                // The "unread" swipe action closes the menu, adds one to the unread count, saves
                // it and shows the badge.
                viewHolder.unread.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.menuLayout.isMenuOpen()) {
                            viewHolder.menuLayout.smoothToCloseMenu();
                        }
                        viewHolder.pointView.setVisibility(View.VISIBLE);
                        bigMessage.NotReadAdd();
                        bigMessage.save();
                        viewHolder.pointView.setText(""+bigMessage.getNotRead());
                    }
                });
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if (viewHolder.menuLayout.isMenuOpen()) {
                                viewHolder.menuLayout.smoothToCloseMenu();
                            }
                            // The database row is deleted before the list entry, so both are gone
                            // by the time the list is redrawn. The row's current position is used,
                            // since a move to the top does not rebind the rows it shifts.
                            bigMessage.delete();
                            bigMessageList.remove(viewHolder.getAdapterPosition());
                            notifyItemRemoved(viewHolder.getAdapterPosition());
                            notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Merges incoming messages into the list. Each message's id must match getmyId() of its stored
     * BigMessage. Group chats hash groupId+userName; other messages hash
     * senderId+senderType+type+userName. For example, groupId "a" and userName "b" give
     * "ab".hashCode() = 3105, and the database is then queried with "3105".
     */
    public void updateView(List<com.bravimex.android.ape_teacher.gson.Message> listmessage){
        String userName = DBTools.getNowUser().getAccountName();
        int id;
        for(com.bravimex.android.ape_teacher.gson.Message message :listmessage){
            //如果列表未初始化，则直接添加
            if(bigMessageList.size()!=0){
                for(int i =0;i<bigMessageList.size();i++){
                    //如果与列表项相符则更新列表项的信息
                    if(message.getType().equals("群聊")){
                        id=(message.getGroupId()+userName).hashCode();
                    }else{
                        id=(message.getSenderId()+message.getSenderType()+message.getType()+userName).hashCode();
                    }
                    // On a match, the entry moves to the top with its new text and time and one
                    // more unread message.
                    if(id==bigMessageList.get(i).getmyId()){
                        BigMessage bigMessage = bigMessageList.get(i);
                        bigMessageList.remove(i);
                        System.out.println("message.getText() = " + message.getText());
                        // Empty text is shown as the media type in brackets, for example
                        // "[image]".
                        bigMessage.setLastMessageText(message.getText().equals("")?"["+message.getMediaFile().getType()+"]":message.getText());
                        Date date = Tools.InstantStringToDate(message.getCreateTime());
                        bigMessage.setLastMessage(date);
                        bigMessage.NotReadAdd();
                        bigMessageList.add(0,bigMessage);
                        // The entry was removed at i and re-added at 0, which matches a move from
                        // i to 0.
                        notifyItemMoved(i,0);
                        break;
                    }
                    //最后一项长度
                    if(i==bigMessageList.size()-1){
                        //添加到最前面
                        bigMessageList.add(0, DataSupport.where("Myid = ?", ""+id).findFirst(BigMessage.class));
                        notifyItemInserted(0);
                        break;
                    }
                }
            }else{
                if(message.getType().equals("群聊")){
                    id=(message.getGroupId()+userName).hashCode();
                }else{
                    id=(message.getSenderId()+message.getSenderType()+message.getType()+userName).hashCode();
                }
                bigMessageList.add(0, DataSupport.where("Myid = ?", ""+id).findFirst(BigMessage.class));
                notifyItemInserted(0);
            }
            // notifyItemMoved does not rebind, so the top row is refreshed here to show the new
            // text, time and count.
            notifyItemChanged(0);
        }

    }

    public void updateBigMessageWithDb(){
        // Replaces the list reference with a new one. Lists taken earlier from
        // getNowBigMessageList() no longer follow this adapter.
        bigMessageList = DataSupport.where("UserId = ?","" + DBTools.getNowUser().getAccountName()).order("lastMessage desc").find(BigMessage.class);
        notifyDataSetChanged();
    }
    /**
     * ID is compared with the decimal string of getmyId(). Every matching entry is cleared in
     * memory only and is not saved.
     */
    public void BigMessageReaded(String ID){
        for(int i = 0;i<bigMessageList.size();i++){
            if((""+bigMessageList.get(i).getmyId()).equals(ID)){
                bigMessageList.get(i).NotReadToZero();
                notifyItemChanged(i);
            }
        }
    }
    @Override
    public int getItemCount() {
        return   bigMessageList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView senderImg;
        public TextView senderName, senderMsg, sendTime;
        private QQBezierView pointView;
        public TextView unread, delete;
        //SwipemenuLayout
        private SwipeMenuLayout menuLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            //SwipemenuLayout
            menuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_menu);
            pointView = (QQBezierView) itemView.findViewById(R.id.qq_point);
            senderImg = itemView.findViewById(R.id.message_item_photo);
            senderName = itemView.findViewById(R.id.message_item_name);
            senderMsg = itemView.findViewById(R.id.message_item_msg);
            sendTime = itemView.findViewById(R.id.message_item_time);
            unread = itemView.findViewById(R.id.tv_to_unread);
            delete = itemView.findViewById(R.id.tv_to_delete);
        }
    }
}
