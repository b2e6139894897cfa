package com.xiaomi.bn.aop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.bn.aop.activity.ActivityRecord;
import com.xiaomi.bn.aop.activity.IActivityStarter;
import com.xiaomi.bn.aop.okhttp.AbsCallEventListener;
import com.xiaomi.bn.aop.track.IAutoTrackApi;
import com.xiaomi.bn.aop.util.AopUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the click, dialog, toast and window-focus tracking. Events go to the registered
 * {@link IAutoTrackApi}; the registered {@link AbsCallEventListener} is the OkHttp event listener
 * factory for network tracking.
 */
public final class AopAutoTrackHelper {
    private static final String TAG = "AopAutoTrackHelper";
    private static volatile IAutoTrackApi autoTrackApi;
    private static volatile AbsCallEventListener callEventListener;

    private AopAutoTrackHelper() {
    }

    public static void setAutoTrackApi(IAutoTrackApi api) {
        autoTrackApi = api;
    }

    public static void setCallEventListener(AbsCallEventListener listener) {
        callEventListener = listener;
    }

    /** The listener to install with OkHttpClient.Builder.eventListenerFactory; null until set. */
    public static AbsCallEventListener getCallEventListener() {
        return callEventListener;
    }

    /** Sends a "$AppClick" event describing the view. */
    public static void trackViewOnClick(View view) {
        IAutoTrackApi api = autoTrackApi;
        if (api == null || view == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            String id = idName(view);
            if (id != null) {
                properties.put("$element_id", id);
            }
            properties.put("$element_type", view.getClass().getName());
            String tag = AopUtil.getAopTag(view);
            if (tag != null) {
                properties.put("$element_name", tag);
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    properties.put("$element_content", text.toString());
                }
            }
            if (view instanceof CompoundButton) {
                properties.put("$element_checked", String.valueOf(((CompoundButton) view).isChecked()));
            }
            Activity activity = activityOf(view.getContext());
            if (activity != null) {
                properties.put("$screen_name", activity.getClass().getName());
                CharSequence title = activity.getTitle();
                if (title != null) {
                    properties.put("$title", title.toString());
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        track(api, "$AppClick", properties);
    }

    /** Tracks a dialog button click: the button view when it can be found, else its position. */
    public static void trackDialog(DialogInterface dialog, int which) {
        Button button = null;
        if (dialog instanceof android.app.AlertDialog) {
            button = ((android.app.AlertDialog) dialog).getButton(which);
        } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        }
        if (button != null) {
            trackViewOnClick(button);
            return;
        }
        IAutoTrackApi api = autoTrackApi;
        if (api == null || dialog == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("$element_type", dialog.getClass().getName());
            properties.put("$element_position", String.valueOf(which));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        track(api, "$AppClick", properties);
    }

    /** Shows the toast (the call site of Toast.show). */
    public static void show(Toast toast) {
        if (toast != null) {
            toast.show();
        }
    }

    public static void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        IAutoTrackApi api = autoTrackApi;
        if (api == null) {
            return;
        }
        ActivityRecord record = activity instanceof IActivityStarter
                ? ((IActivityStarter) activity).getActivityRecord() : null;
        api.trackActivityWindowFocusChanged(activity, hasFocus, record);
    }

    private static void track(IAutoTrackApi api, String event, JSONObject properties) {
        if (AopGlobalConfig.isLogEnabled()) {
            Log.d(TAG, event + " " + properties);
        }
        api.track(event, properties);
    }

    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
