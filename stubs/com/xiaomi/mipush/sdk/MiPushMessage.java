/*
 * Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), a vendor jar that can't be had.
 * There is no push service here: registerPush hands back a local reg id made on this device
 * ("local-" + a random UUID, one per process), and setAlias is acknowledged; both answers reach the
 * app's own PushMessageReceiver (declared in its manifest for com.xiaomi.mipush.RECEIVE_MESSAGE)
 * as command results, as the real SDK delivers them. No message ever arrives.
 * A push message; its content is the payload the app routes.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
