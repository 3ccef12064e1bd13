/*
 * Describes one grid cell: an image resource id, label text and background colour. The fields are
 * public and also have getters and setters, so both paths read the same value.
 */
package com.zalbezo.needs.logic.Model;

public class gridViewItem {
	
	public int   picResId;        //图片的rootId
	public String showText;      //显示的文字内容
	public int   backgroudColor; //显示的颜色
	public int getBackgroudColor() {
		return backgroudColor;
	}
	public void setBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
	}
	public String getShowText() {
		return showText;
	}
	public void setShowText(String showText) {
		this.showText = showText;
	}
	public int getPicResId() {
		return picResId;
	}
	public void setPicResId(int picResId) {
		this.picResId = picResId;
	}
	

}
