/*
 * Classifies an image file by reading at most its first 20 bytes and matching them against known
 * signatures: a GIF header, a RIFF container tagged WEBP and, inside WebP, a VP8X chunk with its
 * flag bit. getImageType opens the stream, runs the three private byte checks, each guarded by how
 * many bytes were really read, and closes the stream on every path out. Any failure to open or
 * read the file yields 0 rather than an exception.
 */
package com.galbelix.commonbase.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ImageTypeDetector {
    /**
     * Passed to the patch proxy at the start of getImageType; nothing in this class assigns it.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Returns 1 for a GIF, 2 for an animated WebP, 3 for any other WebP and 0 otherwise or when the file can't be read.
     */
    public static int getImageType(File file) {
        AppMethodBeat.i(18414);
        // When the proxy reports the call as supported, its boxed result is returned and the
        // detection below never runs.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{file}, null, patchRedirect, true, 5936, new Class[]{File.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = ((Integer) proxyResult.result).intValue();
            AppMethodBeat.o(18414);
            return intValue;
        }
        int type = 0;
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                byte[] header = new byte[20];
                // read returns -1 for an empty file or fewer than 20 for a short one; the length
                // guards below stop a check from matching on bytes that were never filled, so -1
                // fails every guard and gives 0.
                int read = fileInputStream.read(header);
                if (read >= 3 && isGif(header)) {
                    type = 1;
                } else if (read >= 12 && isWebp(header)) {
                    // A VP8X chunk with the animation flag set marks an animated WebP
                    if (read >= 17 && isVp8x(header) && (header[16] & 2) != 0) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                }
            } catch (IOException e) {
                // A missing file throws from the FileInputStream constructor, which is an
                // IOException, so it lands here and the result stays 0.
                e.printStackTrace();
            }
        } catch (Throwable t) {
            // Any other throwable still closes the stream and ends the trace before it is
            // rethrown.
            CloseUtils.closeQuietly(fileInputStream);
            AppMethodBeat.o(18414);
            throw t;
        }
        CloseUtils.closeQuietly(fileInputStream);
        AppMethodBeat.o(18414);
        return type;
    }

    // "GIF"
    private static boolean isGif(byte[] header) {
        return header[0] == 71 && header[1] == 73 && header[2] == 70;
    }

    // "RIFF" followed by "WEBP"
    private static boolean isWebp(byte[] header) {
        // Bytes 4 to 7 are not examined; only the two four-byte tags are compared.
        return header[0] == 82 && header[1] == 73 && header[2] == 70 && header[3] == 70 && header[8] == 87 && header[9] == 69 && header[10] == 66 && header[11] == 80;
    }

    // "VP8X"
    private static boolean isVp8x(byte[] header) {
        return header[12] == 86 && header[13] == 80 && header[14] == 56 && header[15] == 88;
    }
}
