/*
 * Part of the stand-in server (see StandInServer): notes, evaluations, discussions and messages.
 */
package host;

public class NoteApi {

	static void register(StandInServer s) {
	}
}
