/*
 * Maps bare framework attribute names to fixed resource IDs. The encoder consults it only when an
 * android-namespace attribute has no ID of its own, and an unknown name yields 0, so such an
 * attribute is left out of the resource map unless the table resolves it.
 */
package com.rendatix.encode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用 Framework 属性名 → 资源 ID 的内置表。
 * <p>
 * 编码器用它为 {@code android:} 命名空间下缺少资源 ID 的属性补齐 ID。
 */
public final class FrameworkAttrs {

    /** android 命名空间 URI。 */
    public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Lookup is by bare name only, with no namespace or prefix involved.
     */
    private static final Map<String, Integer> IDS;

    static {
        Map<String, Integer> m = new HashMap<>();
        m.put("theme", 0x01010000);
        m.put("label", 0x01010001);
        m.put("icon", 0x01010002);
        m.put("name", 0x01010003);
        m.put("permission", 0x01010006);
        m.put("protectionLevel", 0x01010009);
        m.put("enabled", 0x0101000e);
        m.put("exported", 0x01010010);
        m.put("process", 0x01010011);
        m.put("taskAffinity", 0x01010012);
        m.put("authorities", 0x01010018);
        m.put("launchMode", 0x0101001d);
        m.put("screenOrientation", 0x0101001e);
        m.put("configChanges", 0x0101001f);
        m.put("description", 0x01010020);
        m.put("targetActivity", 0x01010202);
        m.put("minSdkVersion", 0x0101020c);
        m.put("versionCode", 0x0101021b);
        m.put("versionName", 0x0101021c);
        m.put("targetSdkVersion", 0x01010270);
        m.put("maxSdkVersion", 0x01010271);
        m.put("allowBackup", 0x01010280);
        m.put("supportsRtl", 0x010103af);
        m.put("multiprocess", 0x01010013);
        m.put("grantUriPermissions", 0x0101001b);
        m.put("windowSoftInputMode", 0x0101022b);
        m.put("hardwareAccelerated", 0x010102d3);
        m.put("largeHeap", 0x0101035a);
        m.put("extractNativeLibs", 0x010104ea);
        m.put("usesCleartextTraffic", 0x010104ec);
        m.put("resizeableActivity", 0x010104f6);
        m.put("supportsPictureInPicture", 0x010104f7);
        m.put("networkSecurityConfig", 0x01010527);
        m.put("compileSdkVersion", 0x01010572);
        m.put("compileSdkVersionCodename", 0x01010573);
        m.put("appComponentFactory", 0x0101057a);
        // Wrapping the map makes the shared instance read-only for every caller of all().
        IDS = Collections.unmodifiableMap(m);
    }

    private FrameworkAttrs() {}

    /** 返回属性名的标准资源 ID；未知属性返回 0。 */
    public static int idOf(String attrName) {
        // A missing name, including null, yields 0. The encoder reads 0 as "no ID" and then tries
        // the resource table.
        Integer id = IDS.get(attrName);
        return id == null ? 0 : id;
    }

    /** 返回全部已知项（只读）。 */
    public static Map<String, Integer> all() {
        // This is the same read-only view each time, and attempts to modify it throw
        // UnsupportedOperationException.
        return IDS;
    }
}
