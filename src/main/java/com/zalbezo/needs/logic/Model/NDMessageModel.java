package com.zalbezo.needs.logic.Model;

/**
 * 系统消息
 *
 */
public class NDMessageModel {
	
	/** 
	* @Fields content : 消息内容 
	*/ 
	private String content;
	/** 
	* @Fields createdOn : 时间 
	*/ 
	private String createdOn;
	/** 
	* @Fields id : 消息ID 
	*/ 
	private int id;
	/** 
	* @Fields isSystem : 是否为系统消息 
	*/ 
	private boolean isSystem;
	
}
