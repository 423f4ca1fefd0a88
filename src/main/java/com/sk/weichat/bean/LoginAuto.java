package com.sk.weichat.bean;

/**
 * Holder of the settings type sent with a login answer.
 */
public class LoginAuto {

    public static class Settings extends PrivacySetting {
    }
}
