/*
 * Loads a whole file from assets into a UTF-8 string, returning null when opening or reading
 * throws.
 */
package com.android.aluaide.core.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetReader {


    /**
     * 读取 assets 中的文件内容
     *
     * @param context  上下文
     * @param fileName 文件在 assets 中的路径
     * @return 文件内容，读取失败则返回 null
     */
    public static String readAsset(Context context, String fileName) {
        String result = null;
        // The buffer is sized by available() and filled by one read call, and the stream is closed
        // afterwards.
        // 打开资源
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            // 分配缓冲区
            byte[] buffer = new byte[inputStream.available()];
            // 把内容读到缓冲区
            inputStream.read(buffer);
            // 把字节转换成字符串
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The exception is only printed; the caller just sees null.
            e.printStackTrace();
        }
        return result;
    }
}
