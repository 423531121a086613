/*
 * Builds an XmlDocument tree from text XML with a namespace-aware SAX parser, producing the same
 * tree shape as the binary AXML path. parse configures the factory and runs the private Handler,
 * which keeps a stack of open nodes and a map of prefix mappings. Once SAX finishes, parse
 * rebuilds parent links and strips whitespace-only text from nodes that have children. parseSafe
 * wraps parse and reports any exception as a single FATAL DecodeError.
 */
package com.rendatix.decode;

import com.rendatix.error.AxmlDecodeResult;
import com.rendatix.error.DecodeError;
import com.rendatix.error.ErrorLevel;
import com.rendatix.model.XmlAttribute;
import com.rendatix.model.XmlDocument;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 普通文本 XML 文档解析器（基于 SAX）。
 *
 * <p>本类与 {@link AxmlParser} 互为对称：
 * <ul>
 *   <li>{@link AxmlParser}：二进制 AXML -> {@link XmlDocument}</li>
 *   <li>{@link XmlTextParser}：文本 XML -> {@link XmlDocument}</li>
 * </ul></p>
 *
 * <p>该类依赖标准库 SAX，运行时环境必须提供 javax.xml.parsers 以及 org.xml.sax 包。</p>
 */
public final class XmlTextParser {

    private XmlTextParser() {
    }

    /**
     * 解析 XML 文本。
     */
    public static XmlDocument parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        // 禁止加载外部实体与外部 DTD
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser parser = factory.newSAXParser();
        Handler handler = new Handler();
        // Reading from a StringReader means the input is already characters, so an encoding named
        // in the XML declaration does not change how they are read.
        parser.parse(new InputSource(new StringReader(xml)), handler);
        if (handler.root == null) {
            throw new IllegalStateException("XML 中没有根元素");
        }
        // Runs only after SAX completes, so every node exists before parent links and text are
        // adjusted.
        handler.root.rebuildParents();
        normalizeText(handler.root);
        return handler.root;
    }

    /**
     * If the parser does not support a feature, its default stays in force and parsing still
     * proceeds.
     */
    private static void trySetFeature(SAXParserFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (Exception e) {
            // 解析器不支持该特性时保持默认配置
        }
    }

    /**
     * 清除含有子元素的节点上仅含空白的文本。
     */
    public static void normalizeText(XmlDocument doc) {
        // Children are normalized first, bottom-up. Whitespace-only text is cleared only on nodes
        // with children: a parent holding just newlines and indentation loses it, while a leaf
        // holding a single space keeps it.
        for (XmlDocument c : doc.children) {
            normalizeText(c);
        }
        if (doc.text != null && !doc.children.isEmpty()
                && doc.text.trim().isEmpty()) {
            doc.text = null;
        }
    }

    /**
     * 不抛异常的入口：错误通过返回结果中的 DecodeError 给出。
     */
    public static AxmlDecodeResult<XmlDocument> parseSafe(String xml) {
        // The list stays empty on success. On failure it holds one FATAL entry built from the
        // exception message, which may be null.
        List<DecodeError> errors = new java.util.ArrayList<DecodeError>();
        try {
            XmlDocument doc = parse(xml);
            return new AxmlDecodeResult<XmlDocument>(doc, errors, false);
        } catch (Exception e) {
            errors.add(new DecodeError(ErrorLevel.FATAL, "XML 文本解析失败: " + e.getMessage()));
            return new AxmlDecodeResult<XmlDocument>(null, errors, true);
        }
    }

    /** SAX Handler。 */
    private static final class Handler extends DefaultHandler {

        XmlDocument root;
        final Deque<XmlDocument> stack = new ArrayDeque<XmlDocument>();
        /**
         * Prefix mappings seen so far, with the default namespace stored under the empty string.
         */
        final java.util.Map<String, String> namespaces = new LinkedHashMap<String, String>();

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            namespaces.put(prefix == null ? "" : prefix, uri);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            // With namespace processing on, localName is normally set. The fallback drops
            // everything up to the first colon of the qName.
            String name = localName == null || localName.isEmpty() ? stripPrefix(qName) : localName;
            XmlDocument node = new XmlDocument(name);
            node.namespaceUri = uri == null || uri.isEmpty() ? null : uri;
            node.prefix = prefixOf(qName);
            for (int i = 0; i < atts.getLength(); i++) {
                String aUri = atts.getURI(i);
                // Attributes in the xmlns namespace are skipped, so declarations appear only in
                // the namespaces map and not as attributes.
                if (XMLNS_URI.equals(aUri)) continue;
                String aQName = atts.getQName(i);
                String aLocal = atts.getLocalName(i);
                XmlAttribute a = new XmlAttribute();
                a.namespace = aUri == null || aUri.isEmpty() ? null : aUri;
                a.prefix = prefixOf(aQName);
                a.name = (aLocal == null || aLocal.isEmpty()) ? stripPrefix(aQName) : aLocal;
                a.value = atts.getValue(i);
                node.attributes.add(a);
            }
            // Only the root receives the namespace map, copied when the root starts. Mappings
            // reported later are not copied to it, and any later top-level node is attached under
            // the root.
            if (stack.isEmpty()) {
                if (root == null) {
                    root = node;
                    root.namespaces.putAll(namespaces);
                } else {
                    root.addChild(node);
                }
            } else {
                stack.peek().addChild(node);
            }
            stack.push(node);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Characters outside any element are ignored. SAX may split one run of text across
            // several calls, so the pieces are appended.
            if (stack.isEmpty()) return;
            XmlDocument peek = stack.peek();
            String s = new String(ch, start, length);
            peek.text = peek.text == null ? s : peek.text + s;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (!stack.isEmpty()) {
                stack.pop();
            }
        }

        /**
         * Returns the text before the first colon, or null when there is no colon or it comes
         * first. For example, android:name gives android and :x gives null.
         */
        private static String prefixOf(String qName) {
            if (qName == null) return null;
            int i = qName.indexOf(':');
            return i > 0 ? qName.substring(0, i) : null;
        }

        /**
         * Counterpart of prefixOf: android:name gives name, :x stays :x, and null gives the empty
         * string.
         */
        private static String stripPrefix(String qName) {
            if (qName == null) return "";
            int i = qName.indexOf(':');
            return i > 0 ? qName.substring(i + 1) : qName;
        }
    }

    /** xmlns 的命名空间 URI。 */
    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
}
