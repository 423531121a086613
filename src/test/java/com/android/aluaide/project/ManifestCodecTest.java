/*
 * Checks the binary XML codec used to edit the core apk's manifest. The manifest is read from the
 * bundled app.apk asset, decoded into an XmlDocument, optionally changed, encoded again and
 * decoded back for comparison. One test round-trips it unchanged, one adds an activity-alias and
 * checks attribute order and resource ids, and one checks how single dimension, fraction and
 * colour values are packed and formatted.
 */
package com.android.aluaide.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rendatix.decode.AxmlDecoder;
import com.rendatix.encode.AxmlEncodeResult;
import com.rendatix.encode.AxmlEncoder;
import com.rendatix.encode.FrameworkAttrs;
import com.rendatix.model.XmlDocument;
import com.rendatix.util.ValueFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** com.rendatix, as the APK build uses it to edit the core apk's binary manifest. */
@RunWith(RobolectricTestRunner.class)
public class ManifestCodecTest {
    private static final String ANDROID = FrameworkAttrs.ANDROID_NS;

    /**
     * Copies the asset to the cache folder first because the entry is read from an apk file on
     * disk; REPLACE_EXISTING lets every test call this again.
     */
    private static byte[] coreManifest() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "core.apk");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("app.apk")) {
            Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return AxmlDecoder.readZipEntry(apk, "AndroidManifest.xml");
    }

    @Test
    public void anUnchangedManifestReadsBackTheSame() throws Exception {
        byte[] original = coreManifest();
        // The cast selects the byte[] overload for the null second argument.
        XmlDocument doc = AxmlDecoder.decodeToDoc(original, (byte[]) null).result;
        AxmlEncodeResult encoded = AxmlEncoder.encode(doc, null);
        assertTrue(String.valueOf(encoded.errors), encoded.success);
        // Compares decoded text rather than bytes, so the encoder may lay out the binary form
        // differently as long as it decodes to the same XML.
        assertEquals(AxmlDecoder.decodeToXml(original, (byte[]) null).result,
                AxmlDecoder.decodeToXml(encoded.data, (byte[]) null).result);
    }

    @Test
    public void newValuesAreEncodedAsAaptWritesThem() throws Exception {
        XmlDocument doc = AxmlDecoder.decodeToDoc(coreManifest(), (byte[]) null).result;
        XmlDocument alias = doc.getRoot().findChild("application").addChild("activity-alias");
        alias.addAttribute(ANDROID, "targetActivity", "com.android.aluaide.core.FusionActivity");
        alias.addAttribute(ANDROID, "name", ".Alias");
        alias.addAttribute(ANDROID, "label", "Alias");
        // Only minHeight gets its resource id by hand; the assert on targetActivity below shows
        // the encoder looks up the other ids itself.
        alias.addAttribute(ANDROID, "minHeight", "48dp").resourceId = 0x01010140;
        AxmlEncodeResult encoded = AxmlEncoder.encode(doc, null);
        assertTrue(String.valueOf(encoded.errors), encoded.success);

        XmlDocument back = AxmlDecoder.decodeToDoc(encoded.data, (byte[]) null).result
                .getRoot().findChild("application").findChild("activity-alias");
        assertEquals("48dp", back.findAttribute(ANDROID, "minHeight").value);
        // resource id order: label 0x01010001, name 0x01010003, minHeight 0x01010140, targetActivity 0x01010202
        String[] order = {"label", "name", "minHeight", "targetActivity"};
        // Attributes come back sorted by ascending resource id, not in the order they were added,
        // so targetActivity moves from first to last.
        for (int i = 0; i < order.length; i++) assertEquals(order[i], back.attributes.get(i).name);
        assertEquals(0x01010202, back.findAttribute(ANDROID, "targetActivity").resourceId);
    }

    @Test
    public void dimensionsAndColoursFollowAndroidsEncoding() {
        // 16dp packs as 16 shifted left by 8 with radix 0, giving 0x1000, plus unit 1 for dp,
        // giving 0x1001; type 5 is a dimension and type 6 a fraction.
        assertEquals(0x1001, ValueFormat.dimensionToComplex("16dp"));
        assertEquals("16dp", ValueFormat.format(5, ValueFormat.dimensionToComplex("16dp"), null, null));
        assertEquals("1.5sp", ValueFormat.format(5, ValueFormat.dimensionToComplex("1.5sp"), null, null));
        assertEquals("-2px", ValueFormat.format(5, ValueFormat.dimensionToComplex("-2px"), null, null));
        assertEquals("50%", ValueFormat.format(6, ValueFormat.fractionToComplex("50%"), null, null));
        // aapt stores expanded ARGB; the type tells the written form
        assertEquals("#ff0000", ValueFormat.format(29, 0xFFFF0000, null, null));
        assertEquals("#8f00", ValueFormat.format(30, 0x88FF0000, null, null));
        assertEquals("#f80", ValueFormat.format(31, 0xFFFF8800, null, null));
    }
}
