package com.ls.widgets.map.util;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class PathUtils {

    private static String filesDirCache;
    private static String rootCache;

    /**
     * Calculate the path to the XML file named after the last segment of the
     * root directory.
     */
    public static String defaultXmlPath(String root) {
        AppMethodBeat.i(11474);
        if (null == root) {
            AppMethodBeat.o(11474);
            throw new IllegalArgumentException("root can't be null");
        }
        // A root without '/' is its own last segment, so "maps" gives "maps/maps.xml".
        if (root.lastIndexOf('/') == -1) {
            String path = root + "/" + root + ".xml";
            AppMethodBeat.o(11474);
            return path;
        } else {
            String path = root + "/" + lastPathSegment(root) + ".xml";
            AppMethodBeat.o(11474);
            return path;
        }
    }

    /**
     * Calculate the path to the files directory based on the root directory.
     * The last result is cached.
     */
    public static String filesDirFor(String root) {
        AppMethodBeat.i(11475);
        if (null == root) {
            AppMethodBeat.o(11475);
            throw new IllegalArgumentException("root can't be null");
        }
        // Only one root is cached, and a call with another root replaces it. The match compares
        // the strings themselves. rootCache is always set together with filesDirCache, so it
        // is non-null here.
        if (filesDirCache != null && rootCache.equals(root)) {
            String dir = filesDirCache;
            AppMethodBeat.o(11475);
            return dir;
        } else {
            if (root.lastIndexOf('/') == -1) {
                filesDirCache = root + "/" + root + "_files/";
                rootCache = root;
            } else if (root.lastIndexOf('/') != -1) {
                filesDirCache = root + "/" + lastPathSegment(root) + "_files/";
                rootCache = root;
            }
            String dir = filesDirCache;
            AppMethodBeat.o(11475);
            return dir;
        }

    }

    /**
     * Returns the smallest n with 2^n at least the larger side. For example, 1000 x 600 gives
     * ceil(9.97) = 10. A zero maximum returns 0 early because log(0) is negative infinity. A
     * negative maximum gives NaN, which the cast turns into 0.
     */
    public static int log2Ceil(int width, int height) {
        AppMethodBeat.i(11476);
        int max = Math.max(width, height);
        if (max == 0) {
            AppMethodBeat.o(11476);
            return 0;
        }
        int ceil = (int) Math.ceil(Math.log(max) / Math.log(2));
        AppMethodBeat.o(11476);
        return ceil;
    }

    /**
     * Returns the text after the last '/', or the whole path when there is none; "a/b/c" gives
     * "c".
     */
    private static String lastPathSegment(String path) {
        AppMethodBeat.i(11477);
        int index = path.lastIndexOf('/');
        if (index != -1) {
            String sub = path.substring(index + 1);
            AppMethodBeat.o(11477);
            return sub;
        }
        AppMethodBeat.o(11477);
        return path;
    }

}
