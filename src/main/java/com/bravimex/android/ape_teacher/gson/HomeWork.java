/*
 * Gson data model for one homework item: the question with its media files, the student's answer
 * with its media, and a reply, each with its own creation time. Two flags record whether the work
 * is finished and whether it has been replied to. Gson binds fields by name, so renaming a field
 * changes which JSON key fills it.
 */
package com.bravimex.android.ape_teacher.gson;

import com.bravimex.android.ape_teacher.Base.TypeAndPath;

import java.util.List;

public class HomeWork {

    /**
     * A primitive, so it stays false when the JSON omits the key.
     */
    private boolean haveFinish;
    public String getClassTimeId() {
        return classTimeId;
    }

    public void setClassTimeId(String classTimeId) {
        this.classTimeId = classTimeId;
    }

    private String classTimeId;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String title;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    private String classId;
    private String studentId;
    private String question;
    /**
     * Left null, not empty, when the JSON has no such key, so callers iterating it must check
     * first.
     */
    private List<TypeAndPath> questionMediaFileList;
    private String answer;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<TypeAndPath> getQuestionMediaFileList() {
        return questionMediaFileList;
    }

    public void setQuestionMediaFileList(List<TypeAndPath> questionMediaFileList) {
        this.questionMediaFileList = questionMediaFileList;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<TypeAndPath> getAnswerMediaFileList() {
        return answerMediaFileList;
    }

    public void setAnswerMediaFileList(List<TypeAndPath> answerMediaFileList) {
        this.answerMediaFileList = answerMediaFileList;
    }

    /**
     * Same null-when-absent rule as questionMediaFileList.
     */
    private List<TypeAndPath> answerMediaFileList;



    public boolean isHaveFinish() {
        return haveFinish;
    }

    public void setHaveFinish(boolean haveFinish) {
        this.haveFinish = haveFinish;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public boolean isHaveReply() {
        return haveReply;
    }

    public void setHaveReply(boolean haveReply) {
        this.haveReply = haveReply;
    }

    private String reply;
    /**
     * Set independently of reply, so it can be false while reply holds text, or true while reply
     * is null.
     */
    private boolean haveReply;
    /**
     * All three timestamps are kept as the raw JSON strings; any parsing is left to callers.
     */
    private String createdTime;
    private String answerCreateTime;
    private String replyCreateTime;


    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getAnswerCreateTime() {
        return answerCreateTime;
    }

    public void setAnswerCreateTime(String answerCreateTime) {
        this.answerCreateTime = answerCreateTime;
    }

    public String getReplyCreateTime() {
        return replyCreateTime;
    }

    public void setReplyCreateTime(String replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }

    private String studentName;//学生名字

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
