package com.sk.weichat.bean;

/**
 * Data of the send-SMS answer.
 */
public class Code {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
