package com.sk.weichat.bean.event;

/**
 * Posted when the login has finished; closes LoginPasswordActivity.
 */
public class LoginSuccess {
}
