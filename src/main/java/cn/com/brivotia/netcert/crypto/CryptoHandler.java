/*
 * Maps integer algorithm codes to JCA algorithm names and hands out the software crypto adapter,
 * first registering the INFOSEC provider.
 */
package cn.com.brivotia.netcert.crypto;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netcert.crypto.interfaces.SoftCryptoAdapter;

import java.security.Security;

public class CryptoHandler {

	public static final int SHA1 = 100;

	public static final int RSA = 200;

	public static final int AES = 300;

	public static final int RC4 = 301;

	public static final int SHA1_WITH_RSA = 400;

	public static String getDesc(int alg) {
		switch (alg) {
		case SHA1:
			return "SHA1";
		case RSA:
			return "RSA";
		case AES:
			return "AES";
		case RC4:
			return "RC4";
		case SHA1_WITH_RSA:
			return "SHA1withRSA";
		default:
			return null;
		}
	}

	public static SoftCryptoAdapter getSoftCrypto() {
		// The provider is looked up by name so it is added only once per JVM; addProvider appends
		// it after the existing providers.
		if (Security.getProvider("INFOSEC") == null) {
			Security.addProvider(new InfosecProvider());
		}
		return new SoftCryptImpl();
	}
}
