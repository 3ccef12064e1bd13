/*
 * Part of the stand-in server (see StandInServer): lesson positions, quotas, play logs and the media files.
 */
package host;

public class PlayApi {

	static void register(StandInServer s) {
	}
}
