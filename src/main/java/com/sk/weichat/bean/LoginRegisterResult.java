/*
 * Plain data holder for a login or register answer; it has getters and setters only. The settings
 * field is a LoginAuto.Settings, which extends PrivacySetting, so it carries showLastLoginTime.
 * userId, nickName, telephone, areaCode, account and accessToken have the same names as fields of
 * User.
 */
package com.sk.weichat.bean;

/**
 * Data of a login or register answer. Only authKey is set when the device still needs approval.
 */
public class LoginRegisterResult {
    private String userId;
    private String nickName;
    private String telephone;
    private String areaCode;
    private String account;
    private String accessToken;
    private String authKey;
    private int isupdate;
    /**
     * Nested object of the answer. It may be null when the answer has no settings.
     */
    private LoginAuto.Settings settings;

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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public LoginAuto.Settings getSettings() {
        return settings;
    }

    public void setSettings(LoginAuto.Settings settings) {
        this.settings = settings;
    }
}
