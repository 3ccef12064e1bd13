/*
 * Read-only holder of the server's app settings. anonymous and payment_enabled are ints tested
 * against 1, and an int field that is never set stays 0, which counts as off. The five splash
 * images are five separate strings rather than a list, so each guide page is read through its own
 * getter.
 */
package com.zalbezo.needs.logic.Model;

/**
 * The server's app settings: anonymous and payment_enabled are 1 when on; logo is the start
 * page image, splash1..splash5 the guide pages, uitype the UI style and about the about text.
 */
public class serverConfig {

	private int anonymous;
	private int payment_enabled;
	private String logo;
	private String uitype;
	private String splash1;
	private String splash2;
	private String splash3;
	private String splash4;
	private String splash5;
	private String about;

	public int getAnonymous() {
		return anonymous;
	}
	public int getPayment_enabled() {
		return payment_enabled;
	}
	public String getLogo() {
		return logo;
	}
	public String getUitype() {
		return uitype;
	}
	public String getSplash1() {
		return splash1;
	}
	public String getSplash2() {
		return splash2;
	}
	public String getSplash3() {
		return splash3;
	}
	public String getSplash4() {
		return splash4;
	}
	public String getSplash5() {
		return splash5;
	}
	public String getAbout() {
		return about;
	}
}
