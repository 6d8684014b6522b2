/*
 * Plain in-memory holder with getters and setters and no logic of its own. Every field keeps its
 * default until a setter is called.
 */
package com.selrito.androidtv.data;

/**
 * The saved account and settings of the current user; ConfigUtility reads and saves it.
 */
public class AccountData {
    /**
     * Name and password start null, unlike the strings below, so readers must handle null.
     */
    private String mUserName = null;
    private String mPassword = null;
    private boolean mAutoLogin = false;
    /**
     * An int id that stays 0 until a setter gives one.
     */
    private int mBgImageId = 0;
    private boolean mBgMusicOn = false;
    /* "come_from_login" after a login that started from a program detail page */
    private String mCome_from_login = "";
    /* The page that sent the user to log in, e.g. "cat_program_detail" */
    private String mComeFrom = "";
    /**
     * Starts empty rather than null, like mComeFrom and mCome_from_login.
     */
    private String mProgramId = "";
    /* 1 Alipay, 2 WeChat, 3 points */
    private int mPaymentType = 0;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public boolean isAutoLogin() {
        return mAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        mAutoLogin = autoLogin;
    }

    public int getBgImageId() {
        return mBgImageId;
    }

    public void setBgImageId(int bgImageId) {
        mBgImageId = bgImageId;
    }

    public boolean isBgMusicOn() {
        return mBgMusicOn;
    }

    /**
     * Named setBgMusic while its getter is isBgMusicOn; both use mBgMusicOn.
     */
    public void setBgMusic(boolean bgMusicOn) {
        mBgMusicOn = bgMusicOn;
    }

    public String getCome_from_login() {
        return mCome_from_login;
    }

    public void setCome_from_login(String come_from_login) {
        mCome_from_login = come_from_login;
    }

    public String getComeFrom() {
        return mComeFrom;
    }

    public void setComeFrom(String comeFrom) {
        mComeFrom = comeFrom;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public void setProgramId(String programId) {
        mProgramId = programId;
    }

    /**
     * Returns 0, none of the three listed types, until setPaymentType is called.
     */
    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }
}
