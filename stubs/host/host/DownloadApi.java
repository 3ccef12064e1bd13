/*
 * Part of the stand-in server (see StandInServer): downloads: media for the download kinds and quota sync.
 */
package host;

public class DownloadApi {

	static void register(StandInServer s) {
	}
}
