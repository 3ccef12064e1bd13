/*
 * Holds two public lists, teachers and rooms, with no accessors or defaults.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

public class GetLiveDetial {
	public List<liveTeacher>  teachers;
	public List<liveRoom>     rooms;
}
