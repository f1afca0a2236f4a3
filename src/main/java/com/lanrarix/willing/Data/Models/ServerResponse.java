package com.lanrarix.willing.Data.Models;

/**
 * Body and HTTP code of one server call. A failed call returns a fresh instance, so the
 * defaults are an empty body and code 0.
 */
public class ServerResponse {
    private String body = "";
    private int code = 0;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
