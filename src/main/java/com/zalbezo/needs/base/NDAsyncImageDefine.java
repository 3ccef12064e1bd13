/*
 * Holder of the image shape enum used when loading into an NDImageView.
 */
package com.zalbezo.needs.base;

/**
 * Shapes an NDImageView can give a loaded image.
 */
public class NDAsyncImageDefine {

	public enum ImageType {
		CICLE_IMAGE, RECTANGULAR_IMAGE
	}
}
