/*
 * Holds one element attribute: namespace, local name, serialization prefix and text value, plus
 * the type code, data word and resource ids kept from the binary form. XmlDocument creates these
 * through addAttribute, fills in the prefix, and writes qualifiedName and the escaped value when
 * rendering. isReference combines the stored id, the type code and the value text to classify the
 * attribute.
 */
package com.rendatix.model;

import java.io.Serializable;

/**
 * A single attribute of an {@link XmlDocument} element.
 *
 * Supports both resource-id-backed attributes and literal-value attributes
 * whose value is a string.
 */
public class XmlAttribute implements Serializable {

    /**
     * A fixed serialization version keeps serialized attributes readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** Namespace URI (e.g. {@code http://schemas.android.com/apk/res/android}). */
    public String namespace;

    /** Local attribute name (e.g. {@code label}). */
    public String name;

    /** Prefix to use when serializing (e.g. {@code android}). May be null for no prefix. */
    public String prefix;

    /** String value, as written out when serializing. */
    public String value;

    /** Resource ID (0 = none). */
    public int resourceId;

    /** Type code from the Res_value struct (TYPE_STRING=0x03, TYPE_REFERENCE=0x01,
        TYPE_INT_*=0x10/0x11, TYPE_FLOAT=0x04, TYPE_BOOLEAN=0x12, TYPE_NULL=0x00). */
    public int valueType;

    /** Raw Res_value.data (int32) — useful for INT_*, FLOAT, DIMENSION, FRACTION. */
    public int valueData;

    /** Original resource id as found in the manifest/table (0 if used literal string). */
    public int originalResId;

    /** Raw string value before decoding. */
    public String rawValue;

    /** Decoded value for INT_* / FLOAT / BOOLEAN etc. (string representation). */
    public String decodedValue;

    public XmlAttribute() {}

    /**
     * Sets originalResId, not resourceId; the prefix stays null until the caller or
     * XmlDocument.addAttribute assigns it.
     */
    public XmlAttribute(String namespace, String name, String value, int originalResId) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
        this.originalResId = originalResId;
    }

    /** Returns true if the attribute value is a reference (resource id) form. */
    public boolean isReference() {
        // Any one sign is enough: a nonzero originalResId, type code 0x01 or 0x07, or value text
        // starting with "@". E.g. value "@string/app" with valueType 0x03 and no id still counts.
        // resourceId is not consulted.
        return originalResId != 0 || valueType == 0x01 /* TYPE_REFERENCE */
                || valueType == 0x07 /* TYPE_DYNAMIC_REFERENCE */
                || (value != null && value.startsWith("@"));
    }

    /** Returns the qualified name (prefix:name) or just name if no prefix. */
    public String qualifiedName() {
        // A null or empty prefix gives the bare name; prefix "android" with name "label" gives
        // "android:label".
        return (prefix != null && !prefix.isEmpty()) ? (prefix + ":" + name) : name;
    }

    @Override
    public String toString() {
        // The value is not escaped here; XmlDocument.write escapes it when producing real XML.
        return qualifiedName() + "=\"" + value + "\"";
    }
}
