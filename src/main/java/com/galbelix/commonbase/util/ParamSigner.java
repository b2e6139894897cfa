package com.galbelix.commonbase.util;

import com.xiaomi.bn.utils.codec.Md5Utils;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters for web pages: the MD5 of "key=value" pairs joined by '&' in key order.
 */
public class ParamSigner {
    public static String buildSign(TreeMap<String, String> params) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(e.getKey()).append('=').append(e.getValue());
        }
        return Md5Utils.md5(joined.toString());
    }
}
