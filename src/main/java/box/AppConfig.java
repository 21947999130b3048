/*
 * Reads the MIDlet's application properties into static fields that the rest of the app uses.
 * loadAppProperties sets the friend number, the WAP link and the Trurl and Votk values, then calls
 * loadReleases to gather numbered release name and code pairs into two parallel vectors. It must
 * run before any release getter, because those vectors are null until then.
 */
package box;

import engine.Resources;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

final class AppConfig {

	public static String friendNumber, wapLink, trUrl, voteUrl;
	
	public static boolean enabled;

	private static Vector releaseNames;

	private static Vector releaseCodes;
	
	public static final void loadAppProperties(MIDlet m) {
		m.getAppProperty("ProviderID");

		try {
			friendNumber = Resources.decode(m
					.getAppProperty("FriendSMS"));
		} catch (Exception e) {
			friendNumber = null;
		}
		
		
		String linkName;
		if ((linkName = m.getAppProperty("WapLinkName")) != null) {
			wapLink = m.getAppProperty(linkName);
		}
		
		loadReleases(m);
		trUrl = m.getAppProperty("Trurl");
		voteUrl = m.getAppProperty("Votk");
	}

	private static final void loadReleases(MIDlet m) {
		releaseNames = new Vector();
		releaseCodes = new Vector();
		
		// Pairs are read from index 1 up to the first index where either decoded value is null or
		// decoding throws, so properties for 1, 2 and 4 load only two pairs.
		int i = 1;
		for (;;) {
			try {
				String name = Resources.decode(m
						.getAppProperty("Release-Name-"
								+ i));
				String code = Resources.decode(m
						.getAppProperty("Release-Code-"
								+ i));
				if ((name == null) || (code == null)) {
					break;
				}
				releaseNames.addElement(name);
				releaseCodes.addElement(code);
				i++;
			} catch (Throwable t) {
				break;
			}
		}
	}

	public static final String getReleaseName(int aIndex) {
		return (String) releaseNames.elementAt(aIndex);
	}

	public static final String getReleaseCode(int aIndex) {
		return (String) releaseCodes.elementAt(aIndex);
	}

	public static final int getReleaseCount() {
		return releaseNames.size();
	}
	
	
}
