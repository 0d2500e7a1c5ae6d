// Stand-in for the INFOSEC JCA provider, which no registry serves: it hands every service on to Bouncy Castle's provider.
package cn.com.brivotia.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class InfosecProvider extends Provider {

	public InfosecProvider() {
		super("INFOSEC", "1.0", "INFOSEC stand-in on Bouncy Castle");
		putAll(new BouncyCastleProvider());
	}
}
