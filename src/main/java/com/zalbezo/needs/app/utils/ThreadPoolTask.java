/*
 * Base for runnable tasks bound to a URL given at construction; subclasses supply run and read the
 * URL through url or getURL.
 */
package com.zalbezo.needs.app.utils;

public abstract class ThreadPoolTask implements Runnable{
    		
    protected String url;
    public ThreadPoolTask(String url){ 
    	this.url = url;
    }
    
    public String getURL(){
		return url;  
    }
	public abstract void run();
}
