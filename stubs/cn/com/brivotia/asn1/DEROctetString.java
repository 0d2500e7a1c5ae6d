// Stand-in for the INFOSEC library's class of this name, which no registry serves: it hands the work on to Bouncy Castle.
package cn.com.brivotia.asn1;

public class DEROctetString extends org.bouncycastle.asn1.DEROctetString {

	public DEROctetString(byte[] string) {
		super(string);
	}
}
