/*
 * Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), a vendor jar that can't be had.
 * There is no push service here: registerPush hands back a local reg id made on this device
 * ("local-" + a random UUID, one per process), and setAlias is acknowledged; both answers reach the
 * app's own PushMessageReceiver (declared in its manifest for com.xiaomi.mipush.RECEIVE_MESSAGE)
 * as command results, as the real SDK delivers them. No message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String LOCAL_REG_ID = "local-" + UUID.randomUUID();

    public static void registerPush(Context context, String appId, String appKey, PushConfiguration configuration) {
        Logger.log("registerPush " + appId + " -> " + LOCAL_REG_ID);
        sendCommandResult(context, "register", LOCAL_REG_ID);
    }

    public static void setAlias(Context context, String alias, String category) {
        Logger.log("setAlias " + alias);
        sendCommandResult(context, "set-alias", alias);
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", command);
        intent.putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(argument)));
        intent.putExtra("resultCode", 0L);
        context.sendBroadcast(intent);
    }
}
