/*
 * Declares the software crypto operations returned by CryptoHandler.getSoftCrypto: RSA encryption,
 * signing and verifying with keys passed as encoded bytes, PKCS#7 signing, digests, key
 * generation, and symmetric ciphers chosen by CryptoHandler's integer codes. Every operation
 * except genLongRandom signals failure with CryptoException.
 */
package cn.com.brivotia.netcert.crypto.interfaces;

import cn.com.brivotia.netcert.crypto.CryptoException;

import java.math.BigInteger;
import java.security.cert.Certificate;

public abstract class SoftCryptoAdapter {

	public abstract byte[] encryptWithRSAPubkey(byte[] pubkey, byte[] value)
			throws CryptoException;

	public abstract byte[] sign(byte[] priKey, byte[] srcdata)
			throws CryptoException;

	public abstract boolean verify(byte[] pubkey, byte[] srcdata,
			byte[] signeddata) throws CryptoException;

	public abstract byte[] p7sign(byte[] priKey, Certificate[] certChain,
			byte[] srcdata) throws CryptoException;

	public abstract byte[] kmcEnv(byte[] pubkey, byte[] srcdata)
			throws CryptoException;

	public abstract byte[] hash(int alg, byte[] srcdata)
			throws CryptoException;

	/**
	 * Length is in bits; callers read the encoded public key at index 0 and the private key at
	 * index 1.
	 */
	public abstract byte[][] genKeyPair(int alg, int length)
			throws CryptoException;

	public abstract byte[] genSecretKey(int alg, int length)
			throws CryptoException;

	public abstract byte[] genSecretKey(int alg, int length, String pass)
			throws CryptoException;

	public abstract byte[] encrypt(int alg, byte[] key, byte[] plaindata,
			byte[] iv) throws CryptoException;

	public abstract byte[] decrypt(int alg, byte[] key, byte[] encdata,
			byte[] iv) throws CryptoException;

	public abstract BigInteger genLongRandom(int len);
}
