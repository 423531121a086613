/*
 * Stand-in for AndroLua's file helpers (the native Lua runtime is not served): copy, delete, zip
 * and unzip folders, copy assets, and MD5 digests.
 */
package com.androlua;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.androlua.util.ZipUtil;

public final class LuaUtil {
    private LuaUtil() {
    }

    /** Copies an asset to a file, making its folder. */
    public static void assetsToSD(Context context, String assetName, String destPath) throws IOException {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName)) {
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Unpacks the zip file into the folder. */
    public static void unZip(String zipPath, String destDir) {
        try (InputStream in = new FileInputStream(zipPath)) {
            ZipUtil.unzip(in, destDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Deletes the file or the folder with everything in it. */
    public static boolean rmDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) rmDir(child);
        }
        return dir.delete() || !dir.exists();
    }

    public static void copyDir(String from, String to) {
        copyDir(new File(from), new File(to));
    }

    /** Copies the folder's content into the other folder, replacing files of the same name. */
    public static void copyDir(File from, File to) {
        if (from.isFile()) {
            copyFile(from, to);
            return;
        }
        to.mkdirs();
        File[] children = from.listFiles();
        if (children == null) return;
        for (File child : children) copyDir(child, new File(to, child.getName()));
    }

    public static void copyFile(File from, File to) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Zips the folder's content, every entry deflated, into dstParent/dstName; false on failure. */
    public static boolean zip(String srcDir, String dstParent, String dstName) {
        File src = new File(srcDir);
        File dest = new File(dstParent, dstName);
        dest.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            out.setMethod(ZipOutputStream.DEFLATED);
            addToZip(out, src, "");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                addToZip(out, child, name + "/");
            } else {
                out.putNextEntry(new ZipEntry(name));
                Files.copy(child.toPath(), out);
                out.closeEntry();
            }
        }
    }

    /** The stream's MD5 in lower-case hex, or null when it cannot be read. */
    public static String getFileMD5(InputStream in) {
        try (InputStream stream = in) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileMD5(File file) {
        try {
            return getFileMD5(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
