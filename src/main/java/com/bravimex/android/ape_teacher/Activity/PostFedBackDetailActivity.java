/*
 * Composes classroom feedback for a group of students and sends it to the server's feedback
 * endpoint: typed text, a star rating and picked images or videos. onCreate reads the lesson,
 * class-time and student ids from the launching intent, wires the pick buttons and sets the submit
 * handler. onActivityResult appends each picked path to the adapter and to three parallel lists,
 * and closeImg removes one position from all of them when a ClassWorkImgCloseEvent arrives.
 * Submission runs on a worker thread and hands the JSON reply back to the main thread for a toast
 * or an error dialog.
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
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFedBackDetailActivity extends ReturnBaseActivity {

    private EasyRecyclerView myWorkView;
    private TextView upVideoButton;
    private TextView upImageButton;
    private TextView submitButton;
    private TextView clickButton;
    private EditText answerText;
    private TextView intro;

    private ImageAndVideoAdapter myWorkAdapter;
    private String lessionId;

    private RelativeLayout hintLayout;
    private RelativeLayout clickToUploadLayout;

    /**
     * files, types and filePath grow and shrink together with the adapter, so entry i of each
     * describes the same picked item; the submit handler relies on this to pair each file with its
     * "image" or "video" type.
     */
    private List<File> files = new ArrayList<>();
    private List<String> types = new ArrayList<>();
    private List<String> filePath = new ArrayList<>();
    private int index;
    private ArrayList<String> studentIds = new ArrayList<>();
    private ClassTime classTime;
    private SimpleRatingBar ratingBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_fed_back_layout);
        // Registered here and unregistered in onDestroy, so closeImg receives removal events only
        // while this screen exists.
        EventBus.getDefault().register(this);
        setReturnButton("课堂反馈");
        Intent intent = getIntent();
        lessionId = intent.getStringExtra("lessionId");
        index = intent.getIntExtra("index", 0);
        // The intent's list replaces the empty initial one; getStringArrayListExtra gives null
        // when the extra is absent.
        studentIds = intent.getStringArrayListExtra("studentIds");

        myWorkView = (EasyRecyclerView) findViewById(R.id.fed_back_myWorkView);
        upVideoButton = (TextView) findViewById(R.id.fed_back_submitVideo);
        upImageButton = (TextView) findViewById(R.id.fed_back_submitImage);
        hintLayout = (RelativeLayout) findViewById(R.id.upload_hint_layout);
        clickToUploadLayout = (RelativeLayout) findViewById(R.id.fed_back_clickToUpload);
        submitButton = (TextView) findViewById(R.id.fed_back_submitButton);
        clickButton = (TextView) findViewById(R.id.fed_back_clickToUpdate);
        clickButton.setText("点击上传反馈图片");
        ratingBar = (SimpleRatingBar) findViewById(R.id.fed_back_star);
        answerText = (EditText) findViewById(R.id.fed_back_textWork);
        // Thumbnails scroll horizontally; the adapter is attached only after the first pick, in
        // onActivityResult.
        myWorkView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        myWorkAdapter = new ImageAndVideoAdapter(this);
        // The empty-state hint and the image button both open the image picker, and what is picked
        // comes back through onActivityResult.
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.chooseImage(PostFedBackDetailActivity.this);
            }
        });
        upImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.chooseImage(PostFedBackDetailActivity.this);
            }
        });
        upVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.chooseVideo(PostFedBackDetailActivity.this);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up until one of the runOnUiThread blocks below
                // dismisses it.
                SYSDiaLogUtils.showProgressDialog(PostFedBackDetailActivity.this, SYSDiaLogUtils.SYSDiaLogType.DefaultTpye);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The class time is looked up from the "classTimeId" intent extra at
                        // submit time, and only its id is passed on.
                        ClassTime currentTime = LessionTool.get(PostFedBackDetailActivity.this).getClassTimeForId(getIntent().getStringExtra("classTimeId"));
                        File[] files1 = {};
                        // toArray with a zero-length array returns a File[] sized to the list;
                        // with nothing picked it is an empty array.
                        files1 = files.toArray(files1);
                        LogUtils.d(files);
                        LogUtils.d(files1);
                        LogUtils.d(types);
                        // This is a blocking network call, so it must stay off the main thread. It
                        // passes the student ids, the class-time id, the typed text, the files
                        // with their matching types and the rating bar's star count.
                        String result = MyUntil.get().PostFed(getResources().getString(R.string.apeUrl)+"/api/feedback/update/studentList"
                                    , studentIds, currentTime.getId(), answerText.getText().toString(), files1, types, ratingBar.getNumberOfStars());
                        System.out.println("result = " + result);
                        try {
                            // Parsing stays on the worker thread, while dialogs and toasts are
                            // only touched inside runOnUiThread because Android views must be
                            // changed on the main thread.
                            final JSONObject jsonObject = new JSONObject(result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply that does not parse as JSON is reported below.
                                    SYSDiaLogUtils.dismissProgress();
                                    try {
                                        // Only the exact string "true" counts as success; "false"
                                        // or "TRUE" shows the error dialog with the server's
                                        // "message" instead.
                                        if (jsonObject.getString("result").equals("true")) {
                                            Tools.ShowSuccessToast(PostFedBackDetailActivity.this, jsonObject.getString("message"), true);
                                        } else {
                                            SYSDiaLogUtils.showErrorDialog(PostFedBackDetailActivity.this, "发布反馈失败", jsonObject.getString("message"), false);
                                        }
                                    } catch (JSONException e) {
                                        // A missing "result" or "message" key lands here after the
                                        // progress dialog is already gone, so nothing else is
                                        // shown.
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
                                    SYSDiaLogUtils.showErrorDialog(PostFedBackDetailActivity.this, "发布反馈失败", "服务器的回复无法读取", false);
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
        // Results with request code 23 become image entries (adapter type 0, "image") and those
        // with 24 become video entries (type 1, "video"). Other codes, or a cancelled pick, change
        // nothing. The hint is hidden even if the returned list is empty.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            hintLayout.setVisibility(View.GONE);
            List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
            // Each path is appended to the adapter and to all three lists in the same order. For
            // example, picking two images after one video gives types ["video","image","image"].
            for (String s : paths) {
                myWorkAdapter.add(new ImageAndVideo(s, 0));
                files.add(new File(s));
                filePath.add(s);
                types.add("image");
            }
            // Setting the adapter again after the additions makes the list show the new entries.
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
     * Delivered on the main thread, so the adapter and the hint view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeImg(ClassWorkImgCloseEvent classWorkImgCloseEvent) {
        try {
            System.out.println("classWorkImgCloseEvent.getPosition() = " + classWorkImgCloseEvent.getPosition());
            // The same position is removed from the adapter and from the three lists so that they
            // stay aligned. Closing position 1 of [a,b,c] leaves [a,c] in each.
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
            // Any exception, such as a position past the end, is printed, and the steps after the
            // failing one are skipped.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity and from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
    }

}
