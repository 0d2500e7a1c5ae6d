// Stand-in for the INFOSEC library's class of this name, which no registry serves: it hands the work on to Bouncy Castle.
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class DERConstructedSequence implements ASN1Encodable {

	private ASN1EncodableVector objects = new ASN1EncodableVector();

	public void addObject(ASN1Encodable obj) {
		objects.add(obj);
	}

	public ASN1Primitive toASN1Primitive() {
		return new DERSequence(objects);
	}
}
