/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: one request to
 * start a URI, with its context, its uri and named fields that interceptors and the activity
 * launcher share.
 */
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

import com.sankuai.waimai.router.Router;

import java.util.HashMap;

public class UriRequest {
    private final Context context;
    private Uri uri;
    private final HashMap<String, Object> fields = new HashMap<>();
    private OnCompleteListener onCompleteListener;

    public UriRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri == null ? Uri.EMPTY : uri;
    }

    public UriRequest(Context context, String uri) {
        this(context, uri == null ? Uri.EMPTY : Uri.parse(uri));
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? Uri.EMPTY : uri;
    }

    public <T> T getField(Class<T> type, String key) {
        return getField(type, key, null);
    }

    /** The field's value when it is of the type, else defaultValue. */
    public <T> T getField(Class<T> type, String key, T defaultValue) {
        Object value = fields.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public UriRequest putField(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public UriRequest onComplete(OnCompleteListener listener) {
        onCompleteListener = listener;
        return this;
    }

    public OnCompleteListener getOnCompleteListener() {
        return onCompleteListener;
    }

    public void start() {
        Router.startUri(this);
    }
}
