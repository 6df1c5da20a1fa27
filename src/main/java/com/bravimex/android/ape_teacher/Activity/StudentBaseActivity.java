/*
 * Base for screens that list the students of one class time. On a worker thread, getData reads the
 * feedback status list and the class time, builds a SignInStudentBase for each student id with its
 * status, and keeps those the subclass's setChoiceStatus accepts. It then installs a fresh adapter
 * holding them on the UI thread. Subclasses set recyclerView, classTimeId and, through setContext,
 * the activity before calling getData. signInstudent is the list subclasses read back when
 * submitting, and onActivityResult reloads it whenever another screen returns.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.bravimex.android.ape_teacher.Adapter.SignInStudentAdapter;
import com.bravimex.android.ape_teacher.Base.SignInStudentBase;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.gson.GetStudent;
import com.bravimex.android.ape_teacher.gson.StudentFedbackStatus;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract  class StudentBaseActivity extends ReturnBaseActivity implements RecyclerArrayAdapter.OnItemClickListener{

    public EasyRecyclerView recyclerView;
    private List<GetStudent> allStudent;
    public List<StudentFedbackStatus> statusList = new ArrayList<>();
    public List<SignInStudentBase> signInstudent = new ArrayList<>();
    public SignInStudentAdapter adapter;
    private Activity activity;
    public String classTimeId;
    public int index;
    public String lessionId;

    /**
     * Must be called before getData, which uses this activity for lookups and UI posting.
     */
    public void setContext(Activity activity){
        this.activity=activity;
    }


    public  void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // statusList is replaced before the loop, so checkIsSignIn below sees this
                    // load's statuses.
                    statusList = LessionTool.get(activity).getFebackList(classTimeId);
                    LogUtils.w(statusList);
                    ClassTime classTime = LessionTool.get(activity).getClassTimeForId(classTimeId);
                    // drop the previous load so a refresh does not duplicate entries
                    signInstudent.clear();
                    for (String id : classTime.getStudentIdList()) {
                        GetStudent getStudent = LessionTool.get(activity).getStudentForId(id);
                        SignInStudentBase student = new SignInStudentBase();
                        // A student with no feedback record gets status 0.
                        student.setSignIn(checkIsSignIn(getStudent.getId()));
                        student.setRealName(getStudent.getRealName());
                        student.setStudentId(getStudent.getId());
                        if(setChoiceStatus(student.getSignIn())) {
                            signInstudent.add(student);
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter on each load, together with the clear above, means a
                            // reload shows only the current students instead of appending to the
                            // old rows.
                            adapter = new SignInStudentAdapter(activity);
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(StudentBaseActivity.this);
                            adapter.addAll(signInstudent);
                            System.out.println(adapter.getAllData().size());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }



            }
        }).start();


    }


    /**
     * Linear search of statusList that returns the first match's status, or 0 when the id is
     * absent; e.g. with entries (s1, 2) and (s2, 1), "s2" gives 1 and "s3" gives 0.
     */
    public int checkIsSignIn(String studentId){
        for (StudentFedbackStatus status :statusList){
            if(status.getStudentId().equals(studentId)){
                return status.getStatus();
            }
        }
        return 0;
    }


    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getData();
    }

    /**
     * Filter applied to each student during getData: return true to list a student with the given
     * status.
     */
    public abstract boolean setChoiceStatus(int status);

}
