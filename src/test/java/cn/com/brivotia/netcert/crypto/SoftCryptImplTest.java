/*
 * Checks the SoftCryptoAdapter from CryptoHandler.getSoftCrypto against independent JCA and Bouncy
 * Castle code, which verifies or decrypts what the adapter produces. One RSA key pair is made once
 * before all tests and shared through static fields, so no test may alter it. The error tests pin
 * the CryptoException codes.
 */
package cn.com.brivotia.netcert.crypto;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.brivotia.netcert.crypto.interfaces.SoftCryptoAdapter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SoftCryptImplTest {

	static SoftCryptoAdapter sc;

	/**
	 * Element 0 is the X.509 public key encoding and element 1 is the PKCS#8 private key encoding,
	 * as setUp decodes them into pub and pri.
	 */
	static byte[][] keys;

	static PublicKey pub;

	static PrivateKey pri;

	static byte[] data = "data to protect".getBytes();

	@BeforeAll
	static void setUp() throws Exception {
		sc = CryptoHandler.getSoftCrypto();
		keys = sc.genKeyPair(CryptoHandler.RSA, 1024);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		pub = kf.generatePublic(new X509EncodedKeySpec(keys[0]));
		pri = kf.generatePrivate(new PKCS8EncodedKeySpec(keys[1]));
	}

	/**
	 * Uses PKCS#1 v1.5 padding, so passing tests show that the adapter encrypts with that padding.
	 */
	static byte[] rsaDecrypt(byte[] enc) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, pri);
		return c.doFinal(enc);
	}

	@Test
	void genKeyPairGivesEncodedKeysOfTheLength() {
		assertEquals(1024, ((RSAPublicKey) pub).getModulus().bitLength());
	}

	@Test
	void signGivesSha1WithRsaSignature() throws Exception {
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(pub);
		sig.update(data);
		// Verification runs through JCA Signature, so the adapter's signature must be plain
		// SHA1withRSA over the data.
		assertTrue(sig.verify(sc.sign(keys[1], data)));
	}

	@Test
	void verifyRejectsAlteredData() throws Exception {
		byte[] signature = sc.sign(keys[1], data);
		assertTrue(sc.verify(keys[0], data, signature));
		assertFalse(sc.verify(keys[0], "altered".getBytes(), signature));
	}

	@Test
	void encryptWithRSAPubkeyOpensWithPrivateKey() throws Exception {
		assertArrayEquals(data, rsaDecrypt(sc.encryptWithRSAPubkey(keys[0],
				data)));
	}

	@Test
	void p7signVerifiesAgainstCertificate() throws Exception {
		X500Name name = new X500Name("CN=test");
		// Builds a self-signed certificate for the shared key, valid for 86400000 ms (one day),
		// forming the one-element chain.
		X509Certificate cert = new JcaX509CertificateConverter()
				.getCertificate(new JcaX509v3CertificateBuilder(name,
						BigInteger.ONE, new Date(), new Date(System
								.currentTimeMillis() + 86400000L), name, pub)
						.build(new JcaContentSignerBuilder("SHA1withRSA")
								.build(pri)));
		CMSSignedData sd = new CMSSignedData(sc.p7sign(keys[1],
				new Certificate[] { cert }, data));
		SignerInformation si = sd.getSignerInfos().getSigners().iterator()
				.next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder()
				.build(cert)));
		// 1.3.14.3.2.26 is the SHA-1 OID; the next checks require the data to be embedded and the
		// single certificate to be included.
		assertEquals("1.3.14.3.2.26", si.getDigestAlgOID());
		assertArrayEquals(data, (byte[]) sd.getSignedContent().getContent());
		assertEquals(1, sd.getCertificates().getMatches(null).size());
	}

	@Test
	void kmcEnvOpensWithPrivateKey() throws Exception {
		// Expects a DER sequence of two octet strings: the session key encrypted to the public
		// key, then the data encrypted under that key.
		ASN1Sequence env = ASN1Sequence.getInstance(sc.kmcEnv(keys[0], data));
		assertEquals(2, env.size());
		byte[] key = rsaDecrypt(ASN1OctetString.getInstance(
				env.getObjectAt(0)).getOctets());
		// 32 bytes is a 256-bit key; because decryption uses the bare name AES, the adapter must
		// use that name's provider default mode and padding.
		assertEquals(32, key.length);
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		assertArrayEquals(data, c.doFinal(ASN1OctetString.getInstance(
				env.getObjectAt(1)).getOctets()));
	}

	@Test
	void hashGivesSha1Digest() throws Exception {
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), sc
				.hash(CryptoHandler.SHA1, data));
	}

	@Test
	void genSecretKeyIsRandomOfTheLength() throws Exception {
		byte[] key = sc.genSecretKey(CryptoHandler.AES, 256);
		assertEquals(32, key.length);
		// Lengths are in bits, so AES 256 gives 32 bytes and RC4 128 gives 16; separate calls must
		// give different keys.
		assertFalse(Arrays.equals(key, sc.genSecretKey(CryptoHandler.AES, 256)));
		assertEquals(16, sc.genSecretKey(CryptoHandler.RC4, 128).length);
	}

	@Test
	void genSecretKeyFromPasswordGivesItsBytes() throws Exception {
		assertArrayEquals("0123456789abcdef".getBytes(), sc.genSecretKey(
				CryptoHandler.AES, 128, "0123456789abcdef"));
	}

	@Test
	void encryptAndDecryptRoundTrip() throws Exception {
		byte[] key = sc.genSecretKey(CryptoHandler.AES, 128);
		byte[] iv = "12345678".getBytes();
		byte[] enc = sc.encrypt(CryptoHandler.AES, key, data, iv);
		assertFalse(Arrays.equals(data, enc));
		assertArrayEquals(data, sc.decrypt(CryptoHandler.AES, key, enc, iv));
		// RC4 encrypts with a null iv but decrypts with the 8-byte one, so its output must not
		// depend on the iv.
		enc = sc.encrypt(CryptoHandler.RC4, key, data, null);
		assertFalse(Arrays.equals(data, enc));
		assertArrayEquals(data, sc.decrypt(CryptoHandler.RC4, key, enc, iv));
	}

	@Test
	void failuresCarryTheMethodCode() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] enc = sc.encrypt(CryptoHandler.AES, key, data, null);
		// Each method has its own code: decrypting under a wrong key gives 11, RSA encryption with
		// non-key bytes gives 21, and the unknown hash algorithm 999 gives 18.
		assertEquals(11, assertThrows(CryptoException.class,
				() -> sc.decrypt(CryptoHandler.AES, "fedcba9876543210"
						.getBytes(), enc, null)).getCode());
		assertEquals(21, assertThrows(CryptoException.class,
				() -> sc.encryptWithRSAPubkey(data, data)).getCode());
		assertEquals(18, assertThrows(CryptoException.class,
				() -> sc.hash(999, data)).getCode());
	}

	@Test
	void genLongRandomHasExactlyLenDigits() {
		// len takes the values 1, 8, 15, 22 and 29; each value must print with exactly len digits,
		// so it lies between 10^(len-1) and 10^len - 1, which is 1 to 9 when len is 1.
		for (int len = 1; len <= 30; len += 7) {
			for (int i = 0; i < 2000; i++) {
				assertEquals(len, sc.genLongRandom(len).toString().length());
			}
		}
		// not all on the 2^53 steps that one double would give
		BigDecimal lower = new BigDecimal("1e29");
		BigDecimal span = new BigDecimal("9e29").subtract(BigDecimal.ONE);
		boolean offSteps = false;
		for (int i = 0; i < 20; i++) {
			// Scales each draw v to (v - 10^29) * 2^53 / (10^30 - 1 - 10^29); a value built from
			// one double rounds to a whole number, so at least one of 20 draws must show a
			// fraction at six decimals.
			offSteps |= new BigDecimal(sc.genLongRandom(30)).subtract(lower)
					.multiply(new BigDecimal(1L << 53)).divide(span, 6,
							RoundingMode.HALF_EVEN).remainder(BigDecimal.ONE)
					.signum() != 0;
		}
		assertTrue(offSteps);
	}

	@Test
	void mainPrintsTwoDates() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			SoftCryptImpl.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Counts hh:mm:ss matches as the number of pieces minus one; split drops trailing empty
		// pieces, so some text must follow the last time.
		assertEquals(2, buf.toString().split("\\d\\d:\\d\\d:\\d\\d").length - 1);
	}
}
