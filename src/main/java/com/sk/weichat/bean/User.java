/*
 * Plain data holder for the logged-in user, with a getter and setter per field. It has the same
 * field names as LoginRegisterResult's userId, nickName, telephone, areaCode, account and
 * accessToken, plus password, which that class lacks.
 */
package com.sk.weichat.bean;

/**
 * The logged-in user; password is the MD5 digest.
 */
public class User {
    private String userId;
    private String nickName;
    private String telephone;
    private String areaCode;
    private String account;
    private String password;
    /**
     * Kept alongside the account details. Nothing in this class checks or refreshes it.
     */
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
