/*
 * Shows one student's homework submission (the question, the student's text and a two-column grid
 * of images and videos) and lets the teacher post a text reply. All of the data arrives through
 * the launching Intent. initView fills the views and the ImageAndUrlViedoAdapter, then sets up an
 * image preview on item click and a submit button that posts on a worker thread. The video player
 * is released on pause and gets first claim on the back button.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.bravimex.android.ape_teacher.Adapter.ImageAndUrlViedoAdapter;
import com.bravimex.android.ape_teacher.Base.ImageAndVideo;
import com.bravimex.android.ape_teacher.Base.MediaFileBase;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.apkfuns.logutils.LogUtils;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkDetailActivity extends ReturnBaseActivity {

    private EasyRecyclerView recyclerView;
    /**
     * type and path are parallel lists from the Intent: entry i of type describes the media at
     * entry i of path.
     */
    private List<String> type;
    private List<String> path;
    private ImageAndUrlViedoAdapter adapter;
    private String question;
    private String content;
    private TextView questionText;
    private TextView contentText;
    private String homeworkId;
    private String className;
    private EditText replyText;
    private TextView submitButton;
    private String studentName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_detail_layout);
        initView();

    }

    private void initView() {
        adapter = new ImageAndUrlViedoAdapter(this);
        Intent intent = getIntent();
        homeworkId = intent.getStringExtra("homeworkId");
        className = intent.getStringExtra("lessionName");
        question = intent.getStringExtra("question");
        type = intent.getStringArrayListExtra("type");
        path = intent.getStringArrayListExtra("path");
        content = intent.getStringExtra("content");
        studentName = intent.getStringExtra("studentName");

        // The title bar shows the student's name.
        setReturnButton(studentName);

        recyclerView = findViewById(R.id.homework_detail_recyclerView);
        questionText = findViewById(R.id.homework_detail_question);
        submitButton = findViewById(R.id.homework_detail_submitButton);
        replyText = findViewById(R.id.homework_detail_reply);
        contentText = findViewById(R.id.homework_detail_content);

        questionText.setText(question);
        contentText.setText(content);

        //设置普通文本输入框可以多行输入
        replyText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Gravity.TOP keeps the text at the top of a tall box. setSingleLine(false) and turning
        // off horizontal scrolling make long replies wrap instead of scrolling sideways.
        replyText.setGravity(Gravity.TOP);
        replyText.setSingleLine(false);
        replyText.setHorizontallyScrolling(false);


        // Two columns.
        StaggeredGridLayoutManager manager =new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Each "image" entry becomes type 0, and any other string becomes type 1. path must have
        // at least as many entries as type.
        for( int i = 0 ; i < type.size() ; ++i ){
            ImageAndVideo imageAndVideo = null;
            if(type.get(i).equals("image"))
                imageAndVideo = new ImageAndVideo(path.get(i),0);
            else
                imageAndVideo = new ImageAndVideo(path.get(i),1);
            adapter.add(imageAndVideo);
        }

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only images go into the preview, so the clicked adapter position is shifted down
                // by the number of videos at or before it. Example: with items image, video,
                // image, a click at 2 counts one video and opens preview index 1, the second
                // image.
                List<ImageAndVideo> imageAndVideoList = adapter.getAllData();
                List<MediaFileBase> mediaFileBaseList = new ArrayList<>();
                // videos up to the clicked item are skipped in the preview index
                int videoCount = 0;
                int i = 0;
                for (ImageAndVideo imageAndVideo :
                        imageAndVideoList) {
                    if (imageAndVideo.getType() == 0) {
                        mediaFileBaseList.add(new MediaFileBase(imageAndVideo.getImageSrc()));
                    }else{
                        // Because the test is i <= position, a clicked video counts itself. With
                        // items image, video, clicking position 1 gives preview index 0, the first
                        // image.
                        if(i <= position){
                            videoCount++;
                        }
                    }
                    i++;
                }
                GPreviewBuilder.from(HomeWorkDetailActivity.this)
                        .setData(mediaFileBaseList)
                        .setCurrentIndex(position - videoCount)
                        .setDrag(true,0.6f)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start();
            }
        });

        // A full refresh after all the adds redraws the grid with every item.
        adapter.notifyDataSetChanged();

        LogUtils.w(adapter.getAllData());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply text is posted to {apeUrl}/api/homework/reply/{homeworkId}
                        // through MyUntil.PostFed off the main thread. The response must be JSON
                        // that contains both result and message.
                        final String result = MyUntil.get().PostFed(getResources().getString(R.string.apeUrl)+"/api/homework/reply/"+homeworkId,
                                replyText.getText().toString());
                        System.out.println("result = "+result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            final String finalResult = jsonObject.getString("result");
                            final String message = jsonObject.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a result equal to "true" shows the success dialog. Any
                                    // other value shows the server's message in an error dialog.
                                    if(finalResult.equals("true")){
                                        SYSDiaLogUtils.showSuccessDialog(HomeWorkDetailActivity.this,
                                                "反馈成功",
                                                message,
                                                "好的",
                                                true);
                                    }else{
                                        SYSDiaLogUtils.showErrorDialog(HomeWorkDetailActivity.this,
                                                "反馈失败",
                                                message,
                                                "好的",
                                                false);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // A response that is not valid JSON, or that lacks either key, shows a
                            // generic error dialog instead of failing with no sign.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SYSDiaLogUtils.showErrorDialog(HomeWorkDetailActivity.this,
                                            "反馈失败",
                                            "一个没有预料到的错误发生",
                                            "好的",
                                            false);
                                }
                            });
                        }
                    }
                }).start();

            }
        });

    }





    @Override
    public void onBackPressed() {
        // When the Jzvd player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every video on pause stops playback once this screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }
}
