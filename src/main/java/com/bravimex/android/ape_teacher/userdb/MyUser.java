/*
 * LitePal row for the logged-in teacher, read through DataSupport.findFirst by
 * Tools.getMyAvatorForUser. The avatar is stored as bytes in the row itself, and photoUrl is kept
 * beside it.
 */
package com.bravimex.android.ape_teacher.userdb;

import org.litepal.crud.DataSupport;

/**
 * The logged-in teacher, kept as the single row of its table. accountName is the teacher's id;
 * userAvator holds the avatar picture's bytes.
 */
public class MyUser extends DataSupport {

    private String accountName;
    private String contact;
    private int age;
    private String realName;
    private String photoUrl;
    private boolean male;
    /**
     * Raw image bytes, written as PNG by Tools.BitmapToBytes; byteToBitmap turns null or empty
     * arrays into null, so an unset avatar shows nothing.
     */
    private byte[] userAvator;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public byte[] getUserAvator() {
        return userAvator;
    }

    public void setUserAvator(byte[] userAvator) {
        this.userAvator = userAvator;
    }
}
