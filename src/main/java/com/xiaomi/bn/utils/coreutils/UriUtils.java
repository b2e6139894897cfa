package com.xiaomi.bn.utils.coreutils;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UriUtils {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Appends key=value when the URI has no query or key has no non-empty value. Otherwise it
     * rewrites the value of the first key parameter inside the query.
     */
    public static Uri replaceQueryParameter(Uri uri, String key, String value) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {uri, key, value},
                                                   null, changeQuickRedirect,
                                                   true, 9375,
                                                   new Class[] {Uri.class, String.class, String.class},
                                                   Uri.class);
        if (result.isSupported) {
            return (Uri) result.result;
        }
        String query = uri.getQuery();
        if (TextUtils.isEmpty(query)) {
            return uri.buildUpon().appendQueryParameter(key, value).build();
        }
        // getQueryParameters drops empty values. For "a=&b=1", oldValue is therefore null, and a
        // second "a" parameter is appended.
        String oldValue = getQueryParameter(uri, key);
        if (TextUtils.isEmpty(oldValue)) {
            return uri.buildUpon().appendQueryParameter(key, value).build();
        }
        // Only the first key parameter is rewritten; every other parameter and the overall order stay as they were.
        String[] pairs = uri.getEncodedQuery().split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String name = eq >= 0 ? pairs[i].substring(0, eq) : pairs[i];
            if (key.equals(Uri.decode(name))) {
                pairs[i] = name + "=" + Uri.encode(value);
                break;
            }
        }
        String newQueryString = TextUtils.join("&", pairs);
        return uri.buildUpon().encodedQuery(newQueryString).build();
    }

    public static Uri addOrModifyQuery(Uri uri, String key, String value) {
        return replaceQueryParameter(uri, key, value);
    }

    /**
     * Get the value for the given key.
     */
    public static String getQueryParameter(Uri uri, String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {uri, key},
                                                   null, changeQuickRedirect,
                                                   true, 9376,
                                                   new Class[] {Uri.class, String.class},
                                                   String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Returns null both when key is absent and when its value is empty.
        Map<String,String> queryParamMap = getQueryParameters(uri);
        if (!queryParamMap.containsKey(key)) {
            return null;
        } else {
            return queryParamMap.get(key);
        }
    }

    /**
     * Get a map of all query parameters that have a non-empty value.
     *
     * @return the parameters and their values, or an empty map if no parameters are found
     */
    public static Map<String,String> getQueryParameters(Uri uri) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {uri},
                                                   null, changeQuickRedirect,
                                                   true, 9377,
                                                   new Class[] {Uri.class},
                                                   Map.class);
        if (result.isSupported) {
            return (Map<String,String>) result.result;
        }
        // A new map is built on every call, so callers may modify it freely.
        Map<String,String> queryParamMap = new HashMap<>();
        Set<String> queryParamKeys = uri.getQueryParameterNames();
        if (queryParamKeys == null || queryParamKeys.size() == 0) { // 未找到参数
            return queryParamMap; // 返回空 Map
        }

        for (String key : queryParamKeys) {
            // For a repeated key, only the first occurrence's value is kept.
            String value = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                queryParamMap.put(key, value);
            }
        }
        return queryParamMap;
    }

}
