/*
 * Loads the province and city address lists from two XML files in the app's assets, using the pull
 * parser. Each method keeps its result in a field and returns that field.
 */
package com.zalbezo.needs.app.ui.base;

import android.content.Context;

import com.zalbezo.needs.logic.Model.NDAddressModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * @ClassName: SaveAddress
 * @Description: 读取list集合
 *
 */

public class SaveAddress {
	private List<NDAddressModel> provinceList; // 存省份/市list
	private List<NDAddressModel> cityList; // 存城市list
	private AddressParser parser = new PULLAddressParser();

	/**
	 * 提取省市内容
	 * 
	 * @param context
	 * @return
	 */
	public List<NDAddressModel> pullSaveProvince(Context context) {
		InputStream is_province = null;
		// A failure to open or parse is printed and swallowed. The method then returns whatever
		// the field held before, which is null on the first call.
		try {
			is_province = context.getAssets().open("tbl_province.xml");
			provinceList = parser.parse(is_province);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not parsing succeeded.
			try {
				if (is_province != null)
					is_province.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return provinceList;
	}

	/**
	 * 提取城市内容
	 * 
	 * @param context
	 * @return
	 */
	public List<NDAddressModel> pullSaveCity(Context context) {
		InputStream is_city = null;
		try {
			is_city = context.getAssets().open("tbl_city.xml");
			cityList = parser.parse(is_city);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is_city != null)
					is_city.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cityList;
	}

}
