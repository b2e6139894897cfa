/*
 * Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), a vendor jar that can't be had.
 * There is no push service here: registerPush hands back a local reg id made on this device
 * ("local-" + a random UUID, one per process), and setAlias is acknowledged; both answers reach the
 * app's own PushMessageReceiver (declared in its manifest for com.xiaomi.mipush.RECEIVE_MESSAGE)
 * as command results, as the real SDK delivers them. No message ever arrives.
 * The app's receiver extends this; onReceive turns a command result into onCommandResult, and a
 * "register" result also into onReceiveRegisterResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) {
            return;
        }
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", 0L));
        if ("register".equals(command)) {
            onReceiveRegisterResult(context, message);
        }
        onCommandResult(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
