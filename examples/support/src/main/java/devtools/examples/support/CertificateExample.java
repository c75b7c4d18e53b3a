package devtools.examples.support;

import com.atlassian.plugin.licensing.support.CertificateUtils;
import com.atlassian.plugin.licensing.support.MetadataMapFactory;

import java.io.FileInputStream;
import java.security.cert.X509Certificate;

/**
 * Prints the subject and issuer CN of a certificate file, its [PLM] metadata, and, given a second
 * certificate file, whether the second signed the first.
 * Arguments: certificate file [signing certificate file].
 */
public class CertificateExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: CertificateExample <certificate.pem> [signer.pem]");
            System.exit(2);
        }
        X509Certificate cert = CertificateUtils.getCertificateFromStream(new FileInputStream(args[0]));
        System.out.println("subject CN: " + CertificateUtils.getCertificateSubjectCN(cert));
        System.out.println("issuer CN: " + CertificateUtils.getCertificateIssuerCN(cert));
        if (args.length == 2) {
            X509Certificate signer = CertificateUtils.getCertificateFromStream(new FileInputStream(args[1]));
            System.out.println("signer CN: " + CertificateUtils.getCertificateSubjectCN(signer));
            System.out.println("signed by signer: " + CertificateUtils.isCertificateSigned(cert, signer));
        }
        System.out.println("metadata: " + MetadataMapFactory.parseCertificate(cert));
    }
}
