/*
 * The certificate of the signing key: the PEM asset signing/cert.x509.pem.
 */
package com.android.aluaide.project.apk.signing;

import com.androlua.LuaApplication;

import java.io.IOException;
import java.io.InputStream;

public final class CertificateAsset {
    private CertificateAsset() {
    }

    public static InputStream open() throws IOException {
        return LuaApplication.getInstance().getAssets().open("signing/cert.x509.pem");
    }
}
