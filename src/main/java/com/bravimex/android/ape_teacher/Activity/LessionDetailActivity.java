/*
 * Shows one class session of a lesson: its image, start and end time, classroom, position number
 * and student names. A boom menu offers attendance, homework posting or parent feedback for the
 * session. onCreate builds the menu and reads lessionId and index from the Intent. initData then
 * fetches the lesson over HTTP and, on a worker thread, resolves the session, its students and its
 * classroom through LessionTool. When those are ready it calls initView on the main thread, which
 * fills the views from the shared fields.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.ClassRome;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.google.gson.Gson;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

import java.util.ArrayList;
import java.util.List;

public class LessionDetailActivity extends ReturnBaseActivity {

    private BoomMenuButton boomMenuButton;
    /**
     * buttonText and buttonImage are parallel arrays: entry i of each forms menu button i, and the
     * loop in onCreate assumes exactly three.
     */
    private String[] buttonText = new String[]{"开始点名","发布作业","反馈家长"};
    private List<ClassTime> classTimeList;
    /**
     * The 1-based position of the session within its lesson, sent to each menu target. It is first
     * read from the Intent and then recomputed in initData.
     */
    private int index;

    private ImageView lessionImg;
    private TextView startTime;
    private TextView endTime;
    private TextView classRomeText;
    private TextView studentCount;
    private TextView indexText;
    private TextView contentText;

    private Lession lession;
    private ClassTime classTime;
    private ClassRome classRome;
    /**
     * Real names of the session's students, filled on the worker thread before initView reads
     * them.
     */
    private List<String> studentList = new ArrayList<>();
    private String lessionId;

    private int[] buttonImage = new int[]{
            R.drawable.icon_check_signin,R.drawable.icon_homework,R.drawable.icon_feedback};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lession_detail_layout);
        boomMenuButton = findViewById(R.id.lession_detail_bmb);

        for(int i = 0 ; i < 3 ; ++i){
            TextOutsideCircleButton.Builder builder = new TextOutsideCircleButton.Builder()
                    .normalImageRes(buttonImage[i])
                    .normalText(buttonText[i])
                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            switch (index){
                                case 0:
                                    // The class time's id comes from the launching intent, so the
                                    // extras are set even before initData has loaded classTime.
                                    Intent intent = new Intent(LessionDetailActivity.this, SignInActivity.class);
                                    intent.putExtra("lessionId",lessionId);
                                    intent.putExtra("classTimeId",getIntent().getStringExtra("classTime"));
                                    // The field is read when the button is clicked, so a click
                                    // after initData finishes sends the recomputed position.
                                    intent.putExtra("index",LessionDetailActivity.this.index);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    Intent intent1 = new Intent(LessionDetailActivity.this,PostHomeWorkActivity.class);
                                    intent1.putExtra("lessionId",lessionId);
                                    intent1.putExtra("classTimeId",getIntent().getStringExtra("classTime"));
                                    intent1.putExtra("index",LessionDetailActivity.this.index);
                                    startActivity(intent1);
                                    break;
                                case 2:
                                    Intent intent2 = new Intent(LessionDetailActivity.this,PostFedBackActivity.class);
                                    intent2.putExtra("lessionId",lessionId);
                                    intent2.putExtra("index",LessionDetailActivity.this.index);
                                    intent2.putExtra("classTimeId",getIntent().getStringExtra("classTime"));
                                    startActivity(intent2);
                                default:
                                    break;
                            }
                        }
                    });
            boomMenuButton.addBuilder(builder);
        }

        lessionId = getIntent().getStringExtra("lessionId");
        // index defaults to 1 when the Intent carries none. lessionId has to be set before
        // initData runs, because the worker thread reads the field.
        index = getIntent().getIntExtra("index",1);
        System.out.println("index = "+index);
        initData(lessionId);
    }

    private void initData(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lesson is fetched with a GET to {apeUrl}/api/class/{id} and parsed by Gson
                // into a Lession.
                String lessionString = MyUntil.get().GetMessage(
                        getResources().getString(R.string.apeUrl)+"/api/class/"+id);
                lession = new Gson().fromJson(lessionString,Lession.class);

                List<ClassTime> lessionTimeList = LessionTool.get(LessionDetailActivity.this)
                        .getLessionTimeList(lessionId);

                // Resetting to 1 keeps the Intent value from offsetting the count. If no entry
                // matches, the loop runs out and index ends one past the list size.
                index = 1;
                classTime = LessionTool.get(LessionDetailActivity.this)
                        .getClassTimeForId(getIntent().getStringExtra("classTime"));

                // index becomes the 1-based position of this session in the lesson's list,
                // compared by id. Example: third in the list gives 3.
                for (ClassTime classTime : lessionTimeList) {
                    if (classTime.getId().equals(LessionDetailActivity.this.classTime.getId())) {
                        break;
                    }
                    ++index;
                }

                // Each student id in the session is turned into a real name through LessionTool.
                for (String str :
                        classTime.getStudentIdList()) {
                    studentList.add(LessionTool.get(LessionDetailActivity.this)
                            .getStudentForId(str).getRealName());
                }

                classRome = LessionTool.get(LessionDetailActivity.this).getClassRome(classTime.getClassRoomId());

                // Views are filled only after every lookup has finished, and through runOnUiThread
                // because views belong to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initView();
                    }
                });
            }
        }).start();
    }

    private void initView(){
        // Any failure while filling the views, such as a null lesson or classroom, is caught and
        // printed. The views after the failing line are then left unfilled.
        try {
            setReturnButton(lession.getName());
            lessionImg = findViewById(R.id.lession_detail_lessionImg);
            startTime = findViewById(R.id.lession_detail_startTime);
            endTime = findViewById(R.id.lession_detail_endTime);
            classRomeText = findViewById(R.id.lession_detail_classRome);
            studentCount = findViewById(R.id.lession_detail_studentCount);
            indexText = findViewById(R.id.lession_detail_index);
            contentText = findViewById(R.id.lession_detail_content);

            Tools.get(this).GetImg(lession.getImagePath(), lessionImg);
            // Start and end arrive as instant strings; they are converted to Date and then
            // formatted by Tools.DateToLessionType.
            startTime.setText(Tools.DateToLessionType(Tools.InstantStringToDate(classTime.getTime().getStart())));
            endTime.setText(Tools.DateToLessionType(Tools.InstantStringToDate(classTime.getTime().getEnd())));
            classRomeText.setText(classRome.getName() + "\n" + classRome.getAddress());
            // For example, the third session shows as 第3节课.
            indexText.setText("第" + index + "节课");
            System.out.println("studentList = " + studentList);
            // Names are joined with a space after each one, including the last.
            StringBuilder stringBuilder = new StringBuilder();
            for (String str :
                    studentList) {
                stringBuilder.append(str);
                stringBuilder.append(" ");
            }
            studentCount.setText(stringBuilder.toString());
            contentText.setText(classTime.getContent());
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
