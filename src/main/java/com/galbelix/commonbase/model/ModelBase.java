package com.galbelix.commonbase.model;

/**
 * The server's response envelope: a status (200 is success), a message, the data and an optional url.
 */
public class ModelBase<T> {
    private int status;
    private String msg;
    private T data;
    private String url;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
