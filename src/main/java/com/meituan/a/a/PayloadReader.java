/*
 * Finds the ZIP end-of-central-directory record to locate the central directory, checks the
 * 24-byte footer just before it for the block size and two magic values, then walks the
 * length-prefixed id-value pairs in front of that footer. Every read returns a little-endian
 * buffer, and any I/O or runtime failure ends as null.
 */
package com.meituan.a.a;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads one id-value pair of an APK's signing block (between the entries and the central
 * directory) as UTF-8 text: null when the file has no such block or no value under the id.
 */
final class PayloadReader {
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    static String getString(java.io.File apk, int id) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long cdOffset = centralDirectoryOffset(file);
            // The block needs at least its 8-byte leading size plus the 24-byte footer ahead of
            // the central directory; the -1 for no record found also ends here.
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(file, cdOffset - 24, 24);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // blockSize counts all but the leading size field, so the pairs start at cdOffset -
            // blockSize and span blockSize - 24 bytes; for example, 40 gives 16 bytes of pairs.
            ByteBuffer pairs = read(file, cdOffset - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int pairId = pairs.getInt();
                // A pair's length counts its 4-byte id plus the value, so a length under 4 or one
                // past the buffer ends the search with null.
                int valueLength = (int) length - 4;
                if (valueLength < 0 || valueLength > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[valueLength];
                pairs.get(value);
                if (pairId == id) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        } catch (IOException | RuntimeException ex) {
            return null;
        }
    }

    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        // The record is 22 bytes plus a comment of at most 0xffff bytes, so it lies in this tail;
        // scanning backward makes the match nearest the end win.
        int search = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer tail = read(file, length - search, search);
        for (int i = search - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
