/*
 * The signing key of built APKs: a test RSA key made for this project, shipped as the PEM asset
 * signing/key.pk8.pem and handed out as PKCS#8 DER bytes.
 */
package com.android.aluaide.project.apk.signing;

import com.androlua.LuaApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class PrivateKeyAsset {
    private PrivateKeyAsset() {
    }

    public static InputStream open() throws IOException {
        try (InputStream in = LuaApplication.getInstance().getAssets().open("signing/key.pk8.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            String base64 = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
            return new ByteArrayInputStream(Base64.getDecoder().decode(base64));
        }
    }
}
