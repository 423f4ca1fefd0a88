package com.sk.weichat.bean;

/**
 * The user's privacy settings. showLastLoginTime 2 and 4 hide the exact last login time.
 */
public class PrivacySetting {
    private int showLastLoginTime;

    public int getShowLastLoginTime() {
        return showLastLoginTime;
    }

    public void setShowLastLoginTime(int showLastLoginTime) {
        this.showLastLoginTime = showLastLoginTime;
    }
}
