/*
 * Part of the stand-in server (see StandInServer): courses, catalogues, the course page and my courses.
 */
package host;

public class CourseApi {

	static void register(StandInServer s) {
	}
}
