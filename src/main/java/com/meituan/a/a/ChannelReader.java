/*
 * Reads a JSON object stored in a package file under a fixed id through PayloadReader and turns it
 * into a channel name plus a map of the remaining entries. getRaw fetches the text, getMap parses
 * it into strings and get splits out the channel.
 */
package com.meituan.a.a;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader {
    // The "channel" entry is taken out; the remaining entries are handed on as extras.
    public static ChannelInfo get(File file) {
        Map<String, String> channelMap = getMap(file);
        if (channelMap == null) {
            return null;
        } else {
            // With no "channel" key, channel is null and the ChannelInfo still carries the other
            // entries.
            String channel = channelMap.get("channel");
            channelMap.remove("channel");
            return new ChannelInfo(channel, channelMap);
        }
    }
    /**
     * Copies every key of the JSON object into a new HashMap. Malformed text makes JSONObject
     * throw JSONException, which is printed and returned as null, so callers see bad JSON the same
     * way as absent data.
     */
    public static Map<String, String> getMap(File file) {
        try {
            String json = getRaw(file);
            if (json == null) {
                return null;
            } else {
                JSONObject jsonObject = new JSONObject(json);
                Iterator keys = jsonObject.keys();
                Map<String, String> channelMap = new HashMap<>();

                while(keys.hasNext()) {
                    String key = keys.next().toString();
                    // getString coerces non-string values to text, so a numeric value 3 is stored
                    // as "3".
                    String value = jsonObject.getString(key);
                    channelMap.put(key, value);
                }

                return channelMap;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }
    public static String getRaw(File file) {
        // A null result here is handled by getMap as "no channel data".
        return PayloadReader.getString(file, 1903654775);
    }
}
