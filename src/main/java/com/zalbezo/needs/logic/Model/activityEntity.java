/*
 * Mutable record for one activity. It holds its own, parent, school and author ids; code, app,
 * title, subject, quota and status strings; start, end and creation times; three star-rating ints;
 * three per-viewer flags for started, ended and closed; and a list of author roles. All state is
 * private and reached through a block of setters followed by getters in the same field order. None
 * of them validates, converts or derives anything.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

public class activityEntity {

		/** 
		* @Fields id : 活动主体ID 
		*/ 
		private String id;
		/** 
		* @Fields parentId : 父ID 
		*/ 
		private String parentId;
		/** 
		* @Fields schoolId : 学校ID 
		*/ 
		private String schoolId;
		/** 
		* @Fields activityCode : 活动代号，针对一些源编码 
		*/ 
		private String activityCode;
		/** 
		* @Fields app : 活动所属APP，字段取值不做规范。具体查看文档数据字典
		*/ 
		private String app;
		/** 
		* @Fields title : 活动标题 
		*/ 
		private String title;
		/** 
		* @Fields subject : 活动对应学科 
		*/ 
		private String subject;
		/** 
		* @Fields quota : 活动名额 
		*/ 
		private String quota;
		/** 
		* @Fields startTime : 开始时间
		*/ 
		private String startTime;
		/** 
		* @Fields endTime : 结束时间 
		*/ 
		private String endTime;
		/** 
		* @Fields measure : 星级评分 
		*/ 
		private int measure;
		/** 
		* @Fields status : 状态
		*/ 
		private String status;
		/** 
		* @Fields userId : 活动作者ID 
		*/ 
		private String userId;
		/** 
		* @Fields createdTime : 创建时间 
		*/ 
		private String createdTime;
		/** 
		* @Fields isStarted : 查询人是否已经参与此活动 
		*/ 
		private boolean isStarted;
		/** 
		* @Fields isEnded : 查询人是否已经完成此活动
		*/ 
		private boolean isEnded;
		/** 
		* @Fields isClosed : 查询人是否已经关闭此活动
		*/ 
		private boolean isClosed;
		/** 
		* @Fields totalMeasure : 该活动所有星级评分
		*/ 
		private int totalMeasure;
		/** 
		* @Fields avgMeasure : 平均星级评分 
		*/ 
		private int avgMeasure;
		/** 
		* @Fields roles : 活动作者角色 
		*/ 
		private List<String> roles;
		/**
		 * Each setter only assigns, so ids and times are kept exactly as the strings supplied,
		 * unparsed and possibly null.
		 */
		public void setId(String id) {
			this.id = id;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public void setSchoolId(String schoolId) {
			this.schoolId = schoolId;
		}
		public void setActivityCode(String activityCode) {
			this.activityCode = activityCode;
		}
		public void setApp(String app) {
			this.app = app;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		/**
		 * The quota is stored as a string, not a number; no conversion or range check happens
		 * here.
		 */
		public void setQuota(String quota) {
			this.quota = quota;
		}
		/**
		 * Start and end times are independent strings; nothing here checks that the end comes
		 * after the start.
		 */
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
		/**
		 * measure, totalMeasure and avgMeasure are separate ints; avgMeasure is set directly and
		 * is never computed here from totalMeasure.
		 */
		public void setMeasure(int measure) {
			this.measure = measure;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}
		/**
		 * The boolean accessors use the setIs and getIs prefixes, so JavaBeans introspection names
		 * these properties isStarted, isEnded and isClosed.
		 */
		public void setIsStarted(boolean isStarted) {
			this.isStarted = isStarted;
		}
		public void setIsEnded(boolean isEnded) {
			this.isEnded = isEnded;
		}
		public void setIsClosed(boolean isClosed) {
			this.isClosed = isClosed;
		}
		public void setTotalMeasure(int totalMeasure) {
			this.totalMeasure = totalMeasure;
		}
		public void setAvgMeasure(int avgMeasure) {
			this.avgMeasure = avgMeasure;
		}
		/**
		 * The list reference is stored as passed, not copied, so later changes by the caller show
		 * through getRoles.
		 */
		public void setRoles(List<String> roles) {
			this.roles = roles;
		}
		public String getId() {
			return id;
		}
		public String getParentId() {
			return parentId;
		}
		public String getSchoolId() {
			return schoolId;
		}
		public String getActivityCode() {
			return activityCode;
		}
		public String getApp() {
			return app;
		}
		public String getTitle() {
			return title;
		}
		public String getSubject() {
			return subject;
		}
		public String getQuota() {
			return quota;
		}
		public String getStartTime() {
			return startTime;
		}
		public String getEndTime() {
			return endTime;
		}
		public int getMeasure() {
			return measure;
		}
		public String getStatus() {
			return status;
		}
		public String getUserId() {
			return userId;
		}
		public String getCreatedTime() {
			return createdTime;
		}
		/**
		 * Until their setters run, the flags read false, the ints read 0 and the reference fields
		 * read null.
		 */
		public boolean getIsStarted() {
			return isStarted;
		}
		public boolean getIsEnded() {
			return isEnded;
		}
		public boolean getIsClosed() {
			return isClosed;
		}
		public int getTotalMeasure() {
			return totalMeasure;
		}
		public int getAvgMeasure() {
			return avgMeasure;
		}
		/**
		 * Returns the stored list itself, which is null until setRoles has been called.
		 */
		public List<String> getRoles() {
			return roles;
		}
	
}
