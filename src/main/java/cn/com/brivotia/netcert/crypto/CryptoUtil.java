/*
 * Converts keys of a named JCA algorithm between their standard encodings and key objects,
 * wrapping decoding failures in CryptoException.
 */
package cn.com.brivotia.netcert.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class CryptoUtil {

	public static PublicKey getPublicKey(String alg, byte[] pubkey)
			throws CryptoException {
		// Expects X.509 SubjectPublicKeyInfo bytes; an unknown algorithm, a bad encoding or a null
		// array becomes code 16, carrying only the cause's message.
		try {
			return KeyFactory.getInstance(alg).generatePublic(
					new X509EncodedKeySpec(pubkey));
		} catch (Exception e) {
			throw new CryptoException((short) 16, e.getMessage());
		}
	}

	public static PrivateKey getPrivateKey(String alg, byte[] priKey)
			throws CryptoException {
		// The same for PKCS#8 private key bytes, with code 17.
		try {
			return KeyFactory.getInstance(alg).generatePrivate(
					new PKCS8EncodedKeySpec(priKey));
		} catch (Exception e) {
			throw new CryptoException((short) 17, e.getMessage());
		}
	}

	public static byte[] getPublicKey(PublicKey pubKey) {
		return pubKey.getEncoded();
	}

	public static byte[] getPrivateKey(PrivateKey priKey) {
		return priKey.getEncoded();
	}
}
