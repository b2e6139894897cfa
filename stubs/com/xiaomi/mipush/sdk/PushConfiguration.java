/*
 * Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), a vendor jar that can't be had.
 * There is no push service here: registerPush hands back a local reg id made on this device
 * ("local-" + a random UUID, one per process), and setAlias is acknowledged; both answers reach the
 * app's own PushMessageReceiver (declared in its manifest for com.xiaomi.mipush.RECEIVE_MESSAGE)
 * as command results, as the real SDK delivers them. No message ever arrives.
 * Which other vendors' push channels to open; none of them exists here, so the flags change nothing.
 */
package com.xiaomi.mipush.sdk;

public class PushConfiguration {

    public static class PushConfigurationBuilder {

        public PushConfigurationBuilder openHmsPush(boolean open) {
            return this;
        }

        public PushConfigurationBuilder openFCMPush(boolean open) {
            return this;
        }

        public PushConfigurationBuilder openCOSPush(boolean open) {
            return this;
        }

        public PushConfiguration build() {
            return new PushConfiguration();
        }
    }
}
