/*
 * Chooses whether a request is sent as HTTP GET or POST.
 */
package com.zalbezo.needs.base;

/**
 * Network request type
 * 
 */
public enum NDNetworkRequestType {

	ND_NETWORK_REQUEST_GET, // GET

	ND_NETWORK_REQUEST_POST, // POST

}
