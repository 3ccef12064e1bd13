/*
 * Drives a student through live lessons on the app while the test plays the teacher and other
 * members through the same room and chat client APIs, each its own room handle or client. enter()
 * signs in a new student, opens course 5's page by link and then the live lesson, and waits until
 * the app is in the room, the chat and the portal's online list. Helpers let the teacher join the
 * room, join the chat room and send messages; the tests then check the online count, member list,
 * chat, video and screen views, hand raising, leaving and being replaced. Courses added to the
 * server state are listed so close() can remove them again.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaNix.MeetingEvent.MeetingManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalbezo.needs.app.ui.InteractiveLiveActivity;
import com.zalbezo.needs.app.ui.NDMyCourseListActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.view.LiveUserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.tee3.avd.Device;
import cn.tee3.avd.MAudio;
import cn.tee3.avd.MChat;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.MUserManager;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import host.Host;
import host.LiveApi;
import host.StandInServer;
import host.User;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Live lessons (issue 8), from the app's start: a new user opens live lesson 5001 of course 5
 * from the course page. The teacher (seed user 9) is another machine: its room handle and chat
 * client are the stand-in SDKs' second members.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	private final Host host = new Host();
	private final StandInServer server = host.server();
	private User student;
	private Room teacher;
	private RongIMClient teacherChat;
	/**
	 * Messages the teacher's chat client got; a null entry marks the chat-room join succeeding,
	 * and teacherChats() clears the list after seeing it.
	 */
	private final List<Message> teacherGot = new ArrayList<Message>();
	/**
	 * The server state's courses array is changed in place, so each added course is kept here for
	 * close() to remove.
	 */
	private final List<JsonElement> addedCourses = new ArrayList<JsonElement>();

	@After
	public void close() {
		host.close();
		if (teacher != null) {
			// The teacher exists only after teacherJoins() or teacherChats(), hence the null
			// checks.
			Room.destoryRoom(teacher);
		}
		if (teacherChat != null) {
			teacherChat.disconnect();
		}
		for (JsonElement c : addedCourses) {
			server.state.array("courses").remove(c);
		}
	}

	private void signIn() {
		student = server.state.newUser();
		student.nickname = "张同学";
		// The avatar string keeps its placeholder as it is, for the server to resolve.
		student.avatar = "{base}/img/avatar.png";
		host.signedIn(student);
	}

	/** Signs a new user in, opens course 5's page from the home page and its live lesson. */
	private InteractiveLiveActivity enter() {
		signIn();
		host.link("showweb:[\"showCourseDetail\",{\"id\":\"5\"}]");
		host.waitFor("course page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		return openLesson();
	}

	/** A portal call as the user's web pages make it. */
	private String portal(String path, String form) {
		return host.portal(student, path, form);
	}

	/** Live lesson 5001 as the course page has it (from its chapter list). */
	private String lesson() {
		// The lesson is taken from the portal's chapter list, so the app gets the same JSON as
		// when the course page opens it.
		JsonArray chapters = JsonParser.parseString(portal("course_chapter_list", "courseId=5")).getAsJsonArray();
		return chapters.get(0).getAsJsonObject().getAsJsonArray("lessons").get(0).toString();
	}

	private InteractiveLiveActivity openLesson() {
		host.link("shownative:[\"showLiveCourse\"," + lesson() + "]");
		// All three must hold: the live screen on top, the room giving the app a "me", and the
		// portal listing the student online in lesson 5001.
		host.waitFor("in the room and the chat", 20, () -> host.top() instanceof InteractiveLiveActivity
				&& MeetingManager.getInstance().getMe() != null && LiveApi.online("5001").contains(student.id));
		return (InteractiveLiveActivity) host.top();
	}

	private void teacherJoins() {
		teacher = Room.obtain("5001");
		// join() returns 0 on success; the callback is not needed, so it does nothing.
		assertEquals(0, teacher.join(new cn.tee3.avd.User("9", "孙磊", ""), "", r -> {
		}));
	}

	private void teacherChats() {
		teacherChat = new RongIMClient(LiveApi.IM_APP_KEY);
		teacherChat.listen((m, left) -> teacherGot.add(m));
		teacherChat.connectClient(LiveApi.imToken(server.state.userById("9")), new RongIMClient.ConnectCallback() {
			public void onTokenIncorrect() {
			}

			public void onSuccess(String userId) {
				teacherChat.joinChatRoom(LiveApi.chatRoom("5001"), -1, new RongIMClient.OperationCallback() {
					public void onSuccess() {
						// The null lets the wait below tell the chat-room join apart from any
						// message.
						teacherGot.add(null);
					}

					public void onError(RongIMClient.ErrorCode e) {
					}
				});
			}

			public void onError(RongIMClient.ErrorCode e) {
			}
		});
		host.waitFor("teacher in the chat room", 10, () -> teacherGot.contains(null));
		teacherGot.clear();
	}

	private void teacherSays(String text) {
		TextMessage m = TextMessage.obtain(text);
		// The extra carries the sender's user info, which the app reads to show the sender's name
		// on the row.
		m.setExtra("{\"userInfo\":{\"user_id\":\"9\",\"user_name\":\"孙磊\",\"user_portraitUri\":\"\",\"node_id\":\"\"}}");
		teacherChat.sendMessage(Conversation.ConversationType.CHATROOM, LiveApi.chatRoom("5001"), m, "", "",
				new RongIMClient.SendMessageCallback() {
					public void onSuccess(Integer id) {
					}

					public void onError(Integer id, RongIMClient.ErrorCode e) {
					}
				}, new RongIMClient.ResultCallback<Message>() {
					public void onSuccess(Message message) {
					}

					public void onError(RongIMClient.ErrorCode e) {
					}
				});
	}

	/** The list row that shows this text. */
	private View row(String text) {
		View v = host.viewWithText(text);
		// Climbs from the text view to the direct child of the ListView, which is the row; the
		// text must be inside a list.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private String text(View row, String id) {
		return ((TextView) row.findViewById(Host.id(id))).getText().toString();
	}

	private String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void entersTheLiveLessonFromTheCoursePage() {
		enter();
		assertEquals(student.id, MeetingManager.getInstance().getMe().getUserId());
		assertEquals("张同学", MeetingManager.getInstance().getMe().getUserName());
		assertTrue(host.shows(Host.id("ilive_handsup")));
		assertTrue(host.shows(Host.id("talk_input")));
	}

	@Test
	public void theOnlineCountFollowsWhoComesAndGoes() {
		enter();
		TextView count = host.view(Host.id("ilive_user_count"));
		// Counts are read from the label text, so the waits match its exact format.
		host.waitFor("one online", 10, () -> "在线 1 人".equals(count.getText().toString()));
		User other = server.state.userById("2");
		// Another user's portal online and offline calls change the count the app shows, with no
		// room join.
		host.portal(other, "ims/user/online", "lessonId=5001");
		host.waitFor("two online", 10, () -> "在线 2 人".equals(count.getText().toString()));
		host.portal(other, "ims/user/offline", "lessonId=5001");
		host.waitFor("one online again", 10, () -> "在线 1 人".equals(count.getText().toString()));
	}

	@Test
	public void membersAreListedWithMicAndDeviceAndFollowJoinsAndLeaves() {
		enter();
		host.click(Host.id("ilive_tab_user"));
		teacherJoins();
		// The member list lives on the user tab, so the tab is opened first; two rows are the
		// student and the teacher.
		host.waitFor("teacher listed", 10, () -> host.shows(Host.id("user_list")) && ((ListView) host.view(Host.id("user_list"))).getChildCount() == 2);
		assertEquals(0, MAudio.getAudio(teacher).openMicrophone());
		Room other = Room.obtain("5001");
		assertEquals(0, other.join(new cn.tee3.avd.User("2", "王芳", ""), "", r -> {
		}));
		host.waitFor("three members, avatars fetched", 10, () -> ((ListView) host.view(Host.id("user_list"))).getChildCount() == 3
				&& LiveUserFragment.mUserInfoList.containsKey("9") && LiveUserFragment.mUserInfoList.containsKey(student.id));
		// Only the teacher opened a microphone, so only the teacher's row shows the voice icon.
		assertTrue(row("孙磊").findViewById(Host.id("voice_open")).isShown());
		assertFalse(row("张同学").findViewById(Host.id("voice_open")).isShown());
		// the app user is in the lesson from the phone; the teacher is not
		assertTrue(row("张同学").findViewById(Host.id("user_login_device")).isShown());
		assertFalse(row("孙磊").findViewById(Host.id("user_login_device")).isShown());
		// The teacher's avatar URL comes from the user info the app fetched for that member.
		assertTrue(LiveUserFragment.mUserInfoList.get("9").getIm_avatarUrl().endsWith("/img/teacher.png"));
		Room.destoryRoom(other);
		// Destroying the other room handle takes that member out of the list.
		host.waitFor("王芳 gone", 10, () -> ((ListView) host.view(Host.id("user_list"))).getChildCount() == 2);
	}

	@Test
	public void chatShowsOwnAndOthersMessagesWithFaces() {
		enter();
		teacherChats();
		host.click(Host.id("talk_send"));
		// An empty input gives a toast and sends nothing, so no message is listed.
		assertEquals("你还没有说话哦~~", lastToast());
		assertEquals(0, MeetingManager.getInstance().getListMsg().size());

		host.type(Host.id("talk_input"), "大家好");
		host.click(Host.id("emoji"));
		// The face grid is the first page of the pager inside the emoji view; item 0 adds its face
		// token to the input.
		GridView faces = (GridView) ((ViewPager) ((ViewGroup) host.view(Host.id("emo_gridview"))).getChildAt(0)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		String sent = ((TextView) host.view(Host.id("talk_input"))).getText().toString();
		assertTrue(sent, sent.contains("[微笑]") && sent.contains("大家好"));
		host.click(Host.id("talk_send"));
		View mine = row(sent);
		assertTrue(mine.findViewById(Host.id("sendType")).isShown());
		CharSequence shown = ((TextView) mine.findViewById(Host.id("sendtv"))).getText();
		// The face token is drawn as one image span in the sent row; the time is shown as HH:MM.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		assertTrue(text(mine, "sendtime").matches("\\d\\d:\\d\\d"));

		host.waitFor("teacher got it", 10, () -> teacherGot.size() == 1);
		TextMessage got = (TextMessage) teacherGot.get(0).getContent();
		// The teacher gets the text as typed, face token included, with the student as sender and
		// the student's name in the extra.
		assertEquals(sent, got.getContent());
		assertEquals(student.id, teacherGot.get(0).getSenderUserId());
		assertTrue(got.getExtra().contains("\"user_name\":\"张同学\""));

		teacherSays("请看第一页");
		host.waitFor("teacher's message", 10, () -> MeetingManager.getInstance().getListMsg().size() == 2);
		// The short settle lets the list draw the new row before it is looked up by its text.
		host.settle(200);
		View theirs = row("请看第一页");
		assertTrue(theirs.findViewById(Host.id("recvType")).isShown());
		assertEquals("孙磊", text(theirs, "sendname"));
		// the room's own chat shows too
		teacherJoins();
		host.waitFor("teacher in the room", 10, () -> MeetingManager.getInstance().findUserByUserId("9") != null);
		// A message sent through the room's own chat lands in the same message list as the chat
		// client's ones.
		assertEquals(0, MChat.getChat(teacher).sendPublicMessage("能听到吗"));
		host.waitFor("room message", 10, () -> MeetingManager.getInstance().getListMsg().size() == 3);
		host.settle(200);
		assertEquals("孙磊", text(row("能听到吗"), "sendname"));
	}

	@Test
	public void teachersCameraAndScreenAreShownAndTheScreenZooms() {
		InteractiveLiveActivity a = enter();
		teacherJoins();
		MVideo video = MVideo.getVideo(teacher);
		assertEquals(0, video.publishLocalCamera(MVideo.CameraType.front));
		host.settle(300);
		// Publishing the camera alone shows nothing; the remote view only takes the device after
		// its camera data is updated.
		assertEquals("", a.getRemoteFrg().getDeviceId());
		assertEquals(0, video.updateCameraData("9_front", 0x40, ""));
		host.waitFor("camera shown", 10, () -> "9_front".equals(a.getRemoteFrg().getDeviceId()));
		assertTrue(host.shows(Host.id("ilive_remote_container")));
		assertTrue(a.getRemoteFrg().getRenderer().toString().contains("device=9_front"));

		// The screen share gets its own device id, which the screen view then renders.
		MScreen.ScreenWindow screen = MScreen.getScreen(teacher).publishScreen(0x80, "ppt");
		host.waitFor("screen shown", 10, () -> screen.getId().equals(a.getScreenFrg().getDeviceId()));
		assertTrue(a.getScreenFrg().getRenderer().toString().contains("device=" + screen.getId()));

		View v = (View) a.getScreenFrg().getView().findViewById(Host.id("videoliveView")).getParent();
		int w = v.getResources().getDisplayMetrics().widthPixels;
		int h = v.getResources().getDisplayMetrics().heightPixels;
		// a drag across the screen is no tap: the tools stay as they are
		View tools = a.findViewById(Host.id("ilive_tools"));
		int toolsShown = tools.getVisibility();
		long t = SystemClock.uptimeMillis();
		// The finger moves 200 px along x between down and up, so this is a drag, not a tap, and
		// the tools keep their visibility.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 50, 0));
		host.settle(400);
		assertEquals(toolsShown, tools.getVisibility());
		doubleTap(v);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		// Zoomed, the view is twice the screen width, and its margins of −w/2 and −h/2 centre it;
		// for w = 1080 that is width 2160 and left margin −540.
		assertEquals(2 * w, p.width);
		assertEquals(-w / 2, p.leftMargin);
		assertEquals(-h / 2, p.topMargin);
		doubleTap(v);
		// A second double tap restores full width and no left margin.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, p.width);
		assertEquals(0, p.leftMargin);

		assertEquals(0, video.unpublishLocalCamera());
		host.waitFor("camera gone", 10, () -> !host.shows(Host.id("ilive_remote_container")));
	}

	private void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// The second down is 150 ms after the first, inside the platform's double-tap timeout, and
		// at the same point, so the pair reads as a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	private Map<String, String> lastPortalMessage() {
		// Throws on an empty list; callers check for emptiness first or wait after a message is
		// known to exist.
		return LiveApi.messages.get(LiveApi.messages.size() - 1);
	}

	@Test
	public void handRaisedGetsTheMicAndCameraOpensSwitchesAndCloses() {
		InteractiveLiveActivity a = enter();
		teacherJoins();
		String key = "audio-apply-" + student.id;
		host.click(Host.id("ilive_mic"));
		// The mic stays locked until the hand is raised and the teacher allows it.
		assertEquals("请先举手，等老师允许发言", lastToast());

		host.click(Host.id("ilive_handsup"));
		assertEquals("放下", ((Button) host.view(Host.id("ilive_handsup"))).getText().toString());
		host.waitFor("portal told", 10, () -> !LiveApi.messages.isEmpty() && lastPortalMessage().containsKey(key));
		// Raising the hand sends status 1 for this student's key to the portal with the lesson id,
		// and puts the same status in the room's app data.
		assertEquals("{\"user_id\":\"" + student.id + "\",\"status\":1}", lastPortalMessage().get(key));
		assertEquals("5001", lastPortalMessage().get("lessonId"));
		assertTrue(teacher.getAppData(key).contains("\"status\":1"));

		// The teacher writing status 2 is the permission; the app opens and publishes the mic, and
		// the button offers to close it.
		teacher.updateAppData(key, "{\"user_id\":\"" + student.id + "\",\"status\":2}");
		host.waitFor("mic open", 10, () -> "闭麦".equals(((Button) host.view(Host.id("ilive_mic"))).getText().toString()));
		assertEquals("老师允许你发言了", lastToast());
		assertEquals(Device.DeviceStatus.published, MAudio.getAudio(teacher).getRemoteMicrophoneStatus(student.id));
		host.click(Host.id("ilive_mic"));
		host.waitFor("mic closed", 10, () -> "开麦".equals(((Button) host.view(Host.id("ilive_mic"))).getText().toString()));

		host.click(Host.id("ilive_camera"));
		host.waitFor("own camera shown", 10, () -> a.getLocalFrg().getRenderer().toString().contains("device=" + student.id + "_front"));
		assertTrue(host.shows(Host.id("ilive_local_container")));
		assertTrue(MVideo.getVideo(teacher).isCameraPublished(student.id + "_front"));
		host.click(Host.id("ilive_switch_camera"));
		// Switching publishes the back camera under the student's id, in place of the front one.
		host.waitFor("back camera published", 10, () -> MVideo.getVideo(teacher).isCameraPublished(student.id + "_back"));
		host.click(Host.id("ilive_camera"));
		host.waitFor("camera closed", 10, () -> MVideo.getVideo(teacher).getPublishedCameras().isEmpty());
		assertFalse(host.shows(Host.id("ilive_local_container")));

		host.click(Host.id("ilive_handsup"));
		// Putting the hand down sends status 0 for the same key.
		host.waitFor("hand down told", 10, () -> lastPortalMessage().get(key).contains("\"status\":0"));
	}

	@Test
	public void leavingTellsRoomChatAndPortalAndTheLessonOpensAgain() {
		enter();
		teacherJoins();
		teacherChats();
		host.waitFor("teacher sees the student", 10, () -> MUserManager.getUserManager(teacher).getUser(student.id) != null);
		host.click(Host.id("ilive_leave"));
		host.waitFor("back on the course page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		// The live screen is finished, not just hidden under the course page.
		assertFalse(host.has(InteractiveLiveActivity.class));
		host.waitFor("room and portal told", 10, () -> MUserManager.getUserManager(teacher).getUser(student.id) == null
				&& !LiveApi.online("5001").contains(student.id));
		teacherSays("还在吗");
		host.settle(300);
		// After leaving, the chat room no longer delivers, so the teacher's message is not listed.
		assertEquals(0, MeetingManager.getInstance().getListMsg().size());

		openLesson();
		host.waitFor("teacher sees the student again", 10, () -> MUserManager.getUserManager(teacher).getUser(student.id) != null);
	}

	@Test
	public void theSameUserJoiningElsewhereClosesTheLesson() {
		enter();
		Room elsewhere = Room.obtain("5001");
		// The student's own id joining from another handle makes the app close the lesson with a
		// toast.
		assertEquals(0, elsewhere.join(new cn.tee3.avd.User(student.id, "张同学", ""), "", r -> {
		}));
		host.waitFor("lesson closed", 10, () -> host.top() instanceof NDShowHtmlActivity);
		assertEquals("你已离开直播课", lastToast());
		Room.destoryRoom(elsewhere);
	}

	@Test
	public void theLiveVideoRouteConnectsTheChatAsTheSignedInUser() {
		signIn();
		host.link("showweb:[\"showCourseDetail\",{\"id\":\"5\"}]");
		host.waitFor("course page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		host.link("shownative:[\"showLiveVideo\"," + lesson() + "]");
		// This route only checks that the chat connects as the signed-in user, shown by the
		// portal's online list.
		host.waitFor("online in the chat", 10, () -> LiveApi.online("5001").contains(student.id));
	}


	@Test
	public void myLiveCoursesListAndPage() {
		signIn();
		JsonArray courses = server.state.array("courses");
		JsonObject live = null;
		for (JsonElement e : courses) {
			if ("5".equals(e.getAsJsonObject().get("id").getAsString())) {
				live = e.getAsJsonObject();
			}
		}
		// Ten copies of course 5 with ids "501" to "5010", each joined, so the live list needs a
		// second page.
		for (int i = 1; i <= 10; i++) {
			JsonObject c = live.deepCopy();
			c.addProperty("id", "50" + i);
			c.addProperty("title", "直播课 " + i);
			courses.add(c);
			addedCourses.add(c);
			portal("user_course_join", "courseId=50" + i);
		}
		portal("user_course_join", "courseId=5");
		host.link("shownative:[\"showMyCourseList\",{}]");
		host.waitFor("my courses", 10, () -> host.top() instanceof NDMyCourseListActivity);
		host.click(Host.id("my_course_tab_live"));
		int list = Host.id("fragment_my_course_live_list_view");
		// The first page's adapter count is 12, and loading more adds one, to 13.
		host.waitFor("first page", 10, () -> host.shows(list) && ((ListView) host.view(list)).getAdapter().getCount() == 12);
		View first = row("项目管理直播课");
		assertEquals("讲师:孙老师", text(first, "my_course_live_item_author"));
		// The row shows the teacher, current and maximum students, and no join button, since the
		// user has joined.
		assertEquals("12/30", text(first, "my_course_live_student_num_now_max"));
		assertFalse(first.findViewById(Host.id("my_course_live_item_join")).isShown());
		ListView l = host.view(list);
		// Scrolling near the end brings the load-more footer on screen so its text can be clicked.
		l.setSelection(l.getCount() - 2);
		host.settle(100);
		host.click("加载更多");
		host.waitFor("second page", 10, () -> ((ListView) host.view(list)).getAdapter().getCount() == 13);
		l.setSelection(l.getCount() - 2);
		host.settle(100);
		host.viewWithText("已加载全部");
		host.item(list, 1);
		// Tapping a joined course gives no "join first" toast.
		assertFalse("请先加入学习".equals(lastToast()));
	}
}
