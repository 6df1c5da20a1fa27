/*
 * Composes homework for a class and posts it to a URL built from the lesson id and the current
 * class-time id: a title, a description and picked images or videos. onCreate reads the intent
 * extras and wires the pick buttons and the submit handler. onActivityResult appends picked paths
 * to the adapter and to three parallel lists, and closeImg drops one position from all of them on
 * a ClassWorkImgCloseEvent. The upload runs on a worker thread, and the reply is shown on the main
 * thread as a toast or an error dialog.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Adapter.ImageAndVideoAdapter;
import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.Events.ClassWorkImgCloseEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.apkfuns.logutils.LogUtils;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PostHomeWorkActivity extends ReturnBaseActivity {
    private EasyRecyclerView myWorkView;
    private TextView upVideoButton;
    private TextView upImageButton;
    private TextView submitButton;
    private TextView intro;

    private ImageAndVideoAdapter myWorkAdapter;
    private String lessionId;

    private RelativeLayout hintLayout;
    private RelativeLayout clickToUploadLayout;

    /**
     * files, types and filePath stay index-aligned with the adapter, so the submit handler can
     * send each file next to its "image" or "video" type.
     */
    private List<File> files = new ArrayList<>();
    private List<String> types = new ArrayList<>();
    private List<String> filePath = new ArrayList<>();
    private int index;
    private ArrayList<String> studentIds = new ArrayList<>();
    private EditText answerText;
    private EditText titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_homework_layout);
        // Paired with the unregister in onDestroy, so closeImg only hears removal events while
        // this screen is alive.
        EventBus.getDefault().register(this);
        setReturnButton("发布作业");
        Intent intent = getIntent();
        lessionId = intent.getStringExtra("lessionId");
        index = intent.getIntExtra("index", 0);
        // This replaces the empty initial list and becomes null if the intent carries no
        // "studentIds" extra.
        studentIds = intent.getStringArrayListExtra("studentIds");

        myWorkView = (EasyRecyclerView) findViewById(R.id.post_homework_myWorkView);
        upVideoButton = (TextView) findViewById(R.id.post_homework_submitVideo);
        upImageButton = (TextView) findViewById(R.id.post_homework_submitImage);
        hintLayout = (RelativeLayout) findViewById(R.id.upload_hint_layout);
        clickToUploadLayout = (RelativeLayout) findViewById(R.id.post_homework_clickToUpload);
        submitButton = (TextView) findViewById(R.id.post_homework_submitButton);
        answerText = (EditText) findViewById(R.id.post_homework_textWork);
        titleText = (EditText) findViewById(R.id.post_homework_title);
        // Thumbnails scroll horizontally; the adapter is only attached once something has been
        // picked.
        myWorkView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        myWorkAdapter = new ImageAndVideoAdapter(this);
        // Both the empty-state hint and the image button open the image picker, and the picked
        // paths arrive in onActivityResult.
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.chooseImage(PostHomeWorkActivity.this);
            }
        });
        upImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.chooseImage(PostHomeWorkActivity.this);
            }
        });
        upVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.chooseVideo(PostHomeWorkActivity.this);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One of the two runOnUiThread blocks below dismisses this dialog once the server
                // has replied.
                SYSDiaLogUtils.showProgressDialog(PostHomeWorkActivity.this, SYSDiaLogUtils.SYSDiaLogType.DefaultTpye);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File[] files1 = {};
                        // The zero-length array only supplies the element type; toArray returns a
                        // File[] sized to the list, and it is empty when nothing was picked.
                        files1 = files.toArray(files1);
                        LogUtils.d(files);
                        LogUtils.d(files1);
                        LogUtils.d(types);
                        // The class time is resolved from the "classTimeId" extra when the button
                        // is pressed. Its id and lessionId become path segments, so lesson L1 with
                        // class time T5 gives .../api/homework/class/L1/T5.
                        ClassTime currentTime = LessionTool.get(PostHomeWorkActivity.this).getClassTimeForId(getIntent().getStringExtra("classTimeId"));
                        // This blocking upload sends the title, the description, the files and
                        // their types. Unlike the feedback screen, it sends no student ids and no
                        // rating.
                        String result = MyUntil.get().PostHomeWork(getResources().getString(R.string.apeUrl)+"/api/homework/class/"+lessionId+"/"+currentTime.getId()
                                , titleText.getText().toString(), answerText.getText().toString(), files1, types);
                        System.out.println("result = " + result);
                        try {
                            // The reply is parsed here on the worker thread, and every view change
                            // is posted back with runOnUiThread.
                            final JSONObject jsonObject = new JSONObject(result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply that does not parse as JSON is reported below.
                                    SYSDiaLogUtils.dismissProgress();
                                    try {
                                        // Only the exact string "true" counts as success. On
                                        // success the toast shows fixed text, and on failure the
                                        // dialog shows the server's "message".
                                        if (jsonObject.getString("result").equals("true")) {
                                            Tools.ShowSuccessToast(PostHomeWorkActivity.this, "发布作业成功", true);

                                        } else {
                                            SYSDiaLogUtils.showErrorDialog(PostHomeWorkActivity.this, "发布作业失败", jsonObject.getString("message"), false);
                                        }
                                    } catch (JSONException e) {
                                        // A reply without a "result" or "message" key ends here,
                                        // with the progress dialog already dismissed.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SYSDiaLogUtils.dismissProgress();
                                    SYSDiaLogUtils.showErrorDialog(PostHomeWorkActivity.this, "发布作业失败", "服务器的回复无法读取", false);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 23 results become image entries (type 0, "image") and code 24 results become video
        // entries (type 1, "video"). Cancelled picks and other codes are ignored.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            hintLayout.setVisibility(View.GONE);
            List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
            // Appending to the adapter and to the three lists in the same order keeps one position
            // meaning one item everywhere.
            for (String s : paths) {
                myWorkAdapter.add(new ImageAndVideo(s, 0));
                files.add(new File(s));
                filePath.add(s);
                types.add("image");
            }
            // Re-setting the adapter after the additions makes the strip show the new thumbnails.
            myWorkView.setAdapter(myWorkAdapter);
        }
        else if (requestCode == 24 && resultCode == RESULT_OK) {
            System.out.println("video!!!");
            hintLayout.setVisibility(View.GONE);
            List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
            for (String s : paths) {
                System.out.println("选择了视频 " + s);
                myWorkAdapter.add(new ImageAndVideo(s, 1));
                System.out.println("s = " + s);
                files.add(new File(s));
                filePath.add(s);
                types.add("video");
            }
            myWorkView.setAdapter(myWorkAdapter);
        }
    }

    /**
     * Runs on the main thread, so the adapter and the hint can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeImg(ClassWorkImgCloseEvent classWorkImgCloseEvent) {
        try {
            System.out.println("classWorkImgCloseEvent.getPosition() = " + classWorkImgCloseEvent.getPosition());
            // One position is removed from all four collections, so closing item 0 of [a,b] leaves
            // [b] in the adapter, files, filePath and types alike.
            myWorkAdapter.remove(classWorkImgCloseEvent.getPosition());
            files.remove(classWorkImgCloseEvent.getPosition());
            filePath.remove(classWorkImgCloseEvent.getPosition());
            types.remove(classWorkImgCloseEvent.getPosition());
            myWorkAdapter.notifyItemRemoved(classWorkImgCloseEvent.getPosition());
            myWorkAdapter.notifyDataSetChanged();
            if (myWorkAdapter.getAllData().size() == 0) {
                //说明已经清空了,提示重新点击
                hintLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An out-of-range position or another failure is printed, and the removals that follow
            // it do not run.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the bus here keeps it from posting to, or keeping alive, an activity that is
        // gone.
        EventBus.getDefault().unregister(this);
    }

}
