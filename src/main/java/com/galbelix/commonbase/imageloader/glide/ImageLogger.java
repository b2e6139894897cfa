/*
 * Declares logging of plain messages, warnings, and messages carrying an integer code.
 */
package com.galbelix.commonbase.imageloader.glide;

public interface ImageLogger {
    void log(String message);

    void logWarning(String message);

    void logWithCode(String message, int code);
}
