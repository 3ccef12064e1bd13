/*
 * Part of the stand-in server (see StandInServer): share, pay, update and QR images.
 */
package host;

public class ShopApi {

	static void register(StandInServer s) {
	}
}
