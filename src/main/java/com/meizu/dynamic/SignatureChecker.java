/*
 * Checks that every JAR entry of a plugin APK carries a certificate that verifies with one public
 * key, by default the key from the host app's first signing certificate. check first requires
 * classes.dex, then every other non-directory entry outside META-INF, to pass verifyEntry.
 * verifyEntry reads the entry fully and then tests its certificates. The first failing entry makes
 * check return false.
 */
package com.meizu.dynamic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meizu.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureChecker implements Checker {

    /**
     * Stays null when the host certificate cannot be read; check then always returns false.
     */
    private PublicKey publicKey;

    public SignatureChecker(Context context) {

        try {

            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the host's first signature is used.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
            publicKey = certificate.getPublicKey();
        } catch (Exception e) {

            Logger.e("get public key fail", e);
        }
    }

    public SignatureChecker(PublicKey publicKey) {

        this.publicKey = publicKey;
    }

    @Override
    public boolean check(File file) {

        boolean success = false;
        JarFile jarFile = null;
        if (publicKey != null) {

            try {

                jarFile = new JarFile(file);
                // classes.dex is checked first and on its own, so an APK without it fails:
                // getJarEntry returns null and verifyEntry throws.
                verifyEntry(jarFile, jarFile.getJarEntry("classes.dex"));
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {

                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // META-INF holds the signature files themselves; the prefix test is
                    // case-insensitive over its 9 characters.
                    if (entry.isDirectory() || "classes.dex".equals(name)
                            || name.regionMatches(true, 0, "META-INF/", 0, 9)) {

                        continue;
                    }
                    verifyEntry(jarFile, entry);
                }
                // Reached only if no entry threw.
                success = true;
            } catch (Exception ex) {

                Logger.e("check exception: " + ex.getMessage());
            } finally {

                FileUtils.close(jarFile);
            }
        } else {

            Logger.e("public key is null");
        }

        return success;
    }

    /**
     * Throws instead of returning false, so one unsigned or foreign-signed entry ends the loop in
     * check.
     */
    private void verifyEntry(JarFile jarFile, JarEntry jarEntry) throws Exception {

        boolean match;
        if (jarEntry != null) {

            readEntry(jarFile, jarEntry);
            // An entry with no signature has no certificates and fails.
            Certificate[] certificates = jarEntry.getCertificates();
            if (certificates != null) {

                match = matchCertificate(certificates);
            } else match = false;

            if (match) {

                Logger.d("verify success");
            } else {

                throw new Exception("verify fail: " + (certificates == null ?
                        "certificates is null" : "no certificate match"));
            }
        } else {

            throw new Exception("jar entry is null");
        }
    }

    // The entry must be read fully before its certificates are available.
    private void readEntry(JarFile jarFile, JarEntry jarEntry) throws IOException {

        InputStream inputStream = null;
        try {

            inputStream = jarFile.getInputStream(jarEntry);
            byte[] buffer = new byte[8192];
            while (inputStream.read(buffer) > 0) ;
        } finally {

            FileUtils.close(inputStream);
        }
    }

    /**
     * Returns true as soon as one certificate's signature verifies with publicKey, trying from the
     * last certificate to the first; an empty array gives false. A self-signed certificate passes
     * when its key is the checker's key.
     */
    private boolean matchCertificate(Certificate[] certificates) {

        if (certificates.length > 0) {

            for (int i = certificates.length - 1; i >= 0; --i) {

                try {

                    certificates[i].verify(publicKey);
                    return true;
                } catch (Exception e) {
                    // not signed by this key, try the next certificate
                }
            }
        }

        return false;
    }
}
