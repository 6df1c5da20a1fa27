package com.bravimex.android.ape_teacher.Base;

/**
 * One student row of the roll call and the feedback picker. signIn: 0 not signed in, 1 signed in,
 * 2 feedback sent.
 */
public class SignInStudentBase {

    private int signIn;
    private String realName;
    private String studentId;

    public int getSignIn() {
        return signIn;
    }

    public void setSignIn(int signIn) {
        this.signIn = signIn;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
