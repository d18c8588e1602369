/*
 * Stand-in for the device's CA store, which Android serves as KeyStore "AndroidCAStore": a
 * read-only key store over the certificate files (PEM or DER) of the folder named by the system
 * property "androidcastore.dir". install() puts it first among the security providers.
 */
package androidcastore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

public class AndroidCAStoreProvider extends Provider {

    public AndroidCAStoreProvider() {
        super("AndroidCAStoreStandIn", 1.0, "Device CA store stand-in");
        put("KeyStore.AndroidCAStore", Store.class.getName());
    }

    public static void install() {
        if (Security.getProvider("AndroidCAStoreStandIn") == null) {
            Security.insertProviderAt(new AndroidCAStoreProvider(), 1);
        }
    }

    public static class Store extends KeyStoreSpi {
        private final Map<String, Certificate> certificates = new TreeMap<String, Certificate>();

        @Override
        public void engineLoad(InputStream stream, char[] password) throws java.io.IOException {
            certificates.clear();
            // Reads whatever folder the property names (default "castore", relative to the working
            // directory), whereas Android's AndroidCAStore reads the device's system and user CA
            // folders.
            File[] files = new File(System.getProperty("androidcastore.dir", "castore")).listFiles();
            if (files == null) {
                return;
            }
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (File file : files) {
                    InputStream in = new FileInputStream(file);
                    try {
                        // Aliases here are bare file names, whereas Android's store prefixes them
                        // with "system:" or "user:".
                        certificates.put(file.getName(), factory.generateCertificate(in));
                    } finally {
                        in.close();
                    }
                }
            } catch (java.security.GeneralSecurityException e) {
                throw new java.io.IOException(e);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
                if (entry.getValue().equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("read-only");
        }
    }
}
