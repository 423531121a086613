/*
 * Merges element fragments, given as XML text, into a binary manifest and rewrites the manifest
 * file in place. apply reads the manifest and the resources.arsc beside it, decodes the manifest
 * against that resource table, and turns each fragment into a node through parseNode and
 * normalizeNewNode. Tags in HEAD_TAGS go to the top of the root element, and every other tag is
 * appended under application. The document is then encoded against the same table and written by
 * writeAtomically. Any failure is logged and returns before the file is touched.
 */
package com.android.aluaide.project;

import android.util.Log;

import com.rendatix.arsc.ResourceTable;
import com.rendatix.decode.AxmlDecoder;
import com.rendatix.decode.XmlTextParser;
import com.rendatix.encode.AxmlEncodeResult;
import com.rendatix.encode.AxmlEncoder;
import com.rendatix.encode.FrameworkAttrs;
import com.rendatix.error.AxmlDecodeResult;
import com.rendatix.model.XmlAttribute;
import com.rendatix.model.XmlDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ManifestPatch {
	private static final String TAG = "fa2";
	/**
	 * These tags are inserted as direct children of the root manifest element, and any other tag
	 * goes under application; matching is exact and case-sensitive.
	 */
	private static final Set<String> HEAD_TAGS = new HashSet<String>(Arrays.asList(
		"uses-permission",
		"uses-permission-sdk-23",
		"permission",
		"permission-group",
		"permission-tree",
		"uses-feature",
		"uses-sdk",
		"uses-configuration",
		"supports-screens",
		"compatible-screens",
		"supports-gl-texture",
		"instrumentation",
		"queries",
		"original-package",
		"restrict-update"
	));

	private ManifestPatch() {
	}

	/**
	 * Never throws: every Throwable from reading, decoding, encoding or writing is caught and only
	 * logged, so callers get no signal of failure.
	 */
	public static void apply(File manifestFile, List<String> nodeXmlList) {
		try {
			Log.d(TAG, "enter " + nodeXmlList);
			if (manifestFile == null) {
				Log.d(TAG, "null-file");
				return;
			}
			if (nodeXmlList == null || nodeXmlList.isEmpty()) {
				Log.d(TAG, "empty");
				return;
			}
			File parent = manifestFile.getParentFile();
			if (parent == null) {
				Log.d(TAG, "no-dir");
				return;
			}
			// The resource table is needed for both decoding and encoding, so a missing
			// resources.arsc skips the whole patch.
			File arscFile = new File(parent, "resources.arsc");
			if (!arscFile.exists()) {
				Log.d(TAG, "no-arsc " + arscFile.getAbsolutePath());
				return;
			}
			byte[] manifestBytes = AxmlDecoder.readFile(manifestFile);
			byte[] arscBytes = AxmlDecoder.readFile(arscFile);
			if (manifestBytes == null) {
				Log.d(TAG, "read-manifest-fail");
				return;
			}
			if (arscBytes == null) {
				Log.d(TAG, "read-arsc-fail");
				return;
			}
			ResourceTable resourceTable = ResourceTable.parse(arscBytes);
			if (resourceTable == null) {
				Log.d(TAG, "arsc-parse-fail");
				return;
			}
			AxmlDecodeResult<XmlDocument> decoded = AxmlDecoder.decodeToDoc(manifestBytes, resourceTable);
			// A fatal error aborts even when a partial document exists; non-fatal errors are
			// tolerated.
			if (decoded == null || decoded.result == null || decoded.hasFatal) {
				Log.d(TAG, "decode-fail " + (decoded == null ? "null" : decoded.errors));
				return;
			}
			XmlDocument manifestDoc = decoded.result;
			XmlDocument manifestElement = manifestDoc.getRoot();
			List<XmlDocument> headNodes = new ArrayList<XmlDocument>();
			List<XmlDocument> bodyNodes = new ArrayList<XmlDocument>();
			// Null or blank entries and fragments that fail to parse are skipped one by one, so
			// one bad fragment does not cancel the rest.
			for (String line : nodeXmlList) {
				if (line == null) {
					continue;
				}
				String trimmed = line.trim();
				if (trimmed.length() == 0) {
					continue;
				}
				XmlDocument node = parseNode(trimmed, manifestElement);
				if (node == null) {
					continue;
				}
				String tag = node.name;
				// A fragment whose element is manifest or application is dropped, so a patch can
				// never nest a second root or a second application.
				if (tag == null || "manifest".equals(tag) || "application".equals(tag)) {
					continue;
				}
				if (HEAD_TAGS.contains(tag)) {
					headNodes.add(node);
				} else {
					bodyNodes.add(node);
				}
			}
			Log.d(TAG, "route head=" + names(headNodes) + " body=" + names(bodyNodes));
			if (!bodyNodes.isEmpty()) {
				XmlDocument application = manifestElement.findChild("application");
				// This returns before anything is written, so head nodes are lost too when
				// application is missing.
				if (application == null) {
					Log.d(TAG, "no-app");
					return;
				}
				for (XmlDocument node : bodyNodes) {
					application.addChild(node);
				}
			}
			if (!headNodes.isEmpty()) {
				// Insert in reverse so the head nodes keep their order at the top of <manifest>
				for (int i = headNodes.size() - 1; i >= 0; i--) {
					XmlDocument node = headNodes.get(i);
					// The parent is set here because the node goes straight into children instead
					// of through addChild; with head nodes [A, B], B is inserted at 0 and then A,
					// giving A, B, then the original children.
					node.parent = manifestElement;
					manifestElement.children.add(0, node);
				}
			}
			AxmlEncodeResult encoded = AxmlEncoder.encode(manifestDoc, resourceTable);
			if (encoded == null || !encoded.success || encoded.data == null) {
				Log.d(TAG, "encode-fail " + (encoded == null ? "null" : encoded.errors));
				return;
			}
			writeAtomically(manifestFile, encoded.data);
			Log.d(TAG, "ok bytes=" + encoded.data.length);
		} catch (Throwable throwable) {
			Log.d(TAG, "err " + throwable);
		}
	}

	/**
	 * Returns null unless the fragment starts with '<' followed by an element name, which rejects
	 * comments, declarations, processing instructions and closing tags.
	 */
	private static XmlDocument parseNode(String fragment, XmlDocument manifestElement) {
		if (fragment == null || fragment.length() < 2 || fragment.charAt(0) != '<') {
			return null;
		}
		char second = fragment.charAt(1);
		if (second == '!' || second == '?' || second == '/') {
			return null;
		}
		// Wrap the fragment in a dummy root that declares the manifest's namespaces
		StringBuilder wrapped = new StringBuilder(256);
		wrapped.append("<fa2_patch");
		boolean hasAndroidNs = false;
		// Namespace entries with a null URI are skipped, and a null or empty prefix becomes the
		// default xmlns declaration.
		if (manifestElement != null && manifestElement.namespaces != null) {
			for (Map.Entry<String, String> entry : manifestElement.namespaces.entrySet()) {
				String prefix = entry.getKey();
				String uri = entry.getValue();
				if (uri == null) {
					continue;
				}
				if (prefix == null || prefix.length() == 0) {
					wrapped.append(" xmlns=\"").append(XmlDocument.escapeAttr(uri)).append('"');
				} else {
					wrapped.append(" xmlns:").append(prefix).append("=\"").append(XmlDocument.escapeAttr(uri)).append('"');
				}
				if ("http://schemas.android.com/apk/res/android".equals(uri)) {
					hasAndroidNs = true;
				}
			}
		}
		// The android prefix is always bound so that android: attributes in a fragment parse even
		// when the manifest declares no such namespace.
		if (!hasAndroidNs) {
			wrapped.append(" xmlns:android=\"").append("http://schemas.android.com/apk/res/android").append('"');
		}
		wrapped.append('>').append(fragment).append("</fa2_patch>");
		AxmlDecodeResult<XmlDocument> parsed = XmlTextParser.parseSafe(wrapped.toString());
		if (parsed == null || parsed.result == null || parsed.hasFatal) {
			Log.d(TAG, "node-parse-fail " + fragment + " " + (parsed == null ? "null" : parsed.errors));
			return null;
		}
		List<XmlDocument> children = parsed.result.children;
		if (children == null || children.isEmpty()) {
			return null;
		}
		// Only the first element of a fragment is kept and any siblings are discarded; the parent
		// is cleared to detach the node from the wrapper.
		XmlDocument node = children.get(0);
		node.parent = null;
		normalizeNewNode(node);
		return node;
	}

	/**
	 * Walks the node and all its descendants. An attribute that already has a resource id keeps
	 * it, and a name FrameworkAttrs does not know (id 0) is left at 0.
	 */
	private static void normalizeNewNode(XmlDocument node) {
		if (node == null) {
			return;
		}
		// Give android: attributes without a resource id their framework id
		for (XmlDocument current : node.walk()) {
			for (XmlAttribute attribute : current.attributes) {
				if (attribute.resourceId != 0 || !"http://schemas.android.com/apk/res/android".equals(attribute.namespace)) {
					continue;
				}
				int resId = FrameworkAttrs.idOf(attribute.name);
				if (resId != 0) {
					attribute.resourceId = resId;
				}
			}
		}
	}

	/**
	 * Builds a debug string such as "[uses-permission, activity]"; an empty list gives "[]".
	 */
	private static String names(List<XmlDocument> nodes) {
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < nodes.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(nodes.get(i).name);
		}
		builder.append(']');
		return builder.toString();
	}

	/**
	 * Writes to the target path plus ".new" and renames that file over the target; any IOException
	 * propagates to apply's catch.
	 */
	private static void writeAtomically(File target, byte[] data) throws Exception {
		File temp = new File(target.getAbsolutePath() + ".new");
		FileOutputStream output = new FileOutputStream(temp);
		try {
			output.write(data);
			output.flush();
		} finally {
			output.close();
		}
		if (temp.renameTo(target)) {
			return;
		}
		// When the rename fails, the same bytes are written straight into the target and the temp
		// file is then deleted.
		output = new FileOutputStream(target);
		try {
			output.write(data);
			output.flush();
		} finally {
			output.close();
		}
		temp.delete();
	}
}
