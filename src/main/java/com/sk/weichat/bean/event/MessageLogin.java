package com.sk.weichat.bean.event;

/**
 * Posted when the login has finished; closes LoginOneActivity.
 */
public class MessageLogin {
}
