/*
 * Named ArrayList of TalkPost items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetTalkPostList extends ArrayList<TalkPost>  {

}
