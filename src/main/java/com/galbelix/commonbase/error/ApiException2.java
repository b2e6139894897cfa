package com.galbelix.commonbase.error;

/**
 * A server answer with a non-200 status, carrying that status as its code and the server's message.
 */
public class ApiException2 extends RuntimeException {
    private final int code;

    public ApiException2(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiException2(String msg) {
        this(0, msg);
    }

    public int getCode() {
        return code;
    }
}
