/*
 * Sends the app's course, lesson, discussion, note, review, activity and study-log calls to the
 * server, one public method per call, and reports each reply only through the caller's
 * NDAnalyzeBackBlock. Every method follows the same sequence: create an NDBaseRequest, set its
 * endpoint name, fill a HashMap of string parameters, replace that map with the result of the
 * inherited PreprocessParams for the given context, attach a listener, and post it with NDNetwork.
 * The listener hands the common result and the response text to the inherited
 * analyzeDataWithResult, together with a model class chosen per call (or null) and the block. The
 * class keeps no fields, so calls do not depend on each other or on call order. Several methods
 * share one endpoint and differ only in which parameters they send.
 */
package com.zalbezo.needs.logic;

import android.content.Context;
import android.util.Log;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.NDBaseRequest;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDNetworkBackListener;
import com.zalbezo.needs.logic.Model.AddNote;
import com.zalbezo.needs.logic.Model.AddPostReply;
import com.zalbezo.needs.logic.Model.AddRating;
import com.zalbezo.needs.logic.Model.AddTalk;
import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.GetCoursecategorylist;
import com.zalbezo.needs.logic.Model.GetCourselist;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.GetLessonEvaluationList;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.GetTalkPostList;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.LogItem;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.logBack;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDBaseService;

import java.util.HashMap;

/**
 * 课程服务确认
 */
public class NDCourseImpl extends NDBaseService {

	
	
	/**
	 *  我的培训计划
	 * 
	 * @param page
	 * @param type
	 * @param sort
	 * @param block
	 * @param context
	 */
	public void my_course_list(String page,String type,String sort,final NDAnalyzeBackBlock<?> block,Context context){
		
		// All methods return void, so the caller sees the outcome only when the listener built
		// below calls back into block.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "my_course_list";
		HashMap<String, String> params = new HashMap<String, String>();
		// Optional filters are added only when StringUtils.isEmpty reports them non-empty, so an
		// unused filter leaves its key out of the map instead of sending a blank value; for
		// example, page "2" with type "" and sort "" gives a map holding only page=2.
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		if (!StringUtils.isEmpty(type)) {
			params.put("type", type);
		}
		if (!StringUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		// This assignment is overwritten on the next line, so what actually goes out is the map
		// PreprocessParams returns for this context, not the raw one built above.
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		// The anonymous listener captures block, which is why that parameter is final; it is the
		// only link from the reply back to the caller.
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// GetCourselist is named as the model class for the reply; my_course_list_search,
				// course_list and course_list_live name the same class, so their replies take the
				// same shape here.
				analyzeDataWithResult(comResult, htmlstring, GetCourselist.class, block);
			}
		};
		// The same context is used here as in PreprocessParams, so both steps see the same app
		// state.
		NDNetwork.post(requestModel, context);
		
	}
	
	

	/**
	 *  我的培训计划 搜索
	 * 
	 * @param page
	 * @param type
	 * @param sort
	 * @param key
	 * @param block
	 * @param context
	 */
	public void my_course_list_search(String page,String type,String sort,String key,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Same endpoint as my_course_list; the only extra is the optional key, so an empty key
		// makes this call send exactly what my_course_list would send.
		requestModel.requestUrl = "my_course_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		if (!StringUtils.isEmpty(type)) {
			params.put("type", type);
		}
		if (!StringUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		// The search text goes out under the name key and, like the other filters, is dropped when
		// empty.
		if (!StringUtils.isEmpty(key)) {
			params.put("key", key);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetCourselist.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	
	/**
	 * 获取课程分类
	 * 
	 * @param academyId
	 * @param categoryId
	 * @param block
	 * @param context
	 */
	public void course_category_list(String academyId,String categoryId,final NDAnalyzeBackBlock<?> block,Context context){
		// Reply is modelled as GetCoursecategorylist rather than a course list.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_category_list";
		HashMap<String, String> params = new HashMap<String, String>();
		// Both ids are optional; when both are empty the map reaches PreprocessParams with no
		// entries at all.
		if (!StringUtils.isEmpty(academyId)) {
			params.put("academyId", academyId);
		}
		if (!StringUtils.isEmpty(categoryId)) {
			params.put("categoryId", categoryId);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetCoursecategorylist.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}
	
	/**
	 * 获取课程信息
	 * 
	 * @param courseId
	 * @param block
	 * @param context
	 */
	public void getcourseBycourseId(String courseId,final NDAnalyzeBackBlock<?> block,Context context){
		NDBaseRequest requestModel = new NDBaseRequest();
		// The endpoint name contains a slash, unlike most names here; it is stored as given, and
		// joining it to a base address is left to the networking code.
		requestModel.requestUrl = "get/course";
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty courseId is simply not sent, so the request still goes out without any course
		// id.
		if (!StringUtils.isEmpty(courseId)) {
			params.put("courseId", courseId);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The model is the single course type, not a list wrapper, since one course is
				// requested by id.
				analyzeDataWithResult(comResult, htmlstring, course.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}
	
	
	/**
	 *  获取课程列表
	 * 
	 * @param page
	 * @param coursetype
	 * @param sort
	 * @param categoryId
	 * @param academyId
	 * @param recommended
	 * @param block
	 * @param context
	 */
	public void course_list(String page,String coursetype,String sort,String categoryId,String academyId,String recommended,final NDAnalyzeBackBlock<?> block,Context context){
		// Serves the general course listing with up to six optional filters; any combination of
		// them can be empty.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		// The coursetype argument is sent under the key type, the same key the my_course_list
		// calls use, so the server sees one parameter name for both.
		if (!StringUtils.isEmpty(coursetype)) {
			params.put("type", coursetype);
		}
		if (!StringUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		if (!StringUtils.isEmpty(categoryId)) {
			params.put("categoryId", categoryId);
		}
		if (!StringUtils.isEmpty(academyId)) {
			params.put("academyId", academyId);
		}
		if (!StringUtils.isEmpty(recommended)) {
			// recommended is passed through as the caller's string; no value is assumed here.
			params.put("recommended", recommended);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetCourselist.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	
	
	/**
	 *  获取直播列表
	 * 
	 * @param page
	 * @param type
	 * @param liveStatus
	 * @param sort
	 * @param block
	 * @param context
	 */
	public void course_list_live(String page,String type,String liveStatus,String sort,final NDAnalyzeBackBlock<?> block,Context context){
		NDBaseRequest requestModel = new NDBaseRequest();
		// Reuses the course_list endpoint, but offers liveStatus and none of categoryId, academyId
		// or recommended, so it cannot filter by category, academy or recommendation.
		requestModel.requestUrl = "course_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		if (!StringUtils.isEmpty(type)) {
			params.put("type", type);
		}
		if (!StringUtils.isEmpty(liveStatus)) {
			// liveStatus is sent only when non-empty; without it the call differs from course_list
			// only in which filters are available.
			params.put("liveStatus", liveStatus);
		}
		if (!StringUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetCourselist.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	
	
	
	/**
	 * 获取课程详细信息
	 * 
	 * @param cid
	 * @param activityCode
	 * @param block
	 * @param context
	 */
	public void course_summary(String cid,String activityCode,final NDAnalyzeBackBlock<?> block,Context context){
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_summary";
		HashMap<String, String> params = new HashMap<String, String>();
		// courseId is stored without an emptiness check, unlike activityCode; HashMap accepts null
		// values, so a null cid still yields a courseId entry with a null value.
		params.put("courseId", cid);
		if (!StringUtils.isEmpty(activityCode)) {
			params.put("activityCode", activityCode);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as coursesummary, distinct from the course type used by
				// getcourseBycourseId.
				analyzeDataWithResult(comResult, htmlstring, coursesummary.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}
	
	
	
	
	
	 
	 /**
	  * 课程章节内容
	  * 
	  * @param cid
	  * @param block
	  * @param context
	  */
	public void course_chapter_list(String cid,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_chapter_list";
		HashMap<String, String> params = new HashMap<String, String>();
		// The course id is the sole parameter and is stored unchecked, so the caller must supply
		// it.
		params.put("courseId", cid);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetChapterlist.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	
	
	/**
	 *  查询活动状态
	 * 
	 * @param activityCode
	 * @param block
	 * @param context
	 */
	public void queryActivityStatus(String activityCode,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Endpoint name with a slash, stored as given.
		requestModel.requestUrl = "activity/status";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityCode", activityCode);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// No model class is given (null), so what block receives for this reply is decided
				// entirely by analyzeDataWithResult.
				analyzeDataWithResult(comResult, htmlstring, null, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	
	
	/**
	 * 投票
	 * 
	 * @param activityCode
	 * @param courseId
	 * @param block
	 * @param context
	 */
	public void course_vote(String activityCode,String courseId,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// The vote is posted as a measure record on the activity's course.
		requestModel.requestUrl = "activity/course/measure/record";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityCode", activityCode);
		params.put("courseId", courseId);
		// measure is fixed at "1" for every call; the caller supplies only which activity and
		// course the vote is for.
		params.put("measure", "1");
		
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// Like queryActivityStatus, no model class is named for the reply.
				analyzeDataWithResult(comResult, htmlstring, null, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	

	
	/**
	 * 课程笔记列表
	 * 
	 * @param page
	 * @param courseId
	 * @param lessonId
	 * @param block
	 * @param context
	 */
	public void course_lesson_note_list(String page,String courseId,String lessonId,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// The endpoint name differs from the method name, and its reply uses GetLessonNoteList,
		// the same model as my_course_note_list.
		requestModel.requestUrl = "course_note_list";
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Only page is optional; courseId and lessonId below are always put, even when null or
		// empty.
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetLessonNoteList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}

	
	/**
	 *  申请报名
	 * 
	 * @param cId
	 * @param block
	 * @param context
	 */
   public void course_student_study_apply(String cId,String showname,String email,String idcard,String mobile,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Enrolment request: the course id is required, the contact fields are optional.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_student_study_apply";
		HashMap<String, String> params = new HashMap<String, String>();
		// Stored without a check, so the course id must be supplied by the caller.
		params.put("courseId", cId);
		if (!StringUtils.isEmpty(showname)) {
			// The Java parameter names differ from the server keys: showname goes out as showName
			// and, below, mobile as mobileNo, so renaming a key here changes what the server
			// receives.
			params.put("showName", showname);
		}
		if (!StringUtils.isEmpty(idcard)) {
			params.put("idcard", idcard);
		}
		if (!StringUtils.isEmpty(mobile)) {
			params.put("mobileNo", mobile);
		}
		if (!StringUtils.isEmpty(email)) {
			// email is checked last, but HashMap insertion order does not fix the order of
			// parameters in the map anyway.
			params.put("email", email);
		}

		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// No model class is named; success or failure reaches block via
				// analyzeDataWithResult alone.
				analyzeDataWithResult(comResult, htmlstring, null, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}
	
   
   /**
    * 更新课时学习
    * 
    * @param courseId
    * @param lessonId
    * @param position
    * @param status
    * @param block
    * @param context
    */
  public void my_course_lesson_position_update(String courseId,String lessonId,String position,String status,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Records how far the learner got in a lesson; courseId and lessonId are always sent,
		// position and status only when given.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "my_course_lesson_position_update";
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		// position and status are forwarded as strings exactly as passed; no range or unit is
		// checked here.
		if (!StringUtils.isEmpty(position)) {
			params.put("position", position);
		}
		if (!StringUtils.isEmpty(status)) {
			params.put("status", status);
		}
		
		
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as LessonQ.
				analyzeDataWithResult(comResult, htmlstring, LessonQ.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}
  
  
  
  /**
   * 最近学习课时
   * 
   * @param courseId
   * @param block
   * @param context
   */
public void my_course_lesson_position_last(String courseId,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Asks for the last lesson position within one course; the reply is modelled as a single
		// lesson.
		requestModel.requestUrl = "my_course_lesson_position_last";
		HashMap<String, String> params = new HashMap<String, String>();
		// The course id is put unconditionally and is the only parameter before preprocessing.
		params.put("courseId", courseId);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, lesson.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}
	
 
 /**
  *  课时讨论列表
  *  
  * @param page
  * @param courseId
  * @param lessonId
  * @param block
  * @param context
  */
public void course_lesson_thread_list(String page,String courseId,String lessonId,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Lists discussion threads for one lesson of one course.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_lesson_thread_list";
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike the other list calls, page is put without an emptiness check, so a null or empty
		// page is still sent as a page entry.
		params.put("page", page);
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// GetLessonDiscussionList is also the model for my_course_post_thread_list,
				// my_course_thread_one and my_course_thread_list, so all four replies share one
				// shape.
				analyzeDataWithResult(comResult, htmlstring, GetLessonDiscussionList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
		
	}


/**
 * 我的最新回复
 * 
 * @param page
 * @param block
 * @param context
 */
public void my_course_post_thread_list(String page,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// The only parameter is an optional page.
		requestModel.requestUrl = "my_course_post_thread_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetLessonDiscussionList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}



/**
 * 我的课程讨论（按课程和讨论筛选）
 * 
 * @param page
 * @param courseId
 * @param threadId
 * @param block
 * @param context
 */
public void my_course_thread_one(String page,String courseId,String threadId,final NDAnalyzeBackBlock<?> block,Context context){
	
	NDBaseRequest requestModel = new NDBaseRequest();
	// Shares the my_course_thread_list endpoint with my_course_thread_list; when courseId and
	// threadId are both empty, this call sends the same parameters as that method.
	requestModel.requestUrl = "my_course_thread_list";
	HashMap<String, String> params = new HashMap<String, String>();
	if (!StringUtils.isEmpty(page)) {
		params.put("page", page);
	}
	// courseId and threadId narrow the listing only when non-empty, so either can be used alone.
	if (!StringUtils.isEmpty(courseId)) {
		params.put("courseId", courseId);
	}
	if (!StringUtils.isEmpty(threadId)) {
		params.put("threadId", threadId);
	}

	requestModel.requestParams = params;
	requestModel.requestParams = PreprocessParams(params, context);
	
	requestModel.listener = new NDNetworkBackListener() {
		
		public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
			analyzeDataWithResult(comResult, htmlstring, GetLessonDiscussionList.class, block);
		}
	};
	NDNetwork.post(requestModel, context);
}

/**
 * 我的课程讨论
 * 
 * @param page
 * @param block
 * @param context
 */
public void my_course_thread_list(String page,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Same endpoint as my_course_thread_one but with page as the only possible parameter.
		requestModel.requestUrl = "my_course_thread_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetLessonDiscussionList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}



/**
 *  讨论回复列表
 * 
 * @param page
 * @param courseId
 * @param lessonId
 * @param threadId
 * @param block
 * @param context
 */
public void course_thread_post_list(String page,String courseId,String lessonId,String threadId,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Lists the replies of one thread; the three ids below are always put, only page is
		// optional.
		requestModel.requestUrl = "course_thread_post_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("threadId", threadId);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as GetTalkPostList, not as a discussion list.
				analyzeDataWithResult(comResult, htmlstring, GetTalkPostList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}


/**
 * 课时评价列表
 * 
 * @param page
 * @param courseId
 * @param block
 * @param context
 */
public void course_lesson_review_list(String page,String courseId,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Lists reviews for a course; no lesson id is sent, so the list covers the whole course.
		requestModel.requestUrl = "course_lesson_review_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		// courseId is stored unchecked, after the optional page.
		params.put("courseId", courseId);
		
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetLessonEvaluationList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}
    

/**
 *  讨论题主
 *  
 * @param courseId
 * @param lessonId
 * @param content
 * @param block
 * @param context
 */
public void course_thread_create(String courseId,String lessonId,String content,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Creates a new discussion thread under a lesson; all three caller values are stored
		// unchecked.
		requestModel.requestUrl = "course_thread_create";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("content", content);
		// type is fixed to "discussion" for every thread created here; the caller cannot set
		// another type.
		params.put("type", "discussion");
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as AddTalk.
				analyzeDataWithResult(comResult, htmlstring, AddTalk.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}


/**
 *  讨论回复
 * 
 * @param courseId
 * @param lessonId
 * @param threadId
 * @param content
 * @param block
 * @param context
 */
public void course_thread_post_create(String courseId,String lessonId,String threadId,String content,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Posts a reply into an existing thread, identified by course, lesson and thread id
		// together.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_thread_post_create";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("threadId", threadId);
		params.put("content", content);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as AddPostReply.
				analyzeDataWithResult(comResult, htmlstring, AddPostReply.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}


/**
 * 添加课程笔记
 * 
 * @param courseId
 * @param lessonId
 * @param content
 * @param block
 * @param context
 */
public void course_note_create(String courseId,String lessonId,String content,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Creates a note on a lesson; courseId, lessonId and content are all stored unchecked.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_note_create";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("content", content);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as AddNote, while note listings use GetLessonNoteList.
				analyzeDataWithResult(comResult, htmlstring, AddNote.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}

   /**
    * 添加课时评价
    * 
    * @param courseId
    * @param lessonId
    * @param rating
    * @param content
    * @param block
    * @param context
    */
 public void course_review_create(String courseId,String lessonId,String rating,String content,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Submits a review with a rating; the rating is forwarded as the caller's string, and no
		// range is checked here.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "course_review_create";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("rating", rating);
		params.put("content", content);
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		// Only the endpoint name is logged, under the tag requestUrl, not the parameters; it runs
		// before posting, so it is written on every call whatever the outcome.
		Log.i("requestUrl", requestModel.requestUrl);
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as AddRating.
				analyzeDataWithResult(comResult, htmlstring, AddRating.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}



/**
 * 我的笔记
 * 
 * @param page
 * @param block
 * @param context
 */
public void my_course_note_list(String page,final NDAnalyzeBackBlock<?> block,Context context){
		
		NDBaseRequest requestModel = new NDBaseRequest();
		// Lists the current user's notes; page is the only optional parameter.
		requestModel.requestUrl = "my_course_note_list";
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(page)) {
			params.put("page", page);
		}
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				analyzeDataWithResult(comResult, htmlstring, GetLessonNoteList.class, block);
			}
		};
		NDNetwork.post(requestModel, context);
	}

        
/**
 *  用户学习数据上传
 * 
 * @param logItem
 * @param block
 * @param context
 */
public void user_event_log_record(LogItem logItem,final NDAnalyzeBackBlock<?> block,Context context){
		
		// Uploads one study event built from the fields of logItem.
		NDBaseRequest requestModel = new NDBaseRequest();
		requestModel.requestUrl = "user_event_log_record";
		HashMap<String, String> params = new HashMap<String, String>();
		
		// logItem is used without a null check, so a null logItem throws NullPointerException
		// here, after the request object exists but before anything is posted.
		if (!StringUtils.isEmpty(logItem.getId())) {
			params.put("id", logItem.getId());
		}
		// Each of the fourteen LogItem values is sent under its own key only when non-empty; for
		// example, an item with only courseId "7" and lessonId "3" set sends just those two keys
		// before preprocessing.
		if (!StringUtils.isEmpty(logItem.getKey())) {
			params.put("key", logItem.getKey());
		}
		if (!StringUtils.isEmpty(logItem.getCourseId())) {
			params.put("courseId", logItem.getCourseId());
		}
		if (!StringUtils.isEmpty(logItem.getLessonId())) {
			params.put("lessonId", logItem.getLessonId());
		}
		if (!StringUtils.isEmpty(logItem.getTotalCost())) {
			// Timing and position values such as totalCost, startPosition and startTime are passed
			// on as strings; no unit or format is applied here, and unit is sent separately when
			// set.
			params.put("totalCost", logItem.getTotalCost());
		}
		if (!StringUtils.isEmpty(logItem.getStartPosition())) {
			params.put("startPosition", logItem.getStartPosition());
		}
		if (!StringUtils.isEmpty(logItem.getLastPosition())) {
			params.put("lastPosition", logItem.getLastPosition());
		}
		if (!StringUtils.isEmpty(logItem.getStartTime())) {
			params.put("startTime", logItem.getStartTime());
		}
		if (!StringUtils.isEmpty(logItem.getStopTime())) {
			params.put("stopTime", logItem.getStopTime());
		}
		if (!StringUtils.isEmpty(logItem.getUnit())) {
			params.put("unit", logItem.getUnit());
		}
		if (!StringUtils.isEmpty(logItem.getQuality())) {
			params.put("quality", logItem.getQuality());
		}
		if (!StringUtils.isEmpty(logItem.getData())) {
			params.put("data", logItem.getData());
		}
		// errorCode and errorMsg are sent only when present.
		if (!StringUtils.isEmpty(logItem.getErrorCode())) {
			params.put("errorCode", logItem.getErrorCode());
		}
		if (!StringUtils.isEmpty(logItem.getErrorMsg())) {
			params.put("errorMsg", logItem.getErrorMsg());
		}
		
		requestModel.requestParams = params;
		requestModel.requestParams = PreprocessParams(params, context);
		
		requestModel.listener = new NDNetworkBackListener() {
			
			public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
				// The reply is modelled as logBack.
				analyzeDataWithResult(comResult, htmlstring, logBack.class, block);
			}
		};
		
		NDNetwork.post(requestModel, context);
	}
	


}
