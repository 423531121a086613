/*
 * Re-signs an APK with a key pair read from bundled assets. signApk first copies the input into a
 * temporary file through stripMetaInf, which drops all META-INF/ entries, stores resources.arsc
 * uncompressed and pads headers so entry data starts on a 4-byte boundary. ApkSigner then signs
 * that copy with v1, v2 and v3 schemes into the output path.
 */
package com.android.aluaide.pack;

import com.android.aluaide.project.apk.signing.CertificateAsset;
import com.android.aluaide.project.apk.signing.PrivateKeyAsset;
import com.android.apksig.ApkSigner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;

/** 用内嵌密钥对 apk 做 v1+v2+v3 签名（重新打包时条目数据按 4 字节对齐） */
public class SignV2 {
    /**
     * Any failure, such as an unreadable asset, a bad key or an I/O error, is printed and rethrown
     * as a RuntimeException wrapping the cause, so callers must catch it to recover.
     */
    public static void signApk(String inputApk, String outputApk) {
        try {
            PrivateKey key = loadKey();
            X509Certificate cert = loadCert();

            // The temporary copy lives only for this call: the finally block deletes it whether
            // signing succeeds or throws.
            File tmp = File.createTempFile("unsigned", ".apk");
            try {
                // 剥离输入 apk 中已有的 META-INF 签名文件
                stripMetaInf(new File(inputApk), tmp);

                ApkSigner.SignerConfig sc = new ApkSigner.SignerConfig.Builder(
                        "FusionApp", key, Collections.singletonList(cert)).build();
                ApkSigner.Builder b = new ApkSigner.Builder(Collections.singletonList(sc))
                        .setV1SigningEnabled(true)
                        .setV2SigningEnabled(true)
                        .setV3SigningEnabled(true)
                        .setMinSdkVersion(23)
                        .setInputApk(tmp)
                        .setOutputApk(new File(outputApk));
                b.build().sign();
            } finally {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException("SignV2 failed: " + e, e);
        }
    }

    /**
     * The asset must hold a PKCS#8 encoded RSA private key, or generatePrivate throws; the stream
     * is closed either way.
     */
    private static PrivateKey loadKey() throws Exception {
        InputStream ks = PrivateKeyAsset.open();
        try {
            byte[] keyBytes = readAll(ks);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        } finally {
            ks.close();
        }
    }

    private static X509Certificate loadCert() throws Exception {
        InputStream ks = CertificateAsset.open();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(ks);
        } finally {
            ks.close();
        }
    }

    /**
     * Each kept entry is read fully into memory and written as a fresh ZipEntry, so only the name
     * and method carry over, plus size and CRC for resources.arsc and other stored entries.
     */
    private static void stripMetaInf(File src, File dst) throws Exception {
        try (java.util.zip.ZipInputStream zis =
                     new java.util.zip.ZipInputStream(new java.io.FileInputStream(src));
             CountingOutputStream cos =
                     new CountingOutputStream(new java.io.FileOutputStream(dst));
             java.util.zip.ZipOutputStream zos =
                     new java.util.zip.ZipOutputStream(cos)) {
            java.util.zip.ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                String name = e.getName();
                // 跳过旧签名文件，由 ApkSigner 重新生成
                if (name.startsWith("META-INF/")) {
                    continue;
                }
                byte[] data = readAll(zis);
                java.util.zip.ZipEntry ne =
                        new java.util.zip.ZipEntry(name);
                // A STORED entry needs its size and CRC before putNextEntry, so they are computed from
                // the buffered bytes only in that case.
                boolean stored = name.equals("resources.arsc")
                        || e.getMethod() == java.util.zip.ZipEntry.STORED;
                ne.setMethod(stored
                        ? java.util.zip.ZipEntry.STORED
                        : e.getMethod());
                if (stored) {
                    ne.setSize(data.length);
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(data);
                    ne.setCrc(crc.getValue());
                }
                // 本地文件头 30 字节 + 文件名之后即为数据，用 extra 字段补齐到 4 字节对齐
                int filenameLen = name.getBytes("UTF-8").length;
                // Data lands at count + 30 + name length + extra length. Example: count 1001 and
                // resources.arsc (14 bytes) give 1045, 1045 % 4 = 1, so pad is 3 and data starts at
                // 1048.
                long dataOffset = cos.getCount() + 30 + filenameLen;
                int pad = (int) ((4 - (dataOffset % 4)) % 4);
                if (pad > 0) {
                    ne.setExtra(new byte[pad]);
                }
                zos.putNextEntry(ne);
                zos.write(data);
                zos.closeEntry();
            }
        }
    }

    /**
     * Tracks how many bytes have reached the file, giving stripMetaInf the absolute offset of the
     * next local header; both write overloads must add to count or the padding math drifts.
     */
    private static class CountingOutputStream extends OutputStream {
        private final OutputStream out;
        private long count;
        CountingOutputStream(OutputStream out) { this.out = out; }
        long getCount() { return count; }
        @Override public void write(int b) throws IOException { out.write(b); count++; }
        @Override public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len); count += len;
        }
        @Override public void flush() throws IOException { out.flush(); }
        @Override public void close() throws IOException { out.close(); }
    }

    /**
     * Stops when read returns -1; on a ZipInputStream that marks the end of the current entry, not
     * the whole archive.
     */
    private static byte[] readAll(InputStream is) throws Exception {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
