/*
 * Reply holder exposing an rst status and a msg text; nothing in this class assigns either field.
 */
package com.elnolin.app.elnolin.model;

/**
 * 接口返回
 */
public class Response {
    private String rst;
    private String msg;

    public String getRst() {
        return rst;
    }

    public String getMessage() {
        return msg;
    }
}
