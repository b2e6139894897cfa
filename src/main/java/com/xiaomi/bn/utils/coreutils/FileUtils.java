package com.xiaomi.bn.utils.coreutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. Text is UTF-8. Reads return null and writes return false on failure; writes
 * create missing parent directories. Deleting a directory deletes its content.
 */
public final class FileUtils {
    /** Asked before a move; returning true cancels it. */
    public interface CancelChecker {
        boolean isCancelled();
    }

    private FileUtils() {
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : 0L;
    }

    /** Deletes the file or directory tree; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    /** Makes sure nothing is at the path, so a later existence check sees only a new file. */
    public static boolean resetFile(File file) {
        return deleteFile(file);
    }

    /** A directory at the path, created when missing. */
    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean createDirIfMissing(File dir) {
        return createOrExistsDir(dir);
    }

    public static boolean prepareDir(File dir) {
        return createOrExistsDir(dir);
    }

    public static boolean ensureDir(File dir) {
        return createOrExistsDir(dir);
    }

    /** An empty directory at the path. */
    public static boolean recreateDir(File dir) {
        return dir != null && deleteFile(dir) && dir.mkdirs();
    }

    /** An empty file at the path. */
    public static boolean recreateFile(File file) {
        if (file == null || !deleteFile(file) || !createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileToString(File file) {
        byte[] bytes = readBytes(file);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String readString(File file) {
        return readFileToString(file);
    }

    public static String readFile(File file) {
        return readFileToString(file);
    }

    /** Replaces the file's content with the text (empty for null). */
    public static boolean writeStringToFile(File file, String content) {
        if (file == null || !createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(File file, String content) {
        return writeStringToFile(file, content);
    }

    public static boolean writeFile(File file, String content) {
        return writeStringToFile(file, content);
    }

    /** Copies the stream into the file and closes the stream. */
    public static boolean writeFileFromStream(InputStream in, File file) {
        if (in == null || file == null || !createOrExistsDir(file.getParentFile())) {
            CloseUtils.closeQuietly(in);
            return false;
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        try {
            return writeFileFromStream(new FileInputStream(src), dest);
        } catch (IOException e) {
            return false;
        }
    }

    /** Moves src to dest, replacing dest; false when cancelled or failed. */
    public static boolean moveFile(File src, File dest, CancelChecker checker) {
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        if (checker != null && checker.isCancelled()) {
            return false;
        }
        if (!deleteFile(dest) || !createOrExistsDir(dest.getParentFile())) {
            return false;
        }
        return src.renameTo(dest) || (copyFile(src, dest) && src.delete());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
