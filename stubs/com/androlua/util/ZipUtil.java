/*
 * Stand-in for AndroLua's zip helper: unpacks a zip stream into a folder.
 */
package com.androlua.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {
    private ZipUtil() {
    }

    public static void unzip(InputStream in, String destDir) throws IOException {
        File root = new File(destDir).getCanonicalFile();
        root.mkdirs();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File target = new File(root, entry.getName()).getCanonicalFile();
            if (!target.toPath().startsWith(root.toPath())) throw new IOException("Bad entry " + entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                target.getParentFile().mkdirs();
                Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
