/*
 * Checked exception pairing its message with a short numeric code read through getCode.
 */
package cn.com.brivotia.netcert.crypto;

public class CryptoException extends Exception {

	private short code;

	public CryptoException(short code, String message) {
		super(message);
		this.code = code;
	}

	public short getCode() {
		return code;
	}
}
