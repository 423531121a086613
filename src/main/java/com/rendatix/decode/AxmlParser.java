/*
 * Walks the chunk sequence of an AXML file in one forward pass, building an XmlDocument tree with
 * a stack of open elements. Elements and attributes read names, namespaces and values through
 * whichever string pool and resource-ID map were seen last, so those chunks must come before the
 * elements that use them. Namespace declarations are gathered into an insertion-ordered map. That
 * map resolves attribute prefixes during parsing and is attached to the root at the end.
 * Recoverable problems go into the caller's error list, while structural failures throw
 * IOException.
 */
package com.rendatix.decode;

import com.rendatix.arsc.ResourceTable;
import com.rendatix.error.DecodeError;
import com.rendatix.error.ErrorLevel;
import com.rendatix.model.XmlAttribute;
import com.rendatix.model.XmlDocument;
import com.rendatix.util.Bin;
import com.rendatix.util.StringPool;
import com.rendatix.util.ValueFormat;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AXML 主解析器：根据 AXML 字节数组构造 {@link XmlDocument} 树。
 *
 * <h2>已知格式差异处理</h2>
 * <ul>
 *   <li>{@code attributeSize} 必须 &gt;= 20，否则报 WARN 后强制按 20 处理</li>
 *   <li>属性区不得越过所在 chunk 的末尾，否则 ERROR 后跳过属性解析</li>
 *   <li>string pool 中 attribute 名为 null（idx 越界）→ WARN 后跳过</li>
 *   <li>元素出现前没有字符串池 → 直接抛 IOException</li>
 *   <li>未知 chunk 类型 → WARN 后跳过</li>
 *   <li>多余根节点 → 挂到第一个根节点下并报 WARN</li>
 *   <li>文件头非法 / 字符串池解析失败 / 没有根元素，直接抛 IOException</li>
 * </ul>
 */
public final class AxmlParser {

    private AxmlParser() {
    }

    /**
     * 解析及重构 XML 文档。
     *
     * @param axml      完整的 AXML 字节数组
     * @param resources 资源表，可为 null
     * @param errors    输出错误列表
     * @return 重构的 XML 树
     * @throws IOException 致命错误（数据格式完全非法）时抛出
     */
    public static XmlDocument parse(byte[] axml, ResourceTable resources, List<DecodeError> errors)
            throws IOException {
        // Eight bytes is the smallest chunk header (type, header size, total size), so anything
        // shorter cannot be read at all.
        if (axml == null || axml.length < 8) {
            throw new IOException("AXML 数据为空或过短");
        }
        int fileType = Bin.u16(axml, 0);
        int fileHeaderSize = Bin.u16(axml, 2);
        int fileSize = Bin.i32(axml, 4);
        // 0x0003: XML 文件 chunk
        if (fileType != 0x0003) {
            throw new IOException("AXML 文件头非法: type=0x" + Bin.hex(fileType, 4)
                    + " (期望 0x0003)");
        }
        if (fileHeaderSize < 8 || fileHeaderSize > axml.length) {
            throw new IOException("AXML headerSize 非法: " + fileHeaderSize);
        }
        // A declared size that is non-positive or larger than the buffer is replaced by the real
        // length, so a truncated file is parsed as far as its bytes go.
        if (fileSize <= 0 || fileSize > axml.length) {
            errors.add(new DecodeError(ErrorLevel.WARN,
                    "AXML 声明长度与文件实际长度不一致，按实际长度解析",
                    "fileSize=" + fileSize + ", actual=" + axml.length));
            fileSize = axml.length;
        }
        // Chunks start right after the file header and are read until fewer than 8 bytes remain
        // before limit.
        int off = fileHeaderSize;
        int limit = fileSize;

        StringPool spool = null;
        // While this array is empty, every attribute gets resource ID 0, until a map chunk
        // replaces it.
        int[] resIds = new int[0];
        // Insertion order decides which prefix wins when two prefixes share a URI. A repeated
        // prefix keeps its first position but takes the later URI.
        Map<String, String> namespaces = new LinkedHashMap<String, String>();
        List<String> namespaceList = new ArrayList<String>();

        XmlDocument root = null;
        Deque<XmlDocument> stack = new ArrayDeque<XmlDocument>();
        while (off + 8 <= limit) {
            int type = Bin.u16(axml, off);
            int headerSize = Bin.u16(axml, off + 2);
            int size = Bin.i32(axml, off + 4);
            // Every chunk is checked before use. A size below 8, a header outside the chunk, or a
            // chunk running past limit stops the loop, because the next offset could not be
            // trusted. Elements already built are kept.
            if (size < 8 || headerSize < 8 || headerSize > size
                    || off + size > limit) {
                errors.add(new DecodeError(ErrorLevel.ERROR,
                        "chunk 尺寸非法，停止解析: type=0x" + Bin.hex(type, 4)
                                + ", size=" + size + ", header=" + headerSize,
                        "offset=0x" + Integer.toHexString(off),
                        null, off));
                break;
            }
            switch (type) {
                case 0x0001: { // 字符串池
                    try {
                        // A later pool chunk replaces the earlier one for all following chunks.
                        spool = StringPool.parse(axml, off);
                    } catch (IOException e) {
                        // 字符串池解析失败 -> 后续无法解析元素，报致命错误
                        throw new IOException("AXML 字符串池解析失败: " + e.getMessage(), e);
                    }
                    break;
                }
                case 0x0180: { // 资源 ID 映射
                    // Entries are read as 4-byte IDs right after an 8-byte header. For example,
                    // size 24 gives (24-8)/4 = 4 IDs, and any remainder under 4 bytes is dropped.
                    // Index i holds the ID for string-pool index i, as parseAttribute looks it up.
                    int n = (size - 8) / 4;
                    if (n > 0) {
                        resIds = new int[n];
                        for (int i = 0; i < n; i++) {
                            resIds[i] = Bin.i32(axml, off + 8 + i * 4);
                        }
                    }
                    break;
                }
                case 0x0100: { // 命名空间开始
                    // The prefix and URI string indices sit at offsets 16 and 20. With no pool
                    // yet, or if either string comes back null, the declaration is dropped.
                    String prefix = spool == null ? null : spool.get(Bin.i32(axml, off + 16));
                    String uri = spool == null ? null : spool.get(Bin.i32(axml, off + 20));
                    if (prefix != null && uri != null) {
                        namespaces.put(prefix, uri);
                        namespaceList.add(prefix);
                    }
                    break;
                }
                // Scopes are never closed, so a declaration stays in effect for the rest of the
                // file.
                case 0x0101: { // 命名空间结束
                    // ignore
                    break;
                }
                case 0x0102: { // 元素开始
                    if (spool == null) {
                        throw new IOException("AXML 缺少字符串池，无法解析元素");
                    }
                    XmlDocument elem = parseElement(axml, off, headerSize, size,
                            spool, resIds, namespaces, resources, errors);
                    if (elem != null) {
                        // An element with no open parent becomes the root, or a child of the
                        // existing root with a WARN. Either way it is pushed, so its own children
                        // nest under it.
                        if (stack.isEmpty()) {
                            if (root == null) {
                                root = elem;
                            } else {
                                errors.add(new DecodeError(ErrorLevel.WARN,
                                        "出现多个根元素，忽略后续根节点",
                                        "tag=<" + elem.name + ">", null, off));
                                root.addChild(elem);
                            }
                        } else {
                            stack.peek().addChild(elem);
                        }
                        stack.push(elem);
                    }
                    break;
                }
                case 0x0103: { // 元素结束
                    // Unmatched end chunks are ignored, so extra ends cannot fail on an empty
                    // stack.
                    if (!stack.isEmpty()) stack.pop();
                    break;
                }
                case 0x0104: { // 文本
                    // The text index is at offset 16, and consecutive text chunks for the same
                    // open element are concatenated. Text outside any element is dropped.
                    String data = spool == null ? null : spool.get(Bin.i32(axml, off + 16));
                    if (data != null && !stack.isEmpty()) {
                        XmlDocument parent = stack.peek();
                        parent.text = parent.text == null ? data : parent.text + data;
                    }
                    break;
                }
                default: {
                    errors.add(new DecodeError(ErrorLevel.WARN,
                            "未知 chunk 类型，已跳过: 0x" + Bin.hex(type, 4),
                            "offset=0x" + Integer.toHexString(off), null, off));
                    break;
                }
            }
            // 4 字节对齐
            off += (size + 3) & ~3;
        }
        // Getting here without a root means no start-element chunk was parsed, and nothing can be
        // returned.
        if (root == null) {
            throw new IOException("AXML 中没有找到根元素");
        }
        // 把命名空间附加到根节点
        root.namespaces.putAll(namespaces);
        // 为缺少前缀的属性通过 namespace uri 反查前缀
        for (Map.Entry<String, String> e : namespaces.entrySet()) {
            for (XmlDocument d : root.walk()) {
                for (XmlAttribute a : d.attributes) {
                    if (a.prefix == null && e.getValue().equals(a.namespace)) {
                        a.prefix = e.getKey();
                    }
                }
            }
        }
        return root;
    }

    /**
     * 解析 <code>START_ELEMENT</code> chunk。
     */
    private static XmlDocument parseElement(byte[] axml, int hdrStart, int headerSize, int chunkSize,
                                            StringPool spool, int[] resIds, Map<String, String> namespaces,
                                            ResourceTable resources, List<DecodeError> errors) {
        // Fixed offsets in the start-element chunk: line at 8, namespace and name indices at 16
        // and 20, then u16 attribute start, size and count at 24, 26 and 28.
        int line = Bin.i32(axml, hdrStart + 8);
        int nsIdx = Bin.i32(axml, hdrStart + 16);
        int nameIdx = Bin.i32(axml, hdrStart + 20);
        int attrStart = Bin.u16(axml, hdrStart + 24);
        int attrSize = Bin.u16(axml, hdrStart + 26);
        int attrCount = Bin.u16(axml, hdrStart + 28);
        String name = spool.get(nameIdx);
        if (name == null) {
            errors.add(new DecodeError(ErrorLevel.ERROR,
                    "元素名为空（字符串索引越界）: idx=" + nameIdx,
                    "line=" + line, null, hdrStart));
            // An unresolved name still yields an element called unknown, so its attributes and
            // children are kept.
            name = "unknown";
        }

        XmlDocument elem = new XmlDocument(name);
        // An index of -1 means the element has no namespace.
        if (nsIdx != -1) {
            elem.namespaceUri = spool.get(nsIdx);
        }

        // attrStart is counted from offset 16 of the chunk, not from its start. For example,
        // hdrStart 100 and attrStart 20 put the first attribute at 136.
        int attrBase = hdrStart + 16 + attrStart;
        // 校验 attributeSize
        if (attrSize < 20) {
            errors.add(new DecodeError(ErrorLevel.WARN,
                    "attributeSize 非法(" + attrSize + ")，按 20 处理",
                    "tag=<" + name + ">", null, hdrStart));
            attrSize = 20;
        }
        // 校验属性区不越过 chunk 末尾
        if (attrCount > 0 && attrCount * attrSize + attrBase > hdrStart + chunkSize) {
            errors.add(new DecodeError(ErrorLevel.ERROR,
                    "属性区越界，跳过属性: count=" + attrCount,
                    "tag=<" + name + ">", null, hdrStart));
            attrCount = 0;
        }
        for (int i = 0; i < attrCount; i++) {
            int aoff = attrBase + i * attrSize;
            // A RuntimeException while reading one attribute becomes a WARN, and the loop moves on
            // to the next attribute.
            try {
                XmlAttribute a = parseAttribute(axml, aoff, spool, resIds, namespaces,
                        resources, errors, name, line);
                if (a != null) {
                    elem.attributes.add(a);
                }
            } catch (RuntimeException e) {
                errors.add(new DecodeError(ErrorLevel.WARN,
                        "属性解析异常: " + e, "tag=<" + name + ">, index=" + i, null, aoff));
            }
        }
        return elem;
    }

    /**
     * 解析单个属性。
     */
    private static XmlAttribute parseAttribute(byte[] axml, int aoff, StringPool spool,
                                               int[] resIds, Map<String, String> namespaces,
                                               ResourceTable resources, List<DecodeError> errors,
                                               String tag, int line) {
        // Record layout: namespace index at 0, name index at 4, raw string index at 8, value type
        // byte at 15, 32-bit data at 16.
        int nsIdx = Bin.i32(axml, aoff);
        int nameIdx = Bin.i32(axml, aoff + 4);
        int rawIdx = Bin.i32(axml, aoff + 8);
        int valueType = Bin.u8(axml, aoff + 15);
        int data = Bin.i32(axml, aoff + 16);

        String attrName = spool.get(nameIdx);
        if (attrName == null) {
            errors.add(new DecodeError(ErrorLevel.WARN,
                    "属性名为空，已跳过",
                    "tag=<" + tag + ">, line=" + line, null, aoff));
            // The caller treats null as skip, so a nameless attribute disappears from the element.
            return null;
        }
        XmlAttribute attr = new XmlAttribute();
        attr.name = attrName;
        attr.namespace = nsIdx == -1 ? null : spool.get(nsIdx);
        attr.valueType = valueType;
        attr.valueData = data;
        attr.rawValue = rawIdx == -1 ? null : spool.get(rawIdx);
        // The resource ID is looked up by the name's string-pool index, and names outside the map
        // get 0. For example, with a 4-entry map, nameIdx 5 yields 0.
        attr.resourceId = (nameIdx >= 0 && nameIdx < resIds.length) ? resIds[nameIdx] : 0;

        // 反查 prefix
        if (attr.namespace != null) {
            // The first prefix in declaration order bound to this URI wins. If none has been
            // declared yet, the prefix stays null until the second pass in parse.
            for (Map.Entry<String, String> e : namespaces.entrySet()) {
                if (attr.namespace.equals(e.getValue())) {
                    attr.prefix = e.getKey();
                    break;
                }
            }
        } else if (((attr.resourceId >>> 24) == 0x01)) {
            attr.prefix = "android";
        }

        // 解析值（类型 3 为字符串）
        String strOfGeneric = valueType == 3
                ? spool.get(data) : null;
        String formatted = ValueFormat.format(valueType, data, strOfGeneric, resources);
        // 类型 1 为资源引用，7 为动态引用
        if (valueType == 1
                || valueType == 7) {
            // The numeric ID is kept whether or not it resolves.
            attr.originalResId = data;
            String resolved = resources == null ? null : resources.resolveResourceIdOrNull(data);
            if (resolved == null) {
                // arsc 缺失或反查失败，保留 rawValue 兜底
                if (attr.rawValue != null && attr.rawValue.startsWith("@")) {
                    formatted = attr.rawValue;
                }
                errors.add(new DecodeError(ErrorLevel.WARN,
                        "资源 ID 在 arsc 中查不到，降级为十六进制",
                        "tag=<" + tag + ">, attr=" + attr.qualifiedName()
                                + ", value=0x" + Integer.toHexString(data),
                        null, aoff));
            } else {
                formatted = resolved;
            }
        }
        // value and decodedValue receive the same string.
        attr.value = formatted;
        attr.decodedValue = formatted;
        return attr;
    }
}
