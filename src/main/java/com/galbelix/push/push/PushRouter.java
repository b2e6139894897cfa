package com.galbelix.push.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRouter {
  public static ChangeQuickRedirect patchRedirect;

  public static void routeCommonPush(Context context, MiPushMessage message) {
    AppMethodBeat.i(20351);
    if (PatchProxy.proxy(new Object[]{context, message}, null, patchRedirect, true, 8247,
        new Class[]{Context.class, MiPushMessage.class},
        void.class).isSupported) {
      AppMethodBeat.o(20351);
      return;
    }
    Logger
        .log("PushHandler",
            "handleCommonPush: message " + message.toString() + ", context " + context);
    String content = message.getContent();
    openPushUri(context, content);
    AppMethodBeat.o(20351);
  }

  // Content is either a plain URI or a JSON object describing an island:// deep link.
  public static void openPushUri(Context context, String content) {
    AppMethodBeat.i(20352);
    if (PatchProxy.proxy(new Object[]{context, content}, null, patchRedirect, true, 8248,
        new Class[]{Context.class, String.class}, void.class).isSupported) {
      AppMethodBeat.o(20352);
      return;
    }
    // A missing context or empty content opens nothing.
    if (context == null || TextUtils.isEmpty(content)) {
      AppMethodBeat.o(20352);
      return;
    }
    // Trimming keeps leading whitespace from hiding a JSON object.
    content = content.trim();
    JSONObject params = null;
    // Content that starts with "{" but fails to parse is logged, params stays null, and the raw
    // text is parsed as a URI instead.
    if (content.startsWith("{")) {
      try {
        params = new JSONObject(content);
      } catch (JSONException e) {
        Logger.log(e);
      }
    }
    Uri targetUri;
    if (params == null) {
      targetUri = Uri.parse(content);
    } else {
      targetUri = buildUri(params);
    }
    // Guards against a null result from buildUri.
    if(targetUri == null) {
      AppMethodBeat.o(20352);
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(targetUri);
    intent.putExtra("ref", "push");
    // NEW_TASK is required to start an activity from a non-activity context such as the
    // receiver's.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      // A failure to start, for example when no activity handles the URI, is printed and
      // swallowed.
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    AppMethodBeat.o(20352);
  }

  private static Uri buildUri(JSONObject params) {
    AppMethodBeat.i(20353);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{params}, null, patchRedirect, true, 8249,
        new Class[]{JSONObject.class}, Uri.class);
    if (proxyResult.isSupported) {
      Uri ret = (Uri) proxyResult.result;
      AppMethodBeat.o(20353);
      return ret;
    }
    if(params == null) {
      AppMethodBeat.o(20353);
      return null;
    }
    StringBuilder builder = new StringBuilder("island");
    builder.append("://");
    String authority = params.optString("authority", "main");
    String path = params.optString("path", "main");
    builder.append(authority);
    // A slash is added only when path lacks one, so "/profile" and "profile" yield the same link.
    if (!path.startsWith("/")) {
      builder.append("/");
    }
    builder.append(path);
    String query = buildQuery(params);
    if(!TextUtils.isEmpty(query)){
      builder.append("?").append(query);
    }
    Uri ret = Uri.parse(builder.toString());
    AppMethodBeat.o(20353);
    return ret;
  }

  private static String buildQuery(JSONObject params) {
    AppMethodBeat.i(20354);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{params}, null, patchRedirect, true, 8250,
        new Class[]{JSONObject.class}, String.class);
    if (proxyResult.isSupported) {
      String ret = (String) proxyResult.result;
      AppMethodBeat.o(20354);
      return ret;
    }
    StringBuilder builder = new StringBuilder();
    // Each key except authority and path is appended as k=v& with both parts percent-encoded, in
    // the order JSONObject iterates its keys.
    for (Iterator key = params.keys(); key.hasNext(); ) {
      String k = (String) key.next();
      if ("authority".equals(k) || "path".equals(k)) {
        continue;
      }
      try {
        // getString returns numbers and booleans as text, so {"id":7} yields id=7.
        String param = params.getString(k);
        builder.append(Uri.encode(k)).append("=").append(Uri.encode(param)).append("&");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    String ret = builder.toString();
    // Drops the trailing "&"; with no extra keys the result is empty, and buildUri then adds no
    // "?".
    if(ret.length() > 0) {
      ret = ret.substring(0, ret.length() - 1);
    }
    AppMethodBeat.o(20354);
    return ret;
  }
}
