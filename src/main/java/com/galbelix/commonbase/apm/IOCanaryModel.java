/*
 * Holds one IO issue as Gson reads it from the JSON keys named in its annotations, and exposes
 * each field through a getter with no setter, so a parsed model stays as read.
 */
package com.galbelix.commonbase.apm;

import com.google.gson.annotations.SerializedName;

/**
 * A Matrix IO issue: one file use on the main thread, its size, cost and call stack.
 */
public class IOCanaryModel {
    @SerializedName("path")
    private String path;
    @SerializedName("size")
    private long size;
    @SerializedName("cost")
    private long cost;
    /**
     * The JSON key op lands in opCnt; the annotation, not the field name, picks the key, so
     * renaming the field leaves parsing intact.
     */
    @SerializedName("op")
    private int opCnt;
    @SerializedName("buffer")
    private int buffer;
    @SerializedName("opType")
    private int opType;
    @SerializedName("thread")
    private String thread;
    @SerializedName("stack")
    private String stack;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getCost() {
        return cost;
    }

    public int getOpCnt() {
        return opCnt;
    }

    public int getBuffer() {
        return buffer;
    }

    public int getOpType() {
        return opType;
    }

    public String getThread() {
        return thread;
    }

    public String getStack() {
        return stack;
    }
}
