package com.xiaomi.bn.aop.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one OkHttp call recorded: its url, whether it failed and why, the time in ms from call
 * start to each stage, whether the response was an image, and the response body size.
 */
public class HttpEventData {
    final Map<String, Long> eventCostTimeMap = new LinkedHashMap<>();
    String url;
    boolean failed;
    Throwable ex;
    boolean imageRequest;
    long responseBytesRead;

    public String getUrl() {
        return url;
    }

    public boolean isFailed() {
        return failed;
    }

    public Throwable getEx() {
        return ex;
    }

    public Map<String, Long> getEventCostTimeMap() {
        return eventCostTimeMap;
    }

    public boolean isImageRequest() {
        return imageRequest;
    }

    public long getResponseBytesRead() {
        return responseBytesRead;
    }

    @Override
    public String toString() {
        return "HttpEventData{url=" + url + ", failed=" + failed + ", ex=" + ex
                + ", image=" + imageRequest + ", bytes=" + responseBytesRead
                + ", stages=" + eventCostTimeMap + "}";
    }
}
