/*
 * Roll-call screen for one class time. The base activity loads the students, and setChoiceStatus
 * keeps those whose feedback status is 0, including students with no feedback record. Tapping a
 * row flips its signIn flag. Submitting posts the ids flagged 1 with the class time id from a
 * worker thread, then shows a success or error dialog on the UI thread. getData runs last in
 * onCreate, after setContext and the intent extras it depends on are set.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Base.SignInStudentBase;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.gson.SignInGson;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.apkfuns.logutils.LogUtils;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity  extends StudentBaseActivity{

    private TextView submitButton;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sign_in_layout);
        setReturnButton("开始点名");
        setContext(this);
        lessionId=getIntent().getStringExtra("lessionId");
        classTimeId=getIntent().getStringExtra("classTimeId");
        // index falls back to 1 when the intent carries no such extra.
        index=getIntent().getIntExtra("index",1);
        System.out.println("index = " + index);
        recyclerView = (EasyRecyclerView) findViewById(R.id.signin_recyclerView);
        submitButton = (TextView) findViewById(R.id.signin_submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the UI thread before the worker starts, and final so the worker can
                // capture it; only rows whose flag is exactly 1 are sent.
                final List<String> signInId = new ArrayList<>();
                for (SignInStudentBase base : signInstudent) {
                    LogUtils.w(base);
                    if (base.getSignIn() == 1) {
                        signInId.add(base.getStudentId());
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LessionTool lessionTool=LessionTool.get(SignInActivity.this);
                        ClassTime classTime=lessionTool.getClassTimeForId(getIntent().getStringExtra("classTimeId"));
                        // SignInGson takes a String[], so the list is copied; with no row ticked
                        // this is a zero-length array and the request is still sent.
                        String[] studentIds=new String[signInId.size()];
                        for (int i = 0; i <signInId.size() ; i++) {
                            studentIds[i]=signInId.get(i);
                        }
                        LogUtils.w(studentIds);
                        SignInGson signInGson=new SignInGson();
                        signInGson.setClassTimeId(classTime.getId());
                        signInGson.setStudentIdList(studentIds);
                        LogUtils.w(signInGson);
                        // Runs on the worker thread; the reply is parsed as a JSON object that
                        // must hold the string fields result and message.
                        String returnMessage=MyUntil.get().PostMessage(getResources().getString(R.string.apeUrl)+"/api/feedback/studentList",new Gson().toJson(signInGson));
                        try {
                            JSONObject jsonObject=new JSONObject(returnMessage);
                            final String result=jsonObject.getString("result");
                            final String message=jsonObject.getString("message");
                            SignInActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the exact string "true" counts as success; any other
                                    // result shows the error dialog with the server's message.
                                    if(result.equals("true")){
                                        SYSDiaLogUtils.showSuccessDialog(SignInActivity.this, "点名成功", message, "好的",false);
                                    }else{
                                        SYSDiaLogUtils.showErrorDialog(SignInActivity.this, "点名失败", message, "好的",false);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks either field ends here, and no
                            // dialog is shown.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        getData();
    }

    @Override
    public void onItemClick(int position) {
        SignInStudentBase signInStudentBase=adapter.getAllData().get(position);
        // Any positive status becomes 0 and 0 becomes 1, e.g. 2 → 0 and 0 → 1, so a second tap on
        // a row marked 1 unmarks it.
        signInStudentBase.setSignIn(signInStudentBase.getSignIn()>0 ? 0:1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean setChoiceStatus( int signInStatus) {
        // 0 是缺课
        return signInStatus==0;
    }
}
