/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: the request
 * builder the project uses to start a path with intent extras, a request code and a transition.
 */
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.sankuai.waimai.router.core.OnCompleteListener;

public class DefaultUriRequest extends com.sankuai.waimai.router.core.UriRequest {
    // The field names the project's interceptors read and write by these literal strings.
    static final String FIELD_INTENT_EXTRA = "com.sankuai.waimai.router.activity.intent_extra";
    static final String FIELD_REQUEST_CODE = "com.sankuai.waimai.router.activity.request_code";
    static final String FIELD_ANIMATION = "com.sankuai.waimai.router.activity.animation";
    static final String FIELD_SKIP_INTERCEPTORS = "com.sankuai.waimai.router.common.skip_interceptors";
    /** Set to true for requests from outside the app (startFromProxyActivity). */
    static final String FIELD_FROM_EXTERNAL = "com.sankuai.waimai.router.common.from_external";

    public DefaultUriRequest(Context context, String uri) {
        super(context, uri);
    }

    public DefaultUriRequest(Context context, Uri uri) {
        super(context, uri);
    }

    /**
     * Starts the uri of the activity's intent, with the intent's extras, as a request from outside
     * the app: only exported routes open. The listener hears the result.
     */
    public static void startFromProxyActivity(Activity activity, OnCompleteListener listener) {
        Intent intent = activity.getIntent();
        DefaultUriRequest request = new DefaultUriRequest(activity, intent == null ? null : intent.getData());
        if (intent != null) {
            request.putExtras(intent.getExtras());
        }
        request.putField(FIELD_FROM_EXTERNAL, true);
        request.onComplete(listener);
        request.start();
    }

    private Bundle extras() {
        Bundle bundle = getField(Bundle.class, FIELD_INTENT_EXTRA);
        if (bundle == null) {
            bundle = new Bundle();
            putField(FIELD_INTENT_EXTRA, bundle);
        }
        return bundle;
    }

    public DefaultUriRequest putExtra(String name, boolean value) {
        extras().putBoolean(name, value);
        return this;
    }

    public DefaultUriRequest putExtra(String name, int value) {
        extras().putInt(name, value);
        return this;
    }

    public DefaultUriRequest putExtra(String name, long value) {
        extras().putLong(name, value);
        return this;
    }

    public DefaultUriRequest putExtra(String name, String value) {
        extras().putString(name, value);
        return this;
    }

    public DefaultUriRequest putExtra(String name, Parcelable value) {
        extras().putParcelable(name, value);
        return this;
    }

    /** Adds all of the bundle's extras; a null bundle adds nothing. */
    public DefaultUriRequest putExtras(Bundle extras) {
        if (extras != null) {
            extras().putAll(extras);
        }
        return this;
    }

    /** Starts the activity for a result with this code when the context is an Activity. */
    public DefaultUriRequest activityRequestCode(int requestCode) {
        putField(FIELD_REQUEST_CODE, requestCode);
        return this;
    }

    /** The transition the calling Activity applies right after starting the target. */
    public DefaultUriRequest overridePendingTransition(int enterAnim, int exitAnim) {
        putField(FIELD_ANIMATION, new int[]{enterAnim, exitAnim});
        return this;
    }

    /** Starts the target without running any interceptor. */
    public DefaultUriRequest skipInterceptors() {
        putField(FIELD_SKIP_INTERCEPTORS, true);
        return this;
    }
}
