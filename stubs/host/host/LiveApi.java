/*
 * Part of the stand-in server (see StandInServer): live lessons and chat.
 */
package host;

public class LiveApi {

	static void register(StandInServer s) {
	}
}
