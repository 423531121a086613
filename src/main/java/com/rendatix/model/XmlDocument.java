/*
 * Represents one element of a mutable XML tree, and each node owns its attribute and child lists;
 * the root also holds the namespace declarations. Lookup helpers scan only direct children or
 * attributes and return the first exact match, while walk and countNodes recurse over every
 * descendant. Parent links set by addChild and rebuildParents let addAttribute and ensureNamespace
 * reach the root's namespace map, so a node should be attached before those calls. toXmlString
 * renders the subtree recursively, with four-space indentation and escaped values.
 */
package com.rendatix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree model for an Android XML document (compiled binary resource XML /
 * decoded AndroidManifest.xml).
 *
 * Mutable and easy to walk from tools:
 * <ul>
 *   <li>{@link #findChild(String)} / {@link #findChildren(String)} —
 *       name-based tree navigation.</li>
 *   <li>{@link #findAttribute(String)} / {@link #findAttribute(String, String)} —
 *       attribute lookup, e.g.
 *       {@code node.findAttribute("http://schemas.android.com/apk/res/android", "name")}.</li>
 *   <li>{@link #walk()} — pre-order flat traversal.</li>
 *   <li>{@link #addChild(String)}, {@link #addAttribute(String,String,String)},
 *       {@link #setAttribute(String,String,String)} — mutate the tree.</li>
 *   <li>{@link #toXmlString()} — render to textual XML (safely escaped).</li>
 * </ul>
 *
 * <p>Each {@link XmlDocument} carries an optional transient {@link #parent}
 * reference (not serialized) so {@link #getRoot()} can climb back up. After
 * a deserialization call {@link #rebuildParents()} to restore back-pointers.
 */
public class XmlDocument implements Serializable {

    /**
     * A fixed serialization version keeps serialized trees readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** Tag name. */
    public String name;

    /** Namespace prefix that was used to reference this element (e.g. {@code android}). */
    public String prefix;

    /** Namespace URI this element belongs to. */
    public String namespaceUri;

    /** Attributes in document order. */
    public List<XmlAttribute> attributes = new ArrayList<XmlAttribute>();

    /** Child elements. */
    public List<XmlDocument> children = new ArrayList<XmlDocument>();

    /** Text content for leaf nodes (may be null). */
    public String text;

    /** String namespace declarations gathered at document root (prefix -> uri). */
    public Map<String, String> namespaces = new LinkedHashMap<String, String>();

    /**
     * Uplink to the parent element. Transient — excluded from Java
     * serialization to avoid cycles. After deserialization use
     * {@link #rebuildParents()} to re-wire.
     */
    public transient XmlDocument parent;

    public XmlDocument() {}

    public XmlDocument(String name) {
        this.name = name;
    }

    /** Find all direct children with the given tag name. */
    public List<XmlDocument> findChildren(String name) {
        // Matching is exact and case-sensitive, and a null name matches children whose name is
        // null. Only direct children are searched. The list is new on each call and empty when
        // nothing matches.
        List<XmlDocument> out = new ArrayList<XmlDocument>();
        for (XmlDocument c : children) {
            String n = c.name;
            if (name == null ? n == null : name.equals(n)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Find the first direct child with the given tag name (null if none). */
    public XmlDocument findChild(String name) {
        // Uses the same matching rule as findChildren; the first match in list order wins.
        for (XmlDocument c : children) {
            String n = c.name;
            if (name == null ? n == null : name.equals(n)) {
                return c;
            }
        }
        return null;
    }

    /** Find an attribute by local name (ignores namespace). */
    public XmlAttribute findAttribute(String name) {
        // Because the namespace is ignored, when both android:name and a plain name exist,
        // whichever was added first is returned.
        for (XmlAttribute a : attributes) {
            String n = a.name;
            if (name == null ? n == null : name.equals(n)) {
                return a;
            }
        }
        return null;
    }

    /** Find an attribute with explicit namespace + local name. */
    public XmlAttribute findAttribute(String namespace, String name) {
        for (XmlAttribute a : attributes) {
            String ns = a.namespace;
            // A null namespace matches only attributes whose namespace is also null; it is not a
            // wildcard.
            boolean nsOk = (namespace == null) ? (ns == null) : namespace.equals(ns);
            if (nsOk) {
                String n = a.name;
                if (name == null ? n == null : name.equals(n)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Recurse depth-first returning all descendants (including itself). */
    public List<XmlDocument> walk() {
        List<XmlDocument> out = new ArrayList<XmlDocument>();
        // The order is pre-order: each node comes before its children, and children keep list
        // order. A root with children A (holding B) and C gives [root, A, B, C].
        collect(this, out);
        return out;
    }

    private static void collect(XmlDocument node, List<XmlDocument> out) {
        out.add(node);
        for (XmlDocument c : node.children) {
            collect(c, out);
        }
    }

    /** Total number of nodes in the tree (including this). */
    public int countNodes() {
        // Counts this node as 1, plus each child subtree; the example tree in walk gives 4.
        int n = 1;
        for (XmlDocument c : children) {
            n += c.countNodes();
        }
        return n;
    }

    /** Walk up through {@link #parent} to the tree root. */
    public XmlDocument getRoot() {
        XmlDocument n = this;
        // Stops at the first node with a null parent. A deserialized tree without rebuildParents
        // therefore returns the node itself.
        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    // --- Construction -------------------------------------------------------

    /** Append a child element and return it. */
    public XmlDocument addChild(String name) {
        XmlDocument child = new XmlDocument(name);
        // Delegating to addChild(XmlDocument) sets the new child's parent link.
        addChild(child);
        return child;
    }

    /** Append an existing child element (re-parents it to this node). */
    public void addChild(XmlDocument child) {
        // Only the parent field and this list change; any earlier parent's children list is left
        // as it was.
        child.parent = this;
        children.add(child);
    }

    /** Detach a child. */
    public void removeChild(XmlDocument child) {
        // XmlDocument does not override equals, so this removes the first occurrence of this exact
        // object. The parent is cleared only if it points here, so a child already re-parented
        // elsewhere keeps its link.
        children.remove(child);
        if (child.parent == this) {
            child.parent = null;
        }
    }

    /** Add an attribute with known resource id. */
    public XmlAttribute addAttribute(String ns, String name, String value, int resId) {
        XmlAttribute a = new XmlAttribute(ns, name, value, resId);
        if (ns != null) {
            // The Android namespace URI always gets the "android" prefix, whether or not the root
            // declares it.
            if ("http://schemas.android.com/apk/res/android".equals(ns)) {
                a.prefix = "android";
            } else {
                // Reuse the prefix already declared at the root for this namespace, if any.
                XmlDocument root = getRoot();
                // Searches the root's map in insertion order, and the first prefix whose URI
                // matches wins. If none matches, or ns is null, the prefix stays null and the
                // attribute is written without one. The node must already be attached for the
                // root's declarations to be found.
                for (Map.Entry<String, String> e : root.namespaces.entrySet()) {
                    if (ns.equals(e.getValue())) {
                        a.prefix = e.getKey();
                        break;
                    }
                }
            }
        }
        attributes.add(a);
        return a;
    }

    /** Convenience overload — namespaced attribute without resource id. */
    public XmlAttribute addAttribute(String ns, String name, String value) {
        return addAttribute(ns, name, value, 0);
    }

    /** Convenience overload — plain (no namespace) attribute. */
    public XmlAttribute addAttribute(String name, String value) {
        return addAttribute(null, name, value, 0);
    }

    /* ----------------------- Set / replace ----------------------- */

    /**
     * Set an attribute value: if an attribute with the same (namespace, name)
     * exists, replaces its value and resets its valueType and originalResId
     * to 0; otherwise appends a new one.
     *
     * @param ns   namespace URI (may be null).
     * @param name local name.
     * @param value value string.
     */
    public void setAttribute(String ns, String name, String value) {
        // Both namespace and local name must match exactly, as in findAttribute(String, String).
        XmlAttribute existing = findAttribute(ns, name);
        if (existing == null) {
            // A new attribute gets resource id 0 and a prefix chosen by addAttribute's lookup.
            addAttribute(ns, name, value, 0);
        } else {
            // prefix, resourceId, valueData, rawValue and decodedValue keep their old values.
            existing.value = value;
            existing.valueType = 0;
            existing.originalResId = 0;
        }
    }

    /**
     * Ensure an XML namespace prefix is declared at the document root.
     *
     * @param prefix e.g. {@code android}.
     * @param uri    e.g. {@code http://schemas.android.com/apk/res/android}.
     */
    public void ensureNamespace(String prefix, String uri) {
        XmlDocument root = getRoot();
        // An existing prefix is never rebound: ensureNamespace("a","x") followed by ("a","y")
        // keeps "x". A second prefix for the same URI adds another entry.
        if (!root.namespaces.containsKey(prefix)) {
            root.namespaces.put(prefix, uri);
        }
    }

    // --- Maintenance --------------------------------------------------------

    /** Re-build parent back-links recursively (required after deserialization). */
    public void rebuildParents() {
        // Works downward from this node only, and never sets this node's own parent; call it on
        // the root to restore the whole tree.
        for (XmlDocument c : children) {
            c.parent = this;
            c.rebuildParents();
        }
    }

    // --- Rendering ----------------------------------------------------------

    /** Serialize this node (and its subtree) to textual XML. */
    public String toXmlString() {
        StringBuilder sb = new StringBuilder(1024);
        // The declaration is always emitted, even when called on a non-root node.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        // The node this is called on is treated as the root, so only its own namespaces map is
        // written as xmlns declarations.
        write(sb, 0, true);
        return sb.toString();
    }

    private void write(StringBuilder sb, int depth, boolean isRoot) {
        indent(sb, depth);
        sb.append('<').append(qualifiedName());
        if (isRoot) {
            // Declarations are written in insertion order; a null or empty prefix becomes a
            // default xmlns declaration.
            for (Map.Entry<String, String> e : namespaces.entrySet()) {
                String p = e.getKey();
                sb.append(' ')
                  .append((p == null || p.isEmpty()) ? "xmlns" : "xmlns:" + p)
                  .append("=\"").append(escapeAttr(e.getValue())).append('"');
            }
        }
        for (XmlAttribute a : attributes) {
            sb.append(' ').append(a.qualifiedName())
              .append("=\"").append(escapeAttr(a.value == null ? "" : a.value)).append('"');
        }
        boolean hasText = text != null && !text.isEmpty();
        // With no children and no text the element self-closes, e.g. <uses-permission
        // android:name="x"/>.
        if (children.isEmpty() && !hasText) {
            sb.append("/>\n");
            return;
        }
        sb.append('>');
        if (hasText) {
            // Text follows the start tag directly with no newline, and it comes before any
            // children.
            sb.append(escapeText(text));
        }
        if (!children.isEmpty()) {
            sb.append('\n');
            for (int i = 0; i < children.size(); i++) {
                children.get(i).write(sb, depth + 1, false);
            }
            // The closing tag is indented only when children have put it on its own line; at depth
            // 1 with text only the output is "    <a>hi</a>".
            indent(sb, depth);
        }
        sb.append("</").append(qualifiedName()).append(">\n");
    }

    private String qualifiedName() {
        // Same rule as XmlAttribute.qualifiedName: prefix:name, or the bare name when there is no
        // prefix.
        return (prefix != null && !prefix.isEmpty()) ? (prefix + ":" + name) : name;
    }

    private static void indent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("    ");
        }
    }

    /**
     * Escape text content for inclusion in XML element body.
     * Replaces {@code &}, {@code <}, {@code >} and any C0 control characters
     * (other than {@code TAB}, {@code LF}, {@code CR}) with XML entity forms.
     */
    public static String escapeText(String s) {
        // Null becomes the empty string rather than "null".
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default:
                    // Every other character goes through appendControl. Quotes are left alone
                    // because element bodies do not need them escaped.
                    appendControl(sb, c);
            }
        }
        return sb.toString();
    }

    /**
     * Escape attribute value including the quote characters
     * ({@code "} and {@code '}), tab/line breaks, plus any control characters.
     */
    public static String escapeAttr(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Line breaks and tabs become character references because XML attribute-value
                // normalization would otherwise turn them into spaces when the file is read back.
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default:
                    appendControl(sb, c);
            }
        }
        return sb.toString();
    }

    private static void appendControl(StringBuilder sb, char c) {
        // E.g. character 0x01 becomes "&#1;"; TAB, LF, CR and everything from 0x20 up pass through
        // unchanged.
        if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
            sb.append("&#").append((int) c).append(';');
        } else {
            sb.append(c);
        }
    }

    @Override
    public String toString() {
        // A debugging summary; it counts only this node's own attributes and direct children.
        return "<" + qualifiedName() + " attrs=" + attributes.size()
                + " children=" + children.size() + ">";
    }
}
