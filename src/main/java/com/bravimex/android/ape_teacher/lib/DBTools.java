/*
 * Stores incoming chat messages in the local LitePal database and keeps one conversation summary
 * (BigMessage) per chat for the signed-in user. Each message becomes a userdb Message row linked
 * to its summary. The summary is looked up by a Myid formed as the hashCode of concatenated
 * identifiers plus the current account name. It is created when missing, otherwise refreshed with
 * the latest text, time and avatar, and in both cases its unread count is raised. The instance
 * getters look up or create an empty summary for a chat before any message arrives, and every
 * lookup depends on getNowUser finding a stored MyUser.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;

import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.chat.enity.MessageInfo;
import com.bravimex.android.ape_teacher.gson.AllTypeInfo;
import com.bravimex.android.ape_teacher.gson.Message;
import com.bravimex.android.ape_teacher.userdb.BigMessage;
import com.bravimex.android.ape_teacher.userdb.MyUser;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DBTools {

    private static DBTools dbTools;

    private static Context context;

    /**
     * Singleton accessor. The Context is stored only when the instance is created, so later calls
     * keep the first Context.
     */
    public static DBTools get(Context c){
        if(dbTools==null) {
            dbTools = new DBTools();
            context=c;
        }
        return dbTools;
    }

    /**
     * Takes the first MyUser row as the signed-in user. With no row this returns null, and any
     * caller that reads the account name throws NullPointerException.
     */
    public static MyUser getNowUser(){
        return DataSupport.findFirst(MyUser.class);
    }

    /**
     * Messages with an empty groupId are saved one by one as private chats. The whole list is then
     * passed to saveGroupMessage, which keeps only the group-chat type, so a message matching
     * neither is not stored. An exception stops the rest of the batch and is only printed.
     */
    public static void saveMessageToDB(List<Message> messages,Context context){
        try {
            for (Message messageInfo : messages) {
                if(messageInfo.getGroupId().equals(""))savePrivateMessage(messageInfo);
            }
            saveGroupMessage(messages, context);
        }catch (Exception e){e.printStackTrace();}
    }

    private static void saveGroupMessage(List<Message> messages,Context context){
        MyUser nowUser=getNowUser();
        for (final Message messageInfo : messages) {
            if(messageInfo.getType().equals("群聊")){
                // info first holds the sender's profile, so the preview text can start with the
                // sender's display name.
                AllTypeInfo info=MyUntil.get().getInfoById(messageInfo.getSenderId(),context);
                BigMessage bigMessage;
                // The summary key is the hashCode of groupId followed by the account name,
                // compared as its decimal string. For example, groupId "a" and account "b" give
                // "ab".hashCode() = 97*31+98 = 3105, which is queried as "3105".
                if(DataSupport.where("Myid = ?",(""+(messageInfo.getGroupId()+getNowUser().getAccountName()).hashCode())).
                        find(BigMessage.class).size()==0){
                    bigMessage=new BigMessage();
                    bigMessage.setUserId(nowUser.getAccountName());
                    bigMessage.setSenderId(messageInfo.getGroupId());
                    bigMessage.setSenderType(messageInfo.getType());
                    bigMessage.setType(messageInfo.getType());
                    // A message with empty text previews as its media type in brackets, which
                    // requires such a message to carry a media file.
                    bigMessage.setLastMessageText(info.getDisplayName() + ": " + (messageInfo.getText().equals("") ?"["+
                            messageInfo.getMediaFile().getType()+"]" :messageInfo.getText()));
                    bigMessage.setMyid((messageInfo.getGroupId()+getNowUser().getAccountName()).hashCode());
                    // info is reused for the group's profile, which supplies the avatar and title
                    // of a new summary.
                    info=MyUntil.get().getInfoById(messageInfo.getGroupId(),context);
                    bigMessage.setAvatorPath(info.getAvatorUrl());
                    bigMessage.setDisplayName(info.getDisplayName());
                    bigMessage.setLastMessage(Tools.InstantStringToDate(messageInfo.getCreateTime()));
                    bigMessage.NotReadAdd();
                }else {
                    bigMessage=DataSupport.where("Myid = ?",(""+(messageInfo.getGroupId()+getNowUser().getAccountName()).hashCode())).
                            findFirst(BigMessage.class);
                    // An existing summary has its group avatar and name fetched again for each
                    // message, while the preview still uses the sender's name from info.
                    AllTypeInfo groupInfo=MyUntil.get().getInfoById(messageInfo.getGroupId(),context);
                    bigMessage.setAvatorPath(groupInfo.getAvatorUrl());
                    bigMessage.setDisplayName(groupInfo.getDisplayName());
                    bigMessage.setLastMessage(Tools.InstantStringToDate(messageInfo.getCreateTime()));
                    bigMessage.setLastMessageText(info.getDisplayName() + ": " + (messageInfo.getText().equals("") ?"["+
                            messageInfo.getMediaFile().getType()+"]" :messageInfo.getText()));
                    bigMessage.NotReadAdd();
                }
                // The summary is saved before the message row, so its unread count and preview
                // already reflect this message.
                bigMessage.save();
                final com.bravimex.android.ape_teacher.userdb.Message message=new com.bravimex.android.ape_teacher.userdb.Message();
                message.setCreateTime(Tools.InstantStringToDate(messageInfo.getCreateTime()));
                message.setSenderId(messageInfo.getSenderId());
                message.setDisplayName(messageInfo.getDisplayName());
                message.setUserId(nowUser.getAccountName());
                message.setSenderType(messageInfo.getSenderType());
                message.setGroupId(messageInfo.getGroupId());
                // Empty text is stored as a fixed placeholder. Media path and type are copied when
                // a media file exists and are null otherwise.
                message.setText(messageInfo.getText().equals("") ? "[图片]" : messageInfo.getText());
                message.setMediapath(messageInfo.getMediaFile()==null ? null : messageInfo.getMediaFile().getPath());
                message.setMediaType(messageInfo.getMediaFile()==null ?       null : messageInfo.getMediaFile().getType());
                message.setType(messageInfo.getType());
                // bigId uses the same hash as the summary's Myid, which links the message to its
                // group conversation.
                message.setBigId((messageInfo.getGroupId()+getNowUser().getAccountName()).hashCode());
                message.save();
            }
        }
    }

    /**
     * Private-chat counterpart of saveGroupMessage. The lookup key hashes senderId, senderType,
     * type and account name, and a new summary's id comes from setmyId rather than an explicit
     * value. The message row gets no groupId, and its link comes from setBigId().
     */
    private static void savePrivateMessage(Message messageInfo){
        MyUser nowUser=DataSupport.findFirst(MyUser.class);
        BigMessage bigMessage;
        if(DataSupport.where("Myid = ?",(""+(messageInfo.getSenderId()+messageInfo.getSenderType()+
                messageInfo.getType()+nowUser.getAccountName()).hashCode())).find(BigMessage.class).size()==0){
            bigMessage=new BigMessage();
            bigMessage.setUserId(nowUser.getAccountName());
            bigMessage.setSenderId(messageInfo.getSenderId());
            bigMessage.setSenderType(messageInfo.getSenderType());
            bigMessage.setType(messageInfo.getType());
            bigMessage.setDisplayName(messageInfo.getDisplayName());
            bigMessage.setLastMessageText(messageInfo.getText().equals("") ?"["+messageInfo.getMediaFile().getType()+"]" : messageInfo.getText());
            bigMessage.setmyId();
            bigMessage.setAvatorPath(messageInfo.getDisplayAvatorPath());
            bigMessage.setLastMessage(Tools.InstantStringToDate(messageInfo.getCreateTime()));
            bigMessage.NotReadAdd();
        }else {
            bigMessage=DataSupport.where("Myid = ?",(""+(messageInfo.getSenderId()+messageInfo.getSenderType()+
                    messageInfo.getType()+nowUser.getAccountName()).hashCode())).
                    findFirst(BigMessage.class);
            bigMessage.setAvatorPath(messageInfo.getDisplayAvatorPath());
            bigMessage.setLastMessage(Tools.InstantStringToDate(messageInfo.getCreateTime()));
            bigMessage.setLastMessageText(messageInfo.getText().equals("") ?"["+messageInfo.getMediaFile().getType()+"]" : messageInfo.getText());
            bigMessage.NotReadAdd();
        }
        bigMessage.save();
        final com.bravimex.android.ape_teacher.userdb.Message message=new com.bravimex.android.ape_teacher.userdb.Message();
        message.setCreateTime(Tools.InstantStringToDate(messageInfo.getCreateTime()));
        message.setSenderId(messageInfo.getSenderId());
        message.setDisplayName(messageInfo.getDisplayName());
        message.setUserId(nowUser.getAccountName());
        message.setSenderType(messageInfo.getSenderType());
        message.setText(messageInfo.getText().equals("") ? "[图片]" : messageInfo.getText());
        message.setMediapath(messageInfo.getMediaFile()==null ? null : messageInfo.getMediaFile().getPath());
        message.setMediaType(messageInfo.getMediaFile()==null ?       null : messageInfo.getMediaFile().getType());
        message.setType(messageInfo.getType());
        message.setBigId();
        message.save();
    }

    /**
     * Finds the private-chat summary for a MessageInfo, with the type fixed to the private-chat
     * string. When none exists it creates and saves one with the display name and header avatar,
     * but sets no last message or unread count.
     */
    public BigMessage getPrivateBigMessage(MessageInfo info){
        BigMessage bigMessage=DataSupport.where("Myid = ?",("" + (info.getSenderId() + info.getSenderType() +
                "私信" + getNowUser().getAccountName()).hashCode())).
                findFirst(BigMessage.class);
        if(bigMessage==null){
            bigMessage=new BigMessage();
            bigMessage.setUserId(getNowUser().getAccountName());
            bigMessage.setSenderId(info.getSenderId());
            bigMessage.setSenderType(info.getSenderType());
            bigMessage.setType("私信");
            bigMessage.setDisplayName(info.getDisplayName());
            bigMessage.setmyId();
            bigMessage.setAvatorPath(info.getHeader());
            bigMessage.save();
        }
        return bigMessage;
    }

    //获取BigMessage，没有就新建一个并存入数据库
    public BigMessage getNewBigMessage(String senderId,String senderType,String type){
        // Generic form keyed by senderId, senderType and type; a newly created record has no
        // display name or avatar.
        BigMessage bigMessage=DataSupport.where("Myid = ?",("" + (senderId + senderType + type +
                getNowUser().getAccountName()).hashCode())).
                findFirst(BigMessage.class);
        if(bigMessage==null){
            bigMessage=new BigMessage();
            bigMessage.setUserId(getNowUser().getAccountName());
            bigMessage.setSenderId(senderId);
            bigMessage.setSenderType(senderType);
            bigMessage.setType(type);
            bigMessage.setmyId();
            bigMessage.save();
            System.out.println(bigMessage.getmyId());
        }
        return bigMessage;
    }

    public BigMessage getPrivateBigMessage(String id, String displayName){
        // The literal appended to id equals the sender type plus the type set below. This lookup
        // therefore finds the same record that savePrivateMessage would key for a user's private
        // chat.
        BigMessage bigMessage=DataSupport.where("Myid = ?",("" + (id + "用户私信" +
                getNowUser().getAccountName()).hashCode())).
                findFirst(BigMessage.class);
        if(bigMessage==null){
            bigMessage=new BigMessage();
            bigMessage.setUserId(getNowUser().getAccountName());
            bigMessage.setSenderId(id);
            bigMessage.setSenderType("用户");
            bigMessage.setType("私信");
            bigMessage.setDisplayName(displayName);
            bigMessage.setmyId();
            bigMessage.save();
            System.out.println(bigMessage.getmyId());
        }
        return bigMessage;
    }

}
