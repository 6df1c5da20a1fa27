/*
 * Loads the teacher's class data from the server and turns each JSON reply into gson model
 * objects. getNewList refreshes the cached class list on a background thread and announces it
 * through an EventBus GetLessionEvent. The other lookups call GetMessage on the caller's thread
 * and return Gson's result directly. The singleton keeps the Context from the first get call and
 * uses it to read the base URL resource.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;

import com.bravimex.android.ape_teacher.Events.GetLessionEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.ClassRome;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.gson.GetStudent;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.gson.StudentFedbackStatus;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LessionTool {
    private Context context;
    private static LessionTool lessionTool;
    /**
     * Cached class list, starting empty. getNewList replaces it only when parsing yields a list,
     * and this field is what gets posted.
     */
    private List<Lession> lessionList=new ArrayList<>();

    private LessionTool(Context c){context=c;}

    public static LessionTool get(Context c){
        if(lessionTool==null)lessionTool=new LessionTool(c);
        return lessionTool;
    }

    private List<Lession> getExistList(){
        return lessionList;
    }

    /**
     * Posts an event after every attempt, so subscribers receive the previous list (empty before
     * any success) when the request or parse fails.
     */
    public void getNewList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json= MyUntil.get().GetMessage(context.getResources().getString(R.string.apeUrl) +
                        "/api/teacher/classes");
                //将Json转化成List<Lession>
                // A refused or failed request answers with an object, which keeps the old list.
                List<Lession> lessions=null;
                try {
                    lessions=new Gson().fromJson(json,new TypeToken<List<Lession>>(){}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                LogUtils.w(lessions);
                // Gson returns null for a null reply, which also leaves the cached list in place.
                if(lessions!=null)lessionList=lessions;
                EventBus.getDefault().post(new GetLessionEvent(lessionList));
            }
        }).start();


    }

    /**
     * Blocks the caller until GetMessage returns. A reply that is not a JSON array throws
     * JsonSyntaxException to the caller, and a null reply makes Gson return null.
     */
    public List<StudentFedbackStatus> getFebackList(String classTimeId){
        String json= MyUntil.get().GetMessage(context.getResources().getString(R.string.apeUrl)+
                    "/api/feedback/status/"+classTimeId );
        System.out.println("result = " + json);
        List<StudentFedbackStatus> list=new Gson().
                fromJson(json,new TypeToken<List<StudentFedbackStatus>>(){}.getType());
        return  list;
    }

    public List<GetStudent> getStudentList(String classId){
        String allStudentJson=MyUntil.get().GetMessage(context.getResources().getString(R.string.apeUrl)+
                "/api/student/class/"+classId);
        System.out.println("result = " + allStudentJson);
        List<GetStudent> list=new Gson().
                fromJson(allStudentJson,new TypeToken<List<GetStudent>>(){}.getType());
        return list;
    }

    /**
     * Single-object endpoints parse into one model and fail the same way as the list lookups.
     */
    public GetStudent getStudentForId(String sId){
        String json=MyUntil.get().GetMessage(context.getResources().getString(R.string.apeUrl)+
                "/api/student/"+sId);
        System.out.println("result = " + json);
        GetStudent student=new Gson().fromJson(json,GetStudent.class);
        return student;
    }

    public List<ClassTime> getLessionTimeList(String classId){
        String json= MyUntil.get().GetMessage(context.getString(R.string.apeUrl) +
                "/api/classTime/class/"+  classId);
        List<ClassTime> classTimes= new Gson().
                fromJson(json, new TypeToken<List<ClassTime>>(){}.getType());
        return classTimes;
    }

    public ClassTime getClassTimeForId(String classTimeId){
        String json=MyUntil.get().GetMessage(context.getResources().getString(R.string.apeUrl)+
                "/api/classTime/"+classTimeId);
        return new Gson().fromJson(json,ClassTime.class);
    }

    public ClassRome getClassRome(String classRoomId){
        System.out.println("classroom"+classRoomId);
        String json=MyUntil.get().GetMessage(context.getString(R.string.apeUrl)+
                "/api/classRoom/id/"+classRoomId);
        System.out.println("result = " + json);
        return new Gson().fromJson(json,ClassRome.class);
    }

}
