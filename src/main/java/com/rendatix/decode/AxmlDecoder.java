/*
 * Static entry points turn binary AXML bytes, optionally with a resources.arsc table, into an
 * XmlDocument tree or an XML string, and they record problems in an error list instead of
 * throwing. The byte-array overloads parse the arsc first and copy its warnings into that list.
 * All paths then meet in the private three-argument decodeToDoc, which calls AxmlParser.parse. The
 * APK path reads both entries from the zip, tolerates a missing arsc, and passes the bytes to
 * decodeToXml. Only I/O failures while reading a zip or file escape as IOException.
 */
package com.rendatix.decode;

import com.rendatix.arsc.ResourceTable;
import com.rendatix.error.AxmlDecodeResult;
import com.rendatix.error.DecodeError;
import com.rendatix.error.ErrorLevel;
import com.rendatix.model.XmlDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解码入口 API。
 *
 * <p>提供三层 API：</p>
 *
 * <ol>
 *   <li>{@link #decodeToDoc(byte[], byte[])}：返回 {@link XmlDocument} 与错误列表。</li>
 *   <li>{@link #decodeToXml(byte[], byte[])}：直接返回 XML 字符串。</li>
 *   <li>{@link #decodeManifestFromApk(File)}：从 APK zip 内读取 manifest 与 arsc 后解码。</li>
 * </ol>
 *
 * <p>解析错误通过 {@link AxmlDecodeResult#errors} 暴露；读取 APK 或文件失败时抛出 IOException。</p>
 */
public final class AxmlDecoder {

    /**
     * Private so the class is used only through its static methods.
     */
    private AxmlDecoder() {
    }

    /**
     * 解码为 XML 字符串（自动处理资源 ID 替换）。
     */
    public static AxmlDecodeResult<String> decodeToXml(byte[] axml, byte[] resourcesArsc) {
        // A null result means decoding already hit a fatal error, so its errors and fatal flag
        // pass through unchanged. After a successful parse, any warnings travel along with the
        // string.
        AxmlDecodeResult<XmlDocument> docRet = decodeToDoc(axml, resourcesArsc);
        if (docRet.result == null) {
            return new AxmlDecodeResult<String>(null, docRet.errors, docRet.hasFatal);
        }
        try {
            String xml = docRet.result.toXmlString();
            return new AxmlDecodeResult<String>(xml, docRet.errors, docRet.hasFatal);
        } catch (RuntimeException e) {
            // The serialization failure is appended to the same list, so the caller sees the parse
            // warnings and this fatal entry together, and the flag is forced to true.
            docRet.add(ErrorLevel.FATAL, "XML 序列化失败: " + e, null);
            return new AxmlDecodeResult<String>(null, docRet.errors, true);
        }
    }

    /**
     * 解码为 XML 字符串（使用已解析的资源表，可为 null）。
     */
    public static AxmlDecodeResult<String> decodeToXml(byte[] axml, ResourceTable resources) {
        // Same flow as the byte-array overload, but no arsc parsing happens here. A null table
        // leaves resource references to the parser's rawValue fallback.
        AxmlDecodeResult<XmlDocument> docRet = decodeToDoc(axml, resources);
        if (docRet.result == null) {
            return new AxmlDecodeResult<String>(null, docRet.errors, docRet.hasFatal);
        }
        try {
            String xml = docRet.result.toXmlString();
            return new AxmlDecodeResult<String>(xml, docRet.errors, docRet.hasFatal);
        } catch (RuntimeException e) {
            docRet.add(ErrorLevel.FATAL, "XML 序列化失败: " + e, null);
            return new AxmlDecodeResult<String>(null, docRet.errors, true);
        }
    }

    /**
     * 解码为 {@link XmlDocument}。
     *
     * @param axml            AXML 字节数组
     * @param resourcesArsc   resources.arsc 字节数组，可为 null
     */
    public static AxmlDecodeResult<XmlDocument> decodeToDoc(byte[] axml, byte[] resourcesArsc) {
        List<DecodeError> errors = new java.util.ArrayList<DecodeError>();
        ResourceTable resources = null;
        // A null or zero-length arsc array is treated as absent, so decoding proceeds without a
        // table instead of failing.
        if (resourcesArsc != null && resourcesArsc.length > 0) {
            try {
                resources = ResourceTable.parse(resourcesArsc);
            } catch (Exception e) {
                // A broken arsc aborts the whole decode before the AXML is touched, returning a
                // null result with the fatal flag set.
                errors.add(new DecodeError(ErrorLevel.FATAL, "arsc 解析失败: " + e.getMessage(),
                        null, null, 0));
                return new AxmlDecodeResult<XmlDocument>(null, errors, true);
            }
            // 把 arsc warnings 转成 DecodeError
            for (String w : resources.getWarnings()) {
                // Table warnings become WARN entries prefixed with arsc, placed ahead of any AXML
                // errors in the list.
                errors.add(new DecodeError(ErrorLevel.WARN, "arsc: " + w));
            }
        }
        return decodeToDoc(axml, resources, errors);
    }

    /**
     * 解码为 {@link XmlDocument}。
     */
    public static AxmlDecodeResult<XmlDocument> decodeToDoc(byte[] axml, ResourceTable resources) {
        List<DecodeError> errors = new java.util.ArrayList<DecodeError>();
        return decodeToDoc(axml, resources, errors);
    }

    /**
     * Any exception from the parser becomes a FATAL entry, including the IOException it uses for
     * unrecoverable layout. Errors the parser added before failing stay in the list ahead of it.
     * On success hasFatal is false even if the list holds ERROR entries.
     */
    private static AxmlDecodeResult<XmlDocument> decodeToDoc(byte[] axml, ResourceTable resources,
                                                              List<DecodeError> errors) {
        try {
            XmlDocument root = AxmlParser.parse(axml, resources, errors);
            return new AxmlDecodeResult<XmlDocument>(root, errors, false);
        } catch (Exception e) {
            errors.add(new DecodeError(ErrorLevel.FATAL, "AXML 解析失败: " + e.getMessage(),
                    null, null, 0));
            return new AxmlDecodeResult<XmlDocument>(null, errors, true);
        }
    }

    /**
     * 从 APK（zip）中读取 AndroidManifest.xml 与 resources.arsc 后解码为 XML。
     *
     * @param apk zip 文件
     */
    public static AxmlDecodeResult<String> decodeManifestFromApk(File apk) throws IOException {
        // A missing manifest propagates as IOException from readZipEntry, unlike the arsc below.
        byte[] manifest = readZipEntry(apk, "AndroidManifest.xml");
        byte[] arsc = null;
        // Any IOException while reading the arsc, not only a missing entry, leaves arsc null, and
        // decoding continues without resource names.
        try {
            arsc = readZipEntry(apk, "resources.arsc");
        } catch (IOException e) {
            // arsc 缺失不报错
        }
        AxmlDecodeResult<String> r = decodeToXml(manifest, arsc);
        return r;
    }

    /** 从 zip 文件中读取指定入口的全部字节。找不到时抛出 IOException。 */
    public static byte[] readZipEntry(File zipFile, String entryName) throws IOException {
        // The zip is opened on every call, so decodeManifestFromApk opens the file twice.
        ZipFile zip = new ZipFile(zipFile);
        try {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                throw new IOException("APK 中不存在条目: " + entryName);
            }
            InputStream in = zip.getInputStream(entry);
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream(
                        (int) Math.max(16L, entry.getSize()));
                byte[] tmp = new byte[8192];
                int n;
                // The loop ends when read returns -1 at the end of the stream.
                while ((n = in.read(tmp)) > 0) {
                    buf.write(tmp, 0, n);
                }
                return buf.toByteArray();
            } finally {
                // The stream is closed before the zip through the nested finally blocks, and both
                // closes run even when reading throws.
                in.close();
            }
        } finally {
            zip.close();
        }
    }

    /** 读取整个文件内容。 */
    public static byte[] readFile(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            // Same sizing rule as readZipEntry. A length of 0, for example for a missing or
            // special file, still gives a 16-byte starting buffer.
            ByteArrayOutputStream buf = new ByteArrayOutputStream((int) Math.max(16L, f.length()));
            byte[] tmp = new byte[8192];
            int n;
            while ((n = in.read(tmp)) > 0) {
                buf.write(tmp, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
