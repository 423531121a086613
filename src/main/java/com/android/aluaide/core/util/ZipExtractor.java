/*
 * Copies entries whose names start with a prefix out of the running app's own APK into a
 * directory, skipping files already identical. It opens the APK as a ZipFile and strips the prefix
 * plus one separator from each name. It creates folders as needed and compares size, then MD5,
 * before rewriting a file. Any throwable, checked or not, reaches the caller unchanged.
 */
package com.android.aluaide.core.util;

import com.androlua.LuaApplication;
import com.androlua.LuaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip 提取器：
 * 1. 遍历当前 APK 内部的 Zip 资源
 * 2. 按文件路径差异与 MD5 校验选择性写入
 */
public class ZipExtractor {

    /**
     * 批量把 APK 资源解压到指定目录
     *
     * @param unzipPrefix   zip内的子路径，如 "assets" 或 "lua"
     * @param targetDirPath 目标解压路径（绝对路径）
     */
    public static void extractEntries(String unzipPrefix, String targetDirPath) {
        try {
            // The +1 drops the slash after the prefix. For "lua", the entry "lua/main.lua" becomes
            // "main.lua".
            int prefixLen = unzipPrefix.length() + 1;
            // publicSourceDir is the path of this app's installed APK, opened as an ordinary zip.
            String apkPath = LuaApplication.getInstance().getApplicationInfo().publicSourceDir;
            ZipFile zipFile = new ZipFile(apkPath);
            try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryNameFull = entry.getName();
                if (entryNameFull.indexOf(unzipPrefix) != 0) {
                    continue;
                }
                // 获取相对路径
                String fileName = entryNameFull.substring(prefixLen);
                // Directory entries only create folders. The file branch also creates parents
                // itself, so missing directory entries do no harm.
                if (entry.isDirectory()) {
                    //获取子路径对应文件
                    String dirPath = targetDirPath + File.separator + fileName;
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        //创建文件夹
                        dir.mkdirs();
                    }
                } else {
                    //获取目标路径对应文件
                    String filePath = targetDirPath + File.separator + fileName;
                    File completePath = new File(filePath);
                    //获取父路径
                    File parentFile = new File(filePath).getParentFile();
                    if (!parentFile.exists()) {
                        //创建父路径
                        boolean isCreate = parentFile.mkdirs();
                        // A failed mkdirs stops the whole extraction, and files already written
                        // stay in place.
                        if (!isCreate) {
                            throw new RuntimeException("create file " + parentFile.getName() + " fail");
                        }
                    }
                    //检测文件内容是否最新，若不是则覆盖文件
                    boolean hasTheSameFile = false;
                    try {
                        // The cheap length check runs first, so MD5 is computed only when the
                        // sizes match. getSize() returns -1 when the size is unknown, so that case
                        // is always rewritten.
                        if (completePath.exists() && entry.getSize() == completePath.length()) {
                            String md5_zip = LuaUtil.getFileMD5(zipFile.getInputStream(entry));
                            String md5_file = LuaUtil.getFileMD5(completePath);
                            // If either digest is null, the NullPointerException caught below
                            // leaves hasTheSameFile false.
                            if (md5_zip.equals(md5_file)) {
                                hasTheSameFile = true;
                            }
                        }
                    } catch (NullPointerException e) {
                        // 无法比较 MD5 时按不同文件处理，执行覆盖
                    }
                    // Anything not proven identical is rewritten; FileOutputStream truncates the
                    // existing file first.
                    if (!hasTheSameFile) {
                        //不存在相同文件，执行覆盖操作
                        //设置文件路径
                        String filePath2 = targetDirPath + File.separator + fileName;
                        File file = new File(filePath2);
                        //设置文件可写入
                        file.setWritable(true);
                        //定义输出流
                        //定义输入流
                        try (FileOutputStream outputStream = new FileOutputStream(targetDirPath + File.separator + fileName);
                             InputStream inputStream = zipFile.getInputStream(entry)) {
                        int len;
                        // Copies in 4 KB chunks until read returns -1.
                        byte[] buffer = new byte[1024 * 4];
                        //开始写入
                        while ((len = (inputStream.read(buffer))) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                        //关闭输入输出流
                        }
                    }
                }
            }
            } finally {
                // 关闭流
                zipFile.close();
            }
        } catch (Throwable e) {
            // 原样重新抛出异常，不做包装
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased, and T is inferred as RuntimeException at the throw site. A checked
     * IOException therefore leaves extractEntries neither declared nor wrapped. The return type
     * only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
