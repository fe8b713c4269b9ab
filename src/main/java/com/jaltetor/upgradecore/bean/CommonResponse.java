/*
 * Envelope of the upgrade answer, filled through its setters: code and msg give the outcome and
 * data the version details, null until set.
 */
package com.jaltetor.upgradecore.bean;

/**
 * 升级接口的返回 {code, msg, data}
 */
public class CommonResponse {
    private int code;
    private String msg;
    private UnityUpdateResponse data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UnityUpdateResponse getData() {
        return data;
    }

    public void setData(UnityUpdateResponse data) {
        this.data = data;
    }
}
