// Stand-in for the ad consent service that GDPRReqMgr asks: no network; the answer is the system property consent.required.
package com.google.ads.consent;

/**
 * Says whether the user is in a region where consent to personalised ads is required.
 */
public final class ConsentInformation {

	/** System property: "true" or "1" = consent required; "error" = the check fails; anything else or unset = not required. */
	public static final String PROP_CONSENT_REQUIRED = "consent.required";

	private ConsentInformation() {
	}

	/**
	 * @return true if consent is required
	 * @throws IllegalStateException when the property is "error", standing for an unreachable service
	 */
	public static boolean isConsentRequired() {
		String value = System.getProperty(PROP_CONSENT_REQUIRED, "false").trim();
		if (value.equalsIgnoreCase("error")) {
			throw new IllegalStateException("consent service unavailable (" + PROP_CONSENT_REQUIRED + "=error)");
		}
		return value.equalsIgnoreCase("true") || value.equals("1");
	}
}
