/*
 * Implements RSA signing and verification, PKCS#7 signing, RSA encryption, a two-part digital
 * envelope, hashing, key generation and symmetric encryption in software. Algorithm codes are
 * turned into names by CryptoHandler.getDesc, and most JCA engines come from the "INFOSEC"
 * provider. Keys go in and out as encoded byte arrays that CryptoUtil converts to and from key
 * objects. kmcEnv chains genSecretKey, RSA encryption and encrypt into one DER structure. Most
 * methods wrap failures in a CryptoException whose short code names the operation.
 */
package cn.com.brivotia.netcert.crypto;

import cn.com.brivotia.asn1.DERConstructedSequence;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.DEROutputStream;
import cn.com.brivotia.jce.PKCS7SignedData;
import cn.com.brivotia.netcert.crypto.interfaces.SoftCryptoAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class SoftCryptImpl extends SoftCryptoAdapter {

	/**
	 * Uses RSA with PKCS#1 v1.5 padding, so the input can be at most the modulus length minus 11
	 * bytes, for example 245 bytes with a 2048-bit key. The catch takes every Exception, so even
	 * the CryptoException thrown inside is rewrapped, still with code 21.
	 */
	public byte[] encryptWithRSAPubkey(byte[] pubkey, byte[] value)
			throws CryptoException {

		try {
			PublicKey pubk = CryptoUtil.getPublicKey("RSA", pubkey);
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "INFOSEC");
			if (c == null) {
				throw new CryptoException((short) 21,
						"Cipher construct fail");
			}

			c.init(Cipher.ENCRYPT_MODE, pubk);
			return c.doFinal(value);
		}

		catch (Exception e) {
			throw new CryptoException((short) 21, e
					.getMessage());
		}
	}

	/**
	 * Signs with the algorithm that CryptoHandler.getDesc gives for SHA1_WITH_RSA, and verify uses
	 * the same name. A null srcdata fails at update and comes back as code 12.
	 */
	public byte[] sign(byte[] priKey, byte[] srcdata) throws CryptoException {
		try {
			Signature sig = Signature.getInstance(CryptoHandler
					.getDesc(CryptoHandler.SHA1_WITH_RSA), "INFOSEC");
			if (sig == null) {
				throw new CryptoException((short) 12,
						"Signature generator fail");
			}

			PrivateKey pk = CryptoUtil.getPrivateKey("RSA", priKey);
			sig.initSign(pk);
			sig.update(srcdata, 0, srcdata.length);
			return sig.sign();
		} catch (CryptoException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CryptoException((short) 12, e.getMessage());
		}
	}

	/**
	 * Returns false for a signature that does not match, and throws code 22 for a bad key or a
	 * failed provider call. Stack traces are printed before the exception is thrown.
	 */
	public boolean verify(byte[] pubkey, byte[] srcdata, byte[] signeddata)
			throws CryptoException {
		try {
			Signature sig = Signature.getInstance(CryptoHandler
					.getDesc(CryptoHandler.SHA1_WITH_RSA), "INFOSEC");
			if (sig == null) {
				throw new CryptoException(
						(short) 22,
						"Signature generator fail");
			}

			PublicKey pk = CryptoUtil.getPublicKey("RSA", pubkey);
			sig.initVerify(pk);
			sig.update(srcdata, 0, srcdata.length);
			return sig.verify(signeddata);
		} catch (CryptoException ce) {
			ce.printStackTrace();

			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 22, e
					.getMessage());
		}
	}

	/**
	 * Builds a PKCS#7 SignedData over srcdata with SHA1 and the given certificate chain, and
	 * returns its encoded bytes. Failures other than CryptoException become code 13.
	 */
	public byte[] p7sign(byte[] priKey, Certificate[] certChain, byte[] srcdata)
			throws CryptoException {
		try {
			PrivateKey pk = CryptoUtil.getPrivateKey("RSA", priKey);
			PKCS7SignedData pkcs7 = new PKCS7SignedData(pk, certChain, "SHA1");
			pkcs7.update(srcdata, 0, srcdata.length);
			return pkcs7.getEncoded();
		} catch (CryptoException ce) {
			ce.printStackTrace();

			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 13, e
					.getMessage());
		}
	}

	/**
	 * The result is a DER SEQUENCE of two OCTET STRINGs: first the RSA-encrypted 256-bit AES
	 * session key, then the AES-encrypted srcdata. A reader must decrypt the first element with
	 * the matching RSA private key and then pass the recovered key to decrypt, with the same IV,
	 * to open the second.
	 */
	public byte[] kmcEnv(byte[] pubkey, byte[] srcdata) throws CryptoException {
		try {

			// generate sessionkey
			byte[] key = genSecretKey(CryptoHandler.AES, 256);
			SecretKey sk = new SecretKeySpec(key, "AES");
			if (sk == null) {
				throw new CryptoException((short) 14,
						"SecretKey generator fail");
			}
			// These are the same bytes as key, because SecretKeySpec keeps the raw key material.
			byte[] keyData = sk.getEncoded();
			PublicKey pubk = CryptoUtil.getPublicKey("RSA", pubkey);

			// encrypt sessionkey
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "INFOSEC");
			if (c == null) {
				throw new CryptoException((short) 14,
						"Cipher construct fail");
			}

			c.init(Cipher.ENCRYPT_MODE, pubk);
			// With a 256-bit key, keyData is 32 bytes, well inside the RSA padding limit for usual
			// modulus sizes.
			byte[] encKey = c.doFinal(keyData);

			// **build DER** //
			DERConstructedSequence env = new DERConstructedSequence();

			// DER enrypted session key
			DEROctetString derEncKey = new DEROctetString(encKey);
			env.addObject(derEncKey);

			// encrypt plantext
			byte[] iv = "12345678".getBytes();
			// encrypt applies this IV because AES is not RC4, so decrypting the content needs the
			// identical IV bytes.
			byte[] content = encrypt(CryptoHandler.AES, key, srcdata,
					iv);

			// DER enrypted plantext
			derEncKey = new DEROctetString(content);
			env.addObject(derEncKey);

			// crypto finished
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DEROutputStream dout = new DEROutputStream(baos);
			try {
				// A failure while writing is reported as code 15, kept apart from code 14, which
				// covers the other envelope failures.
				dout.writeObject(env);
			} catch (IOException ex) {
				ex.printStackTrace();
				throw new CryptoException((short) 15,
						"write Envelop Data Error!");
			}
			byte[] bs = baos.toByteArray();
			baos.close();

			return bs;
		}

		catch (CryptoException ce) {
			ce.printStackTrace();

			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 14, e
					.getMessage());
		}
	}

	/**
	 * Unlike the other methods, this asks for the digest without naming a provider, so the
	 * platform's provider order decides which implementation is used.
	 */
	public byte[] hash(int alg, byte[] srcdata) throws CryptoException {
		try {
			String strAlg = CryptoHandler.getDesc(alg);
			MessageDigest md = MessageDigest.getInstance(strAlg);
			if (md == null) {
				throw new CryptoException((short) 18,
						"Message Digest construct fail");
			}
			ByteArrayInputStream bi = new ByteArrayInputStream(srcdata);
			BufferedInputStream in = new BufferedInputStream(bi);

			if (in == null) {
				throw new CryptoException((short) 18,
						"source data is invalid");
			}

			int theByte = 0;
			// Feeds the digest one byte at a time. Empty input skips the loop and yields the
			// digest of an empty message, while null input fails when the stream is built and
			// comes back as code 18.
			while ((theByte = in.read()) != -1) {
				md.update((byte) theByte);
			}
			in.close();

			byte[] theDigest = md.digest();

			return theDigest;
		} catch (CryptoException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 18, e.getMessage());
		}
	}

	/**
	 * Returns {encoded public key, encoded private key}, in that order. length is passed straight
	 * to the generator, for example 1024 for a 1024-bit RSA modulus.
	 */
	public byte[][] genKeyPair(int alg, int length) throws CryptoException {

		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(
					CryptoHandler.getDesc(alg), "INFOSEC");
			if (keyPairGen == null) {
				throw new CryptoException(
						(short) 19,
						"KeyPairGenerator construct fail");
			}

			keyPairGen.initialize(length, new SecureRandom());
			KeyPair keyPair = keyPairGen.generateKeyPair();
			if (keyPair == null) {
				throw new CryptoException(
						(short) 19,
						"KeyPair generator fail");
			}

			PublicKey pubKey = keyPair.getPublic();
			PrivateKey privKey = keyPair.getPrivate();

			byte[] bResult2 = CryptoUtil.getPrivateKey(privKey);
			byte[] bResult1 = CryptoUtil.getPublicKey(pubKey);
			// The private key is encoded first, but it is stored at index 1. Callers rely on this
			// index order.
			byte[][] bResult = new byte[][] { bResult1, bResult2 };

			return bResult;
		}

		catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 19,
					e.getMessage());
		}
	}

	/**
	 * length is in bits, so kmcEnv's 256 gives a 32-byte AES key. A fresh SecureRandom seeds each
	 * call.
	 */
	public byte[] genSecretKey(int alg, int length) throws CryptoException {
		try {
			String strAlg = CryptoHandler.getDesc(alg);
			KeyGenerator keyGenerator = KeyGenerator.getInstance(strAlg,
					"INFOSEC");
			if (keyGenerator == null) {
				throw new CryptoException((short) 20,
						"KeyGenerator construct fail");
			}

			keyGenerator.init(length, new SecureRandom());
			SecretKey key = keyGenerator.generateKey();
			if (key == null) {
				throw new CryptoException((short) 20,
						"SecretKey generator fail");
			}

			return key.getEncoded();
		} catch (CryptoException ce) {
			ce.printStackTrace();

			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 20, e
					.getMessage());
		}
	}

	public byte[] genSecretKey(int alg, int length, String pass)
			throws CryptoException {
		try {

			String strAlg = CryptoHandler.getDesc(alg);

			// pass.getBytes() uses the platform default charset, so the same password can give
			// different key bytes on machines with different defaults.
			SecretKeySpec keySpec = new SecretKeySpec(pass.getBytes(), strAlg);

			// This uses the default provider list, not INFOSEC. Whether the password bytes fit the
			// algorithm's key length is checked by the factory.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(strAlg);
			if (keyFactory == null)
				throw new CryptoException((short) 20,
						"SecretKeyFactory construct fail");

			SecretKey sk = keyFactory.generateSecret(keySpec);
			if (sk == null)
				throw new CryptoException((short) 20,
						"SecretKey generator fail");
			return sk.getEncoded();

		} catch (CryptoException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CryptoException((short) 20, e
					.getMessage());
		}
	}

	/**
	 * The transformation is only the algorithm name, so mode and padding are the provider defaults
	 * for that name. decrypt must be called with the same alg, key and iv.
	 */
	public byte[] encrypt(int alg, byte[] key, byte[] plaindata, byte[] iv)
			throws CryptoException {
		try {
			String strAlg = CryptoHandler.getDesc(alg);

			SecretKey sk = new SecretKeySpec(key, strAlg);
			Cipher c = Cipher.getInstance(strAlg, "INFOSEC");
			if (c == null) {
				throw new CryptoException((short) 10,
						"Cipher construct fail");
			}

			byte[] edata = null;
			// The IV is applied only to non-RC4 algorithms when one is given. RC4, or a null iv,
			// starts the cipher without parameters.
			if (alg != CryptoHandler.RC4 && iv != null) {
				IvParameterSpec paramSpec = new IvParameterSpec(iv);

				c.init(Cipher.ENCRYPT_MODE, sk, paramSpec);
				edata = c.doFinal(plaindata);
			} else {
				c.init(Cipher.ENCRYPT_MODE, sk);
				edata = c.doFinal(plaindata);
			}
			return edata;
		} catch (CryptoException ce) {
			ce.printStackTrace();

			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 10, e
					.getMessage());
		}
	}

	public byte[] decrypt(int alg, byte[] key, byte[] encdata, byte[] iv)
			throws CryptoException {
		try {
			String strAlg = CryptoHandler.getDesc(alg);

			SecretKey sk = new SecretKeySpec(key, strAlg);
			Cipher c = Cipher.getInstance(strAlg, "INFOSEC");
			if (c == null) {
				throw new CryptoException((short) 11,
						"Cipher construct fail");
			}

			byte[] dedata = null;
			// This mirrors the IV rule in encrypt, so a decrypt call given a different iv or alg
			// than its encrypt call will not recover the plaintext.
			if (alg != CryptoHandler.RC4 && iv != null) {
				IvParameterSpec paramSpec = new IvParameterSpec(iv);

				c.init(Cipher.DECRYPT_MODE, sk, paramSpec);
				dedata = c.doFinal(encdata);
			} else {
				c.init(Cipher.DECRYPT_MODE, sk);
				dedata = c.doFinal(encdata);
			}
			return dedata;
		} catch (CryptoException ce) {
			ce.printStackTrace();

			throw ce;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CryptoException((short) 11, e
					.getMessage());
		}
	}    
	
    private static char[] charnumber = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Returns a decimal integer with exactly len digits, or 0 if the SHA1PRNG/SUN generator can't
     * be obtained.
     */
    public BigInteger genLongRandom(int len) {
        SecureRandom secrandom = null;
        try {
        	 secrandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
        	 // 随机数上线
        	 String strUpper = "9"; 
        	 // 随机数下限
        	 String strLower = "1";
		     // Builds the bounds as strings: for len=3, upper is 999 and lower is 100. If len is 1
		     // or less, the loop doesn't run, giving 9 and 1.
		     for (int i = 0; i < len - 1; i++) {
		    	 strUpper += "9";
		         strLower += "0";
		     }
		     BigDecimal upper = new BigDecimal(strUpper);
		     BigDecimal lower = new BigDecimal(strLower);
		     // 随机小数取 4 * len + 64 位, 不止一个 double 的 53 位
		     int bits = 4 * len + 64;
		     BigDecimal biRandom = new BigDecimal(new BigInteger(bits, secrandom))
		     		.divide(new BigDecimal(BigInteger.ONE.shiftLeft(bits)));
		     // Scales the fraction into [lower, upper). For len=3 a fraction of 0.5 gives 100 +
		     // 0.5*899 = 549.5, which truncates to 549, so results range from 100 to 998.
		     biRandom = biRandom.multiply(upper.subtract(lower)).add(lower);
             
             // 把获得的随机数转换为BigInteger
             return biRandom.toBigInteger();
        } catch(Exception ex) {
            ex.printStackTrace();
            // The 0 returned here has fewer than len digits, so callers can tell that generation
            // failed.
            return BigInteger.valueOf(0);
        }
    }
    
    /**
     * Times 100001 calls of genLongRandom(30) by printing the clock before and after. The
     * generated values are discarded.
     */
    public static void main(String[] argv) {
        SoftCryptImpl sc = new SoftCryptImpl();
        BigInteger big = null;
        System.out.println(new Date(System.currentTimeMillis()));
        for (int i = 0; i <= 100000; i++) {
            big = sc.genLongRandom(30);
        }
        System.out.print(new Date(System.currentTimeMillis()));
    } 
}
