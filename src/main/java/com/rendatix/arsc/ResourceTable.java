/*
 * Parses a compiled Android resource table from raw bytes into per-package indexes and answers
 * lookups in both directions. parse walks the top-level chunks, keeps the first global string pool
 * and hands each package chunk to parsePackage. parsePackage reads that package's type and key
 * pools and sends every type chunk to parseType, which fills the entry-name map and, for
 * default-configuration string entries, the string-value map. Malformed chunks are recorded
 * through warn and skipped; parsing fails only when no package survives. Afterwards,
 * resolveResourceIdOrNull maps ids to names through a lazily filled cache, and resolveNameToId
 * uses each package's lazily built reverse index; both are transient and rebuilt on first use
 * after deserialization.
 */
package com.rendatix.arsc;

import com.rendatix.util.Bin;
import com.rendatix.util.StringPool;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已解析的 {@code resources.arsc}。
 *
 * <p>同时建立了两套索引：
 * <ul>
 *   <li><b>正向</b>：{@code (package, typeId, entryId) -> entryKey}，用来在
 *       AXML 里把一个 {@code @0x7f0300a1} 变成 {@code @layout/activity_main}。</li>
 *   <li><b>反向</b>：{@code (type, name) -> resId}，用来把
 *       {@code R.drawable.x} 反查成数值。</li>
 * </ul>
 *
 * <p>另外额外收集了默认 config 下 {@code @string/xxx} 与其实际字符串的映射，
 * {@link #getAllPermissionNames()} 会用它找出像权限名的字符串。
 */
public class ResourceTable implements Serializable {

    private static final long serialVersionUID = 1L;
    /** RES_TABLE_PACKAGE_TYPE 的头部最小尺寸。 */
    private static final int PACKAGE_HEADER_MIN = 284;

    /**
     * Kept in file order; packageById and resolveNameToId both return the first match in this
     * order.
     */
    private final List<Package> packages = new ArrayList<>();
    /**
     * Holds only the first global pool seen; parseType reads it while a package is parsed, so it
     * must already be set by then.
     */
    private StringPool globalPool;
    /**
     * getWarnings returns this list itself, so callers see later additions and can modify it.
     */
    private final List<String> warnings = new ArrayList<>();

    /** {@link #resolveResourceId} 结果的缓存。 */
    private transient java.util.Map<Integer, String> resNameCache;
    private transient java.util.Map<String, Integer> nameToIdCache;

    /**
     * 解析 arsc 文件字节。
     *
     * @param arscData arsc 文件完整字节
     * @return 解析后的资源表
     * @throws IOException 文件头非法或未解析到任何 package 时抛出
     */
    public static ResourceTable parse(byte[] arscData) throws IOException {
        // Twelve bytes is the smallest table header; the first eight hold the type, header size
        // and total size read next.
        if (arscData == null || arscData.length < 12) {
            throw new IOException("arsc 数据为空或过短: " + (arscData == null ? 0 : arscData.length));
        }
        int type = Bin.u16(arscData, 0);
        int headerSize = Bin.u16(arscData, 2);
        int size = Bin.i32(arscData, 4);
        if (type != 0x0002) {
            throw new IOException("arsc 文件头非法: type=0x" + Bin.hex(type, 4) + " (期望 0x0002)");
        }
        // The declared size bounds the walk, so any bytes past it are ignored; a size larger than
        // the array would make later reads run off the end.
        if (headerSize < 12 || size < headerSize || size > arscData.length) {
            throw new IOException("arsc 文件头尺寸非法: headerSize=" + headerSize
                    + ", size=" + size + ", fileLen=" + arscData.length);
        }
        ResourceTable rt = new ResourceTable();
        int p = headerSize;
        int end = size;
        // Every chunk starts with an 8-byte header (type, header size, total size), so fewer
        // remaining bytes cannot hold another chunk.
        while (p + 8 <= end) {
            int chunkType = Bin.u16(arscData, p);
            int chunkHeaderSize = Bin.u16(arscData, p + 2);
            int chunkSize = Bin.i32(arscData, p + 4);
            // A bad size makes the next chunk offset meaningless, so the walk stops instead of
            // skipping; packages already parsed are kept.
            if (chunkSize < 8 || chunkHeaderSize < 8 || chunkHeaderSize > chunkSize || p + chunkSize > end) {
                rt.warn("arsc chunk 尺寸非法，停止遍历: type=0x" + Bin.hex(chunkType, 4)
                        + ", size=" + chunkSize + ", offset=" + p);
                break;
            }
            try {
                switch (chunkType) {
                    case 0x0001: // RES_STRING_POOL_TYPE（全局字符串池）
                        // Later string-pool chunks at this level are ignored.
                        if (rt.globalPool == null) {
                            rt.globalPool = StringPool.parse(arscData, p);
                        }
                        break;
                    case 0x0200: // RES_TABLE_PACKAGE_TYPE
                        // If this throws, the package is never added to packages and only a
                        // warning remains.
                        rt.parsePackage(arscData, p, chunkSize);
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                // 单个 chunk 失败不连带整表（fail-soft）
                rt.warn("arsc chunk 解析失败(type=0x" + Bin.hex(chunkType, 4) + "): " + e.getMessage());
            }
            // Chunks are advanced on 4-byte boundaries, e.g. a size of 13 moves p by 16 and a size
            // of 16 by 16.
            p += align4(chunkSize);
        }
        // Reached when every package chunk failed or none existed, since a table with no packages
        // cannot answer any lookup.
        if (rt.packages.isEmpty()) {
            throw new IOException("arsc 中未解析到任何 package（文件损坏或非标准 arsc）");
        }
        return rt;
    }

    private static int align4(int v) {
        // Adding 3 then clearing the low two bits rounds up to a multiple of 4: 13 becomes 16, 16
        // stays 16.
        return (v + 3) & ~3;
    }

    private void parsePackage(byte[] a, int p, int pkgSize) throws IOException {
        int headerSize = Bin.u16(a, p + 2);
        // 284 bytes is the header through the key-pool offset fields: 8-byte chunk header, 4-byte
        // id, 256-byte name and four 4-byte fields.
        if (headerSize < PACKAGE_HEADER_MIN) {
            throw new IOException("package headerSize 过小: " + headerSize);
        }
        Package pkg = new Package();
        pkg.id = Bin.u8(a, p + 8);
        // The name occupies 256 bytes at offset 12, read as at most 128 UTF-16 code units.
        pkg.name = Bin.utf16z(a, p + 12, 128);
        // Pool offsets are relative to the start of the package chunk, not of the file.
        int typeStringsOff = Bin.i32(a, p + 12 + 256);
        int keyStringsOff = Bin.i32(a, p + 12 + 256 + 8);
        // typeIdOffset 仅 RES_TABLE_PACKAGE_V2 才有（headerSize >= 288），兼容 284 的老包
        pkg.typeIdOffset = headerSize >= PACKAGE_HEADER_MIN + 4 ? Bin.i32(a, p + 12 + 256 + 16) : 0;
        int pkgEnd = p + pkgSize;
        // Only checks that the pool's 8-byte header fits inside the package; a missing type pool
        // leaves typeName relying on typeNames alone.
        if (typeStringsOff > 0 && p + typeStringsOff + 8 <= pkgEnd) {
            pkg.typePool = StringPool.parse(a, p + typeStringsOff);
        }
        if (keyStringsOff > 0 && p + keyStringsOff + 8 <= pkgEnd) {
            pkg.keyPool = StringPool.parse(a, p + keyStringsOff);
        }
        // Every entry name comes from the key pool, so without it the package cannot be indexed;
        // parse catches this and drops the package with a warning.
        if (pkg.keyPool == null) {
            throw new IOException("package '" + pkg.name + "' 缺少 key 字符串池");
        }
        // 遍历 type / typeSpec chunk（可能有多个）
        int q = p + headerSize;
        while (q + 8 <= pkgEnd) {
            int t = Bin.u16(a, q);
            int hs = Bin.u16(a, q + 2);
            int s = Bin.i32(a, q + 4);
            // Same bounds rule as the top-level walk, applied against the package end.
            if (s < 8 || hs < 8 || hs > s || q + s > pkgEnd) {
                warn("package 内 chunk 尺寸非法，停止: type=0x" + Bin.hex(t, 4) + ", size=" + s);
                break;
            }
            if (t == 0x0202) { // RES_TABLE_TYPE_SPEC_TYPE：声明 typeId，名字从 typePool 推出
                int typeId = Bin.u8(a, q + 8);
                // Only the first spec chunk for a type id records its name; spec chunks contribute
                // nothing else.
                if (!pkg.typeNames.containsKey(typeId)) {
                    pkg.typeNames.put(typeId, pkg.typeName(typeId));
                }
            } else if (t == 0x0201) { // RES_TABLE_TYPE_TYPE
                // A type chunk holds one configuration of one type; several may share a type id.
                parseType(a, q, s, pkg);
            }
            q += align4(s);
        }
        packages.add(pkg);
    }

    /**
     * Records an entry name for every present entry in one type chunk, and the single string value
     * of entries in the default configuration of the string type.
     */
    private void parseType(byte[] a, int p, int chunkSize, Package pkg) {
        int headerSize = Bin.u16(a, p + 2);
        int typeId = Bin.u8(a, p + 8);
        int flags = Bin.u8(a, p + 8 + 1);
        // u8 res0 / u16 res1 之后
        int entryCount = Bin.i32(a, p + 12);
        // Offset of the entry data, relative to the start of this type chunk.
        int entriesStart = Bin.i32(a, p + 16);
        // config 在 20 偏移；首 4 字节是 size
        int configSize = Bin.i32(a, p + 20);
        // The million cap bounds the loop on corrupt counts; an entry-data offset past the chunk
        // end drops the whole chunk with a warning.
        if (entryCount < 0 || entryCount > 1_000_000 || entriesStart < 0 || p + entriesStart > p + chunkSize) {
            warn("Type chunk 非法: typeId=" + typeId + ", entryCount=" + entryCount + ", entriesStart=" + entriesStart);
            return;
        }
        // The config scan is clamped to the smaller of header end and chunk end so it never reads
        // into entry data.
        boolean defaultConfig = isDefaultConfig(a, p + 20, configSize, p + headerSize <= p + chunkSize ? p + headerSize : p + chunkSize);
        String typeName = pkg.typeName(typeId);
        boolean isString = "string".equals(typeName);
        // One key map is shared by all configurations of a type, so the same entry id seen in
        // several configs is simply overwritten.
        Map<Integer, String> keys = pkg.entryKeys.get(typeId);
        if (keys == null) {
            keys = new LinkedHashMap<>();
            pkg.entryKeys.put(typeId, keys);
        }
        // The offset array directly follows the chunk header.
        int offBase = p + headerSize;
        boolean sparse = (flags & 0x01) != 0;
        boolean offset16 = (flags & 0x02) != 0;
        for (int i = 0; i < entryCount; i++) {
            int entryId;
            int entryOffset;
            if (sparse) {
                // Sparse layout: 4 bytes per element, a u16 entry id then a u16 offset in 4-byte
                // units, e.g. raw 5 means 20 bytes past entriesStart.
                int at = offBase + i * 4;
                if (at + 4 > p + chunkSize) {
                    return;
                }
                entryId = Bin.u16(a, at);
                int raw = Bin.u16(a, at + 2);
                // 0xFFFF marks an absent entry, mapped to -1 so the check below skips it.
                entryOffset = raw == 0xFFFF ? -1 : raw * 4;
            } else if (offset16) {
                // 16-bit layout: 2 bytes per slot, the slot index is the entry id and the value is
                // again in 4-byte units.
                int at = offBase + i * 2;
                if (at + 2 > p + chunkSize) {
                    return;
                }
                entryId = i;
                int raw = Bin.u16(a, at);
                entryOffset = raw == 0xFFFF ? -1 : raw * 4;
            } else {
                // Dense layout: a 32-bit byte offset per slot; an all-ones value reads as -1 and
                // means no entry.
                int at = offBase + i * 4;
                if (at + 4 > p + chunkSize) {
                    return;
                }
                entryId = i;
                entryOffset = Bin.i32(a, at);
            }
            if (entryOffset < 0 || entryOffset == -1) {
                continue;
            }
            // Entry offsets are measured from entriesStart, not from the offset array.
            int entryPos = p + entriesStart + entryOffset;
            // Eight bytes are needed for the entry's size, flags and key index.
            if (entryPos + 8 > p + chunkSize) {
                continue;
            }
            int entrySize = Bin.u16(a, entryPos);
            int entryFlags = Bin.u16(a, entryPos + 2);
            // Entries flagged 0x0008 are skipped entirely, so their names never reach entryKeys or
            // the reverse index.
            if ((entryFlags & 0x0008) != 0) {
                warn("跳过 compact entry: type=" + typeName + ", entryId=" + entryId); // 紧凑表项
                continue;
            }
            int keyIndex = Bin.i32(a, entryPos + 4);
            // When the key pool yields null for this index, no name is recorded for the entry.
            String key = pkg.keyPool.get(keyIndex);
            if (key != null) {
                keys.put(entryId, key);
            }
            // 只采集非 FLAG_COMPLEX(0x0001) 表项后的那一个 Res_value
            if ((entryFlags & 0x0001) == 0 && entrySize >= 8) {
                // The Res_value sits immediately after the entry header, whose length is
                // entrySize.
                int valuePos = entryPos + entrySize;
                if (valuePos + 8 > p + chunkSize) {
                    continue;
                }
                // Res_value layout: u16 size, u8 reserved, u8 data type at +3, 32-bit data at +4.
                int valType = Bin.u8(a, valuePos + 3);
                int valData = Bin.i32(a, valuePos + 4);
                // Type 0x03 marks a string whose data is an index into the global pool; with no
                // global pool parsed yet, no string values are kept.
                if (isString && defaultConfig && valType == 0x03 && globalPool != null) {
                    String s = globalPool.get(valData);
                    if (s != null) {
                        Map<Integer, String> sv = pkg.stringValues.get(typeId);
                        if (sv == null) {
                            sv = new LinkedHashMap<>();
                            pkg.stringValues.put(typeId, sv);
                        }
                        // Another default-config chunk of the same type would overwrite this value
                        // for the same entry id.
                        sv.put(entryId, s);
                    }
                }
            }
        }
    }

    /**
     * A configuration counts as default when every byte after its 4-byte size field is zero.
     */
    private static boolean isDefaultConfig(byte[] a, int cfgPos, int cfgSize, int limit) {
        // A config holding only its size field, or one that runs past the array, is treated as
        // default.
        if (cfgSize <= 4 || cfgPos + cfgSize > a.length) {
            return true;
        }
        // Bytes beyond limit are not checked, so a config larger than the header is judged on its
        // visible part only.
        int end = Math.min(cfgPos + cfgSize, limit);
        for (int i = cfgPos + 4; i < end; i++) {
            if (a[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private void warn(String msg) {
        warnings.add(msg);
    }

    /**
     * 解析过程中累积的非致命异常（fail-soft 产物）。
     *
     * @return 告警清单（顺序即发现顺序）
     */
    public List<String> getWarnings() {
        return warnings;
    }

    // ------------------------------------------------------------------------------
    // 基础
    // ------------------------------------------------------------------------------

    /**
     * 全部 package。
     *
     * @return 不可变 package 列表
     */
    public List<Package> getPackages() {
        // The list cannot be changed through this view, but the Package objects and their public
        // fields can.
        return Collections.unmodifiableList(packages);
    }

    /**
     * 全局字符串池（文件级唯一，常用于解 string 类取值）。
     *
     * @return 池；无则 null
     */
    public StringPool getGlobalPool() {
        return globalPool;
    }

    /**
     * 按 package id 取包，无则 null。
     *
     * @param id 0x7f 等包 id
     * @return 包或 null
     */
    public Package packageById(int id) {
        // Linear scan; the first package with a matching id wins.
        for (Package p : packages) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------
    // 正向解析
    // ------------------------------------------------------------------------------

    /**
     * resId 转可读 {@code @type/key}；失败回退 {@code @0x7f0300a1}（兜底，不中断）。
     *
     * @param resId 32 位资源 id
     * @return 如 {@code @layout/activity_main} 等文本
     */
    public String resolveResourceId(int resId) {
        // Id 0 is the empty reference, so it never goes through the lookup.
        if (resId == 0) {
            return "@null";
        }
        String ck = resolveResourceIdOrNull(resId);
        // Unknown ids keep their number, e.g. 0x7f0300a1 becomes "@0x7f0300a1".
        return ck != null ? ck : "@0x" + Integer.toHexString(resId);
    }

    /**
     * 同上，找不到时返回 null 而不编造字符串。
     *
     * @param resId 32 位资源 id
     * @return 形如 {@code @drawable/x} 的引用；找不到返回 null
     */
    public String resolveResourceIdOrNull(int resId) {
        if (resId == 0) {
            return null;
        }
        // 缓存已解析的结果
        java.util.Map<Integer, String> c = resNameCache;
        // Created on first use, and again after deserialization because the field is transient.
        if (c == null) {
            c = resNameCache = new java.util.HashMap<>();
        }
        String ck = c.get(resId);
        // Only successful lookups are cached; misses are recomputed on every call.
        if (ck != null) {
            return ck;
        }
        // The id splits into package, type and entry: 0x7f0300a1 gives pid 0x7f, tid 0x03, eid
        // 0x00a1.
        int pid = (resId >>> 24) & 0xFF;
        int tid = (resId >>> 16) & 0xFF;
        int eid = resId & 0xFFFF;
        Package pkg = packageById(pid);
        if (pkg == null) {
            return null;
        }
        String typeName = pkg.typeName(tid);
        // keysOf returns an empty map for an unknown type, so this yields null rather than
        // throwing.
        String keyName = pkg.keysOf(tid).get(eid);
        if (typeName == null || keyName == null) {
            return null;
        }
        // 系统资源（0x01）输出为 @android:type/key
        String s = (pid == 0x01 ? "@android:" : "@") + typeName + "/" + keyName;
        c.put(resId, s);
        return s;
    }

    // ------------------------------------------------------------------------------
    // 反向解析（R.drawable.x -> resId）
    // ------------------------------------------------------------------------------

    /**
     * 在所有 package 里找 ({@code type}, {@code name}) 对应 resId。
     *
     * @param type type 名（如 layout/string/drawable/id）
     * @param name 资源 key 名
     * @return resId；找不到返回 0
     */
    public int resolveNameToId(String type, String name) {
        if (type == null || name == null) {
            return 0;
        }
        // Packages are searched in file order and the first match wins.
        for (Package pkg : packages) {
            // The reverse index is built on the first call for each package.
            Map<String, Integer> m = pkg.reverseIndex().get(type);
            if (m == null) {
                continue;
            }
            Integer id = m.get(name);
            if (id != null) {
                return id;
            }
        }
        return 0;
    }

    /**
     * 便捷重载。"@string/app_name"、"@android:layout/x"、"android:string/foo" 都支持。
     *
     * @param qualified 资源限定串
     * @return resId；解析或查不到返回 0
     */
    public int resolveNameToId(String qualified) {
        if (qualified == null) {
            return 0;
        }
        String s = qualified.trim();
        // Any run of leading '@', '?' or '+' is removed, so "@+id/x" becomes "id/x".
        while (s.startsWith("@") || s.startsWith("?") || s.startsWith("+")) {
            s = s.substring(1);
        }
        int pkgId = -1;
        int colon = s.indexOf(':');
        // A prefix before ':' must exactly equal some package's name; an unknown name ends the
        // lookup with 0.
        if (colon >= 0) {
            String pkgName = s.substring(0, colon);
            s = s.substring(colon + 1);
            for (Package p : packages) {
                if (p.name.equals(pkgName)) {
                    pkgId = p.id;
                    break;
                }
            }
            if (pkgId < 0) {
                return 0;
            }
        }
        int slash = s.indexOf('/');
        // Covers both a missing slash and an empty type such as "/x".
        if (slash <= 0) {
            // 缺少 type/name 分隔
            return 0;
        }
        String type = s.substring(0, slash);
        // Everything after the first slash is the name, including any further slashes.
        String name = s.substring(slash + 1);
        // A named package confines the search to that package instead of scanning all of them.
        if (pkgId >= 0) {
            Package pkg = packageById(pkgId);
            if (pkg == null) {
                return 0;
            }
            Map<String, Integer> m = pkg.reverseIndex().get(type);
            Integer id = m == null ? null : m.get(name);
            return id == null ? 0 : id;
        }
        int id = resolveNameToId(type, name);
        return id;
    }

    // ------------------------------------------------------------------------------
    // permission 相关
    // ------------------------------------------------------------------------------

    /**
     * 找出所有 string 类型里"像权限字符串"的资源值（含 app 自定义权限 =
     * drop_net 之类自命名）。
     *
     * <p>{@code <permission android:name="@string/foo">} 这类资源引用的真实字符串只在 arsc 里，
     * 此方法可在 AXML 里看到 {@code @string/xxx} 时展开到实际值做后续判断。
     *
     * @return 所有 string 资源里看起来像权限的字符串值（保留 key 名作为候选）
     */
    public Set<String> getAllPermissionNames() {
        // Only stringValues is read, so only default-config string values are considered.
        Set<String> out = new HashSet<>();
        for (Package pkg : packages) {
            for (Map.Entry<Integer, Map<Integer, String>> e : pkg.stringValues.entrySet()) {
                int typeId = e.getKey();
                // 只取 type=string 的项
                if (!"string".equals(pkg.typeName(typeId))) {
                    continue;
                }
                for (Map.Entry<Integer, String> v : e.getValue().entrySet()) {
                    String keyName = pkg.keysOf(typeId).get(v.getKey());
                    // 关键词判断（宽松：含 permission 的 key 都算）
                    if (keyName == null) continue;
                    String lk = keyName.toLowerCase();
                    // The key, not the value, decides whether an entry is a candidate; matching
                    // ignores case.
                    if (!lk.contains("permission")) continue;
                    // value 直接是真实权限字符串
                    String val = v.getValue();
                    // A value containing a dot is taken as the permission string, e.g.
                    // "com.example.READ"; otherwise the key name is added instead.
                    if (val != null && val.contains(".")) {
                        out.add(val);
                    } else {
                        // value 不含 '.'（如自命名 "drop_net"）时收 key 名
                        out.add(keyName);
                    }
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------------
    // 内部类型
    // ------------------------------------------------------------------------------

    /** 已解析的 resource table package；提供正/反向索引与 string 值缓存。 */
    public static final class Package implements Serializable {

        private static final long serialVersionUID = 1L;

        /** package id，0x7f 为普通包、0x01 为系统包（resId 高位字节）。 */
        public int id;
        /** package 名（UTF-16，package chunk 中占 256 字节）。 */
        public String name;
        /** type 名字池。 */
        public StringPool typePool;
        /** key 名字池。 */
        public StringPool keyPool;
        /** 自定义 typeIdOffset（v2 头才有）。 */
        public int typeIdOffset;
        /** typeId -> typeName 表（同 typePool 推出来的快查）。 */
        public final Map<Integer, String> typeNames = new LinkedHashMap<>();
        /** typeId -> (entryId -> entryName)（key 来自 keyPool）。 */
        public final Map<Integer, Map<Integer, String>> entryKeys = new LinkedHashMap<>();
        /** typeId -> (entryId -> 字符串值)（只记默认 config + TYPE_STRING 的项；用于反查权限串）。 */
        public final Map<Integer, Map<Integer, String>> stringValues = new LinkedHashMap<>();

        /** (type, key) -> resId 反向索引（懒建）。键结构：{@code typeName -> entryName -> resId}。 */
        transient Map<String, Map<String, Integer>> reverse;

        /**
         * 某 type 下的所有 {@code entryId -> key}。
         *
         * @param typeId type id
         * @return 映射；没有则为空的不可变映射
         */
        public Map<Integer, String> keysOf(int typeId) {
            // Returns the live map when present, so changes made through it alter the index.
            Map<Integer, String> m = entryKeys.get(typeId);
            return m == null ? Collections.<Integer, String>emptyMap() : m;
        }

        /**
         * typeId -> typeName（先查 typeNames 缓存；缺了用 typePool 推算）。
         *
         * @param typeId type id
         * @return type 名；缺失返回 null
         */
        public String typeName(int typeId) {
            // Names recorded from spec chunks take priority over the pool.
            String n = typeNames.get(typeId);
            if (n == null && typePool != null) {
                // Type ids start at 1 while pool indexes start at 0, so typeId 3 reads pool entry
                // 2.
                n = typePool.get(typeId - 1);
            }
            return n;
        }

        /** 懒建反向索引：type -> (key -> resId)，首次命中 entry 胜出。 */
        Map<String, Map<String, Integer>> reverseIndex() {
            // Built once; entries added to entryKeys afterwards are not reflected until the field
            // is cleared.
            if (reverse == null) {
                reverse = new HashMap<>();
                for (Map.Entry<Integer, Map<Integer, String>> e : entryKeys.entrySet()) {
                    int typeId = e.getKey();
                    String type = typeName(typeId);
                    // Types without a resolvable name cannot be looked up by name and are left
                    // out.
                    if (type == null) continue;
                    Map<String, Integer> m = reverse.get(type);
                    if (m == null) {
                        m = new HashMap<>();
                        reverse.put(type, m);
                    }
                    for (Map.Entry<Integer, String> en : e.getValue().entrySet()) {
                        // 同名 key 只记首个
                        if (!m.containsKey(en.getValue())) {
                            // Rebuilds the id from its parts, e.g. id 0x7f, type 3, entry 0xa1
                            // gives 0x7f0300a1.
                            int resId = (id << 24) | (typeId << 16) | en.getKey();
                            m.put(en.getValue(), resId);
                        }
                    }
                }
            }
            return reverse;
        }
    }

    /**
     * 便于调试。
     *
     * @return 逐 package 的摘要
     */
    public String describe() {
        // Intended for diagnostics only.
        StringBuilder sb = new StringBuilder();
        sb.append("packages=").append(packages.size()).append('\n');
        for (Package p : packages) {
            sb.append("  package ").append(p.name).append(" id=0x").append(Bin.hex(p.id, 2)).append('\n');
            // Lists only types recorded from spec chunks, with the number of named entries for
            // each.
            for (Map.Entry<Integer, String> t : p.typeNames.entrySet()) {
                sb.append("    type 0x").append(Bin.hex(t.getKey(), 2)).append(' ').append(t.getValue())
                        .append(" entries=").append(p.keysOf(t.getKey()).size()).append('\n');
            }
        }
        return sb.toString();
    }

    /** 全部索引总条目数。 */
    public int size() {
        // Counts entry names across every type of every package, so one id is counted once per
        // name recorded for it.
        int n = 0;
        for (Package p : packages) for (Map<Integer, String> m : p.entryKeys.values()) n += m.size();
        return n;
    }
}
