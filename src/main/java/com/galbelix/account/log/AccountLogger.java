package com.galbelix.account.log;

import com.xiaomi.bn.utils.logger.Logger;

/**
 * Logging of the account module's failures.
 */
public final class AccountLogger {
    private static final String TAG = "Account";

    private AccountLogger() {
    }

    /**
     * Logs the failure with its message and hands it back as one Exception carrying the message
     * and the original cause, for a listener that takes an Exception.
     */
    public static Exception wrap(String message, Throwable cause) {
        Logger.error(TAG, message, cause);
        return new Exception(message, cause);
    }
}
