/*
 * Checks a server certificate chain, given as concatenated encoded certificates plus a length for
 * each, against the device's Android CA store and then against the expected host name.
 * checkCertificateTrust splits the bytes into certificates, runs the platform trust manager's
 * server check, then matches the first certificate's subject alternative names to the host. Any
 * failure is logged, with certificate path detail when available, and reported as false. One
 * shared instance is reached through instance().
 */
package com.soldelin.core.sslverifier;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Verifier
{
    private static Verifier _instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static Verifier instance()
    {
        if (_instance == null)
        {
            _instance = new Verifier();
        }

        return _instance;
    }

    /**
     * Returns true only when every certificate parses, the trust manager accepts the chain and
     * certificate 0 matches host; null arguments or an empty host return false before any parsing.
     * lengthMarkers[i] is the byte length of certificate i, read in order from the start of the
     * byte array, and certificate 0 must be the server's own because only it is matched to host.
     */
    public boolean checkCertificateTrust(byte[] certificatePathBytes, int[] lengthMarkers, String host)
    {
        if (certificatePathBytes == null ||
            lengthMarkers == null ||
            host == null || host.length() == 0
            )
        {
            Log.e("Invalid parameters passed to validation check method.");
            return false;
        }

        // An empty lengthMarkers gives an empty chain, which checkServerTrusted rejects, so the
        // method returns false.
        int numCertsInPath = lengthMarkers.length;
        X509Certificate[] certs = new X509Certificate[numCertsInPath];
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            int offset = 0;
            for (int i = 0; i < numCertsInPath; ++i)
            {
                int certLength = lengthMarkers[i];
                // Each stream covers certLength bytes starting at the running offset; for example,
                // markers {1200, 900} read bytes 0 to 1199 and then 1200 to 2099.
                InputStream certStream = new BufferedInputStream(new ByteArrayInputStream(certificatePathBytes, offset, certLength));
                offset += certLength;

                try
                {
                    Certificate cert = cf.generateCertificate(certStream);
                    if (cert instanceof X509Certificate)
                    {
                        X509Certificate x509Cert = (X509Certificate) cert;
                        Log.i("Loaded cert: " + x509Cert.getIssuerDN());
                    }
                    else
                    {
                        Log.i("Loaded cert: " + cert);
                    }
                    // A certificate that is not X.509 makes this cast throw, and the outer catch
                    // turns that into false.
                    certs[i] = (X509Certificate)cert;
                }
                finally
                {
                    // Closes the stream whether or not parsing throws.
                    certStream.close();
                }
            }


            Log.i("Loaded certs for host: " + host);
            // AndroidCAStore holds the device's system and user-installed CA certificates, and it
            // must be loaded with null arguments before use.
            KeyStore androidCAStore = KeyStore.getInstance("AndroidCAStore");
            androidCAStore.load(null, null);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(androidCAStore);

            // Takes the first trust manager as an X509TrustManager, which is what the default
            // algorithm provides.
            X509TrustManager tm = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
            Log.i("Trust store has " + tm.getAcceptedIssuers().length + " accepted issuers");

            // checkServerTrusted throws if the chain does not lead to a CA in the store, and the
            // catch below then returns false; the auth type is always RSA.
            String authType = "RSA";
            tm.checkServerTrusted(certs, authType);

            // Host matching runs only after trust passes, and a mismatch is thrown as a
            // CertificateException so it goes through the same logging and false result.
            if (!matchesHost(certs[0], host))
            {
                throw new CertificateException("Certificate does not match host: " + host);
            }
        }
        catch (Exception excep)
        {
            StringBuilder sbFailedMessage = new StringBuilder();
            sbFailedMessage.append("Failed SSL check for host: ");
            sbFailedMessage.append(host);
            sbFailedMessage.append(". Got auth exception: ");
            sbFailedMessage.append(excep);

            // When the cause is a CertPathValidatorException, the failing index, path, trace and
            // message are added to the log line.
            Throwable cause = excep.getCause();
            if (cause != null && cause instanceof CertPathValidatorException)
            {
                CertPathValidatorException validatorException = (CertPathValidatorException)cause;
                sbFailedMessage.append("; Additional info: ");
                AppendValidatorExceptionInfo(sbFailedMessage, validatorException);
            }
            Log.e(sbFailedMessage.toString());
            return false;
        }

        Log.i("Passed SSL check for host: " + host);
        return true;
    }

    /**
     * Both sides are lower-cased and lose one trailing dot before comparing. Only subject
     * alternative names are examined, so a certificate without them never matches, whatever its
     * subject name says.
     */
    private static boolean matchesHost(X509Certificate cert, String host) throws CertificateParsingException
    {
        String normalizedHost = stripTrailingDot(host.toLowerCase(Locale.US));
        Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
        if (altNames == null)
        {
            return false;
        }

        for (List<?> altName : altNames)
        {
            // Each entry is a [type, value] list; entries without an Integer type and a String
            // value, such as names given in encoded form, are skipped.
            if (altName == null || altName.size() < 2 ||
                !(altName.get(0) instanceof Integer) || !(altName.get(1) instanceof String))
            {
                continue;
            }

            int type = (Integer) altName.get(0);
            String name = stripTrailingDot(((String) altName.get(1)).toLowerCase(Locale.US));
            // In X.509, type 7 is an IP address entry, matched exactly, and type 2 is a DNS name,
            // which may be a wildcard.
            if (type == 7 && name.equals(normalizedHost))
            {
                return true;
            }
            if (type == 2 && matchesDnsName(name, normalizedHost))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * A leading "*." matches exactly one extra leftmost label; any other pattern must equal the
     * host.
     */
    private static boolean matchesDnsName(String pattern, String host)
    {
        if (pattern.startsWith("*."))
        {
            String suffix = pattern.substring(1);
            // For *.example.com the suffix is .example.com (12 chars): api.example.com (15 chars)
            // passes because its first dot is at 3 = 15 - 12, a.b.example.com fails because its
            // first dot is at 1, and example.com fails the length test.
            return host.length() > suffix.length() &&
                   host.endsWith(suffix) &&
                   host.indexOf('.') == host.length() - suffix.length();
        }

        return pattern.equals(host);
    }

    /**
     * Removes one trailing dot, so "host." and "host" compare equal.
     */
    private static String stripTrailingDot(String name)
    {
        return name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
    }

    /**
     * Appends a multi-line report to the caller's builder: the failing index, the cause, each
     * certificate in the validator's path (or a note when one is null), the stack trace and the
     * message.
     */
    private void AppendValidatorExceptionInfo(StringBuilder sbFailedMessage, CertPathValidatorException validatorException)
    {
        List<? extends Certificate> certificates = validatorException.getCertPath().getCertificates();
        // getIndex gives the position in the path that failed, or -1 when no single certificate is
        // to blame.
        sbFailedMessage.append("\nErrorIndex: ");
        sbFailedMessage.append(validatorException.getIndex());

        Throwable cause = validatorException.getCause();
        if (cause != null)
        {
            sbFailedMessage.append("\n, Cause: ");
            sbFailedMessage.append(cause.toString());
        }

        sbFailedMessage.append("\nCert count: ");
        sbFailedMessage.append(certificates.size());
        for (int certIndex = 0; certIndex < certificates.size(); certIndex++)
        {
            sbFailedMessage.append("\n");
            sbFailedMessage.append(certIndex);
            sbFailedMessage.append(":");

            Certificate certInPath = certificates.get(certIndex);
            if (certInPath != null)
            {
                sbFailedMessage.append(certInPath.toString());
            }
            else
            {
                sbFailedMessage.append("Cert in path was null");
            }
        }

        StackTraceElement[] stackTrace = validatorException.getStackTrace();
        if (stackTrace != null)
        {
            sbFailedMessage.append("\n, StackTrace:\n");
            for (int stackIndex = 0; stackIndex < stackTrace.length; stackIndex++)
            {
                StackTraceElement nextEntry = stackTrace[stackIndex];
                if (nextEntry != null)
                {
                    sbFailedMessage.append(nextEntry);
                    sbFailedMessage.append("\n");
                }
            }
        }

        String errorMessage = validatorException.getMessage();
        if (errorMessage != null)
        {
            sbFailedMessage.append("\n, Message: ");
            sbFailedMessage.append(errorMessage);
        }
    }
}
