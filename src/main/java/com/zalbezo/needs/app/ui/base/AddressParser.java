package com.zalbezo.needs.app.ui.base;

import com.zalbezo.needs.logic.Model.NDAddressModel;

import java.io.InputStream;
import java.util.List;

/**
 * 
 * @ClassName: AddressParser
 * @Description: 解析地址总接口类
 **/
public interface AddressParser {
	/**
	 * 解析XML文件
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public List<NDAddressModel> parse(InputStream is) throws Exception;

	/**
	 * 序列化数据
	 * 
	 * @param addresses
	 * @return
	 * @throws Exception
	 */
	public String serialize(List<NDAddressModel> addresses) throws Exception;
}
