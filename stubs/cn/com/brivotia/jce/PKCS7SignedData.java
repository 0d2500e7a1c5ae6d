// Stand-in for the INFOSEC library's class of this name, which no registry serves: it hands the work on to Bouncy Castle.
package cn.com.brivotia.jce;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7SignedData {

	private PrivateKey key;

	private Certificate[] certChain;

	private String hashAlgorithm;

	private ByteArrayOutputStream content = new ByteArrayOutputStream();

	public PKCS7SignedData(PrivateKey key, Certificate[] certChain,
			String hashAlgorithm) {
		this.key = key;
		this.certChain = certChain;
		this.hashAlgorithm = hashAlgorithm;
	}

	public void update(byte[] data, int off, int len) {
		content.write(data, off, len);
	}

	public byte[] getEncoded() throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build()).build(
				new JcaContentSignerBuilder(hashAlgorithm + "withRSA")
						.build(key), (X509Certificate) certChain[0]));
		gen.addCertificates(new JcaCertStore(Arrays.asList(certChain)));
		return gen.generate(new CMSProcessableByteArray(content.toByteArray()),
				true).getEncoded(ASN1Encoding.DER);
	}
}
