// Stand-in for the INFOSEC library's class of this name, which no registry serves: it hands the work on to Bouncy Castle.
package cn.com.brivotia.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

public class DEROutputStream extends FilterOutputStream {

	public DEROutputStream(OutputStream out) {
		super(out);
	}

	public void writeObject(ASN1Encodable obj) throws IOException {
		out.write(obj.toASN1Primitive().getEncoded(ASN1Encoding.DER));
	}
}
