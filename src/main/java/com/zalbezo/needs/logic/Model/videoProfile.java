/*
 * Holds connection settings for live video. These are a server URL and provider, read and write
 * tokens, an app signature and private key, and the user ids for the server API and the live
 * service. They also include download credentials, the live-service password, server address and
 * handshake key, and the capture server address with its upload token. All fifteen fields are
 * private Strings, each with a plain getter and setter. Field declarations are interleaved with
 * the accessors, and no method validates or combines values.
 */
package com.zalbezo.needs.logic.Model;

public class videoProfile {
	//直播服务器的地址
   private String url;
   private String provider;
   private String writetoken;
   private String readtoken;
   private String vid_appsign;
    public String getVid_appsign() {
	return vid_appsign;
}

public void setVid_appsign(String vid_appsign) {
	this.vid_appsign = vid_appsign;
}

	public String getProvider() {
	return provider;
}

public void setProvider(String provider) {
	this.provider = provider;
}

	public String getUrl() {
	return url;
}

public void setUrl(String url) {
	this.url = url;
}

	public String getWritetoken() {
	return writetoken;
}

public void setWritetoken(String writetoken) {
	this.writetoken = writetoken;
}

	public String getReadtoken() {
	return readtoken;
}

public void setReadtoken(String readtoken) {
	this.readtoken = readtoken;
}

	/**
	 * privatekey is declared below its accessors; where a field sits in the class body does not
	 * affect access to it.
	 */
	public String getPrivatekey() {
	return privatekey;
}

public void setPrivatekey(String privatekey) {
	this.privatekey = privatekey;
}

	private String privatekey;
   
    /**
     * @Fields userId 用于调取服务器接口的用户ID
     */
private String userId;

    public String getUserId() {
    	return userId;
    }

    public void setUserId(String userId) {
    	this.userId = userId;
    }

	/**
	 * @Fields im_userId 直播服务的用户标识
	 */
	private String im_userId;

    
    public String getIm_userId() {
		return im_userId;
	}

	public void setIm_userId(String im_userId) {
		this.im_userId = im_userId;
	}
	/**
	 * @Fields downloadId 用于下载服务器的用户id
	 */
    private String downloadId;
	/**
	 * @Fields downloadSecretkey 用于下载服务器的用户验证key
	 */
    private String downloadSecretkey;
	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadSecretkey() {
		return downloadSecretkey;
	}

	public void setDownloadSecretkey(String downloadSecretkey) {
		this.downloadSecretkey = downloadSecretkey;
	}

	/**
	 * @Fields im_password 直播服务的密码
	 */
	private String im_password;

    
    public String getIm_password() {
		return im_password;
	}

	public void setIm_password(String im_password) {
		this.im_password = im_password;
	}
    /**
     * @Fields im_serverIp 直播服务的连接串(ip:port)
     */
	private String im_serverIp;

	/**
	 * @Fields im_appKey 直播服务 客户端和服务器通信的时用于握手用的Key
	 */
	private String im_appKey;
    
    /**
     * The ip:port value is kept as one unsplit string; nothing here parses or checks the host or
     * port.
     */
    public String getIm_serverIp() {
		return im_serverIp;
	}

	public void setIm_serverIp(String im_serverIp) {
		this.im_serverIp = im_serverIp;
	}

	public String getIm_appKey() {
		return im_appKey;
	}

	public void setIm_appKey(String im_appKey) {
		this.im_appKey = im_appKey;
	}

	/**
	 * @Fields ms_serverIp  采集服的连接串(ip:port码)
	 */
	private String ms_serverIp;
    /**
     * @Fields ms_accessToken 用于提交录制视频的令牌Token(如果权限为9时没有该字段)
     */
    private String ms_accessToken;

    
	/**
	 * Like im_serverIp, this is a single unparsed ip:port string.
	 */
	public String getMs_serverIp() {
		return ms_serverIp;
	}

	public void setMs_serverIp(String ms_serverIp) {
		this.ms_serverIp = ms_serverIp;
	}

	/**
	 * This can stay null, because the field note says the token is absent for permission level 9,
	 * and nothing here substitutes a default.
	 */
	public String getMs_accessToken() {
		return ms_accessToken;
	}

	public void setMs_accessToken(String ms_accessToken) {
		this.ms_accessToken = ms_accessToken;
	}
}
