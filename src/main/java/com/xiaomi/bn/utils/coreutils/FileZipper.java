/*
 * Writes a file or a whole directory tree into a zip archive by recursive descent. It also
 * extracts an archive, refusing any entry that would land outside the target directory. Both
 * directions stream data through one 8 KB buffer copy.
 */
package com.xiaomi.bn.utils.coreutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or directory tree, and unzips an archive into a directory.
 */
public final class FileZipper {
    private FileZipper() {
    }

    /** Writes src (a file, or a directory with everything under it) into zipFile. */
    public static void zip(File src, File zipFile) throws IOException {
        // Closing the ZipOutputStream finishes the archive and also closes the file stream beneath
        // it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            add(out, src, src.getName());
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A trailing slash marks a directory entry, so empty directories survive. Zipping a
            // directory logs that holds a.txt gives the entry logs/ and then logs/a.txt.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Extracts every entry of the archive under destDir; entries leaving destDir are refused. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        // Canonical paths resolve .. and symbolic links, so the prefix test below compares real
        // locations.
        File root = new File(destDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // The separator suffix stops a sibling such as /data/outer from passing for
                // /data/out. With /data/out as the target, an entry ../x resolves to /data/x and
                // is refused.
                if (!target.getPath().startsWith(root.getPath() + File.separator) && !target.equals(root)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are created here because an archive may list a file before
                // its directory entry, or without one.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // Reading a ZipInputStream returns -1 at the end of the current entry. So this
                    // copies exactly one entry and leaves the stream open for the next.
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
