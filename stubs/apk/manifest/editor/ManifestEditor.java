/*
 * Stand-in for a binary-manifest editor library (none is served), doing the work through the
 * project's own com.rendatix AXML decoder and encoder: app name, package, version, permissions and
 * provider authorities of an APK's AndroidManifest.xml (resources.arsc beside it is used when
 * present).
 */
package apk.manifest.editor;

import com.rendatix.arsc.ResourceTable;
import com.rendatix.decode.AxmlDecoder;
import com.rendatix.encode.AxmlEncodeResult;
import com.rendatix.encode.AxmlEncoder;
import com.rendatix.encode.FrameworkAttrs;
import com.rendatix.error.AxmlDecodeResult;
import com.rendatix.model.XmlAttribute;
import com.rendatix.model.XmlDocument;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ManifestEditor {
    private static final String ANDROID = FrameworkAttrs.ANDROID_NS;
    private final ResourceTable table;
    private final XmlDocument document;
    private final XmlDocument manifest;
    private byte[] data;

    public ManifestEditor(File manifestFile) throws IOException {
        File arsc = new File(manifestFile.getParentFile(), "resources.arsc");
        table = arsc.exists() ? ResourceTable.parse(AxmlDecoder.readFile(arsc)) : null;
        AxmlDecodeResult<XmlDocument> decoded = AxmlDecoder.decodeToDoc(AxmlDecoder.readFile(manifestFile), table);
        if (decoded == null || decoded.result == null || decoded.hasFatal) {
            throw new IOException("Cannot decode " + manifestFile + ": " + (decoded == null ? null : decoded.errors));
        }
        document = decoded.result;
        manifest = document.getRoot();
    }

    private XmlDocument application() {
        XmlDocument application = manifest.findChild("application");
        return application != null ? application : manifest.addChild("application");
    }

    private static String value(XmlDocument node, String name) {
        XmlAttribute attribute = node.findAttribute(ANDROID, name);
        return attribute == null ? null : attribute.value;
    }

    private static void set(XmlDocument node, String name, String value) {
        XmlAttribute attribute = node.findAttribute(ANDROID, name);
        if (attribute == null) {
            node.addAttribute(ANDROID, name, value, FrameworkAttrs.idOf(name));
        } else {
            node.setAttribute(ANDROID, name, value);
        }
    }

    public String getAppName() {
        return value(application(), "label");
    }

    public void setAppName(String name) {
        set(application(), "label", name);
    }

    public void setPackageName(String packageName) {
        manifest.setAttribute(null, "package", packageName);
    }

    public int getVersionCode() {
        String code = value(manifest, "versionCode");
        return code == null ? 0 : Integer.parseInt(code);
    }

    public void setVersionCode(int versionCode) {
        set(manifest, "versionCode", String.valueOf(versionCode));
    }

    public String getVersionName() {
        return value(manifest, "versionName");
    }

    public void setVersionName(String versionName) {
        set(manifest, "versionName", versionName);
    }

    /** Adds a uses-permission for each name the manifest does not ask for yet. */
    public void addPermissions(String[] names) {
        for (String name : names) {
            boolean present = false;
            for (XmlDocument node : manifest.findChildren("uses-permission")) {
                present |= name.equals(value(node, "name"));
            }
            if (present) continue;
            XmlDocument node = new XmlDocument("uses-permission");
            node.parent = manifest;
            manifest.children.add(0, node);
            node.addAttribute(ANDROID, "name", name, FrameworkAttrs.idOf("name"));
        }
    }

    /** For each i, a provider whose attribute attrs[i] is oldValues[i] gets newValues[i]. */
    public void setProviderAuthorities(String[] attrs, String[] oldValues, String[] newValues) {
        for (XmlDocument provider : application().findChildren("provider")) {
            for (int i = 0; i < attrs.length; i++) {
                if (oldValues[i].equals(value(provider, attrs[i]))) set(provider, attrs[i], newValues[i]);
            }
        }
    }

    /** Encodes the edited manifest. */
    public void save() throws IOException {
        AxmlEncodeResult result = AxmlEncoder.encode(document, table);
        if (result == null || !result.success || result.data == null) {
            throw new IOException("Cannot encode the manifest: " + (result == null ? null : result.errors));
        }
        data = result.data;
    }

    public void write(OutputStream out) throws IOException {
        out.write(data);
    }
}
