/*
 * Shows one leave request passed in through intent extras and lets the teacher approve or reject
 * it. onCreate reads the extras first because initView writes them straight into the views. A
 * click on either button builds a JSON body with "access" set to "true" or "false". That body is
 * sent by PUT on a worker thread to the askLeave endpoint for this request's id. The reply's
 * "result" and "message" fields then choose a success or error dialog, which is shown back on the
 * UI thread.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 选择同意或者不同意假期的界面
 */
public class AccessAFLActivity extends ReturnBaseActivity implements View.OnClickListener {

    private TextView name,createTime,reason,index,agreeButton,disAgreeButton;
    private String studentName,createTimeString,reasonString,id;
    private int indexInt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.askforleave_detail_layout);
        Intent intent = getIntent();
        studentName = intent.getStringExtra("studentName");
        createTimeString = intent.getStringExtra("createTime");
        reasonString = intent.getStringExtra("reason");
        // The request id arrives under the key "homeworkId", which is how ApprovalAFLActivity
        // stores the leave's id, and it becomes the last path segment of the PUT URL.
        id = intent.getStringExtra("homeworkId");
        initView();
    }

    private void initView() {
        setReturnButton("审批请假");
        name = (TextView) findViewById(R.id.afl_detail_studentNmae);
        createTime = (TextView) findViewById(R.id.afl_detail_createTime);
        reason = (TextView) findViewById(R.id.afl_detail_reason);
        index = (TextView) findViewById(R.id.afl_detail_index);
        agreeButton = (TextView) findViewById(R.id.afl_detail_agreeButton);
        disAgreeButton = (TextView) findViewById(R.id.afl_detail_noagreeButton);

        name.setText(studentName);
        // The creation time comes in as an instant string; it is parsed to a Date and then
        // reformatted for display.
        createTime.setText(Tools.DateToLessionType(Tools.InstantStringToDate(createTimeString)));
        reason.setText(reasonString);

        agreeButton.setOnClickListener(this);
        disAgreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final JsonObject jsonObject = new JsonObject();
        // Only the two buttons get this listener, so any view other than agreeButton means
        // disAgreeButton and sends "false".
        if (view == agreeButton)
            jsonObject.addProperty("access","true");
        else
            jsonObject.addProperty("access","false");
        // The PUT runs off the main thread because Android rejects network I/O on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MyUntil.get().PutMessage(getResources().getString(R.string.apeUrl) + "/api/askLeave/askLeave/" + id, jsonObject.toString());
                System.out.println("result = " + result);
                try {
                    // This local shadows the request body; if the reply is not valid JSON or lacks
                    // "result" or "message", the JSONException is only logged and no dialog
                    // appears.
                    final JSONObject jsonObject = new JSONObject(result);
                    final String finalResult = jsonObject.getString("result");
                    final String message = jsonObject.getString("message");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success requires the exact string "true" in "result"; any other
                            // value shows the error dialog with the server's message.
                            if (finalResult.equals("true"))
                                SYSDiaLogUtils.showSuccessDialog(AccessAFLActivity.this,"审批成功",message,"好的",true);
                            else
                                SYSDiaLogUtils.showErrorDialog(AccessAFLActivity.this,"审批失败",message,"好的",false);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
