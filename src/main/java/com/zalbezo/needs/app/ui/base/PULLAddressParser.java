/*
 * Reads address records from XML with an Android pull parser and writes a list of them back out as
 * XML. Parsing walks the events one by one: a RECORD start tag opens a new model, the field tags
 * inside it fill that model, and the RECORD end tag appends it to the list. Serializing writes a
 * RECORDS root holding one RECORD per model, with id as an attribute and the other fields as child
 * elements.
 */
package com.zalbezo.needs.app.ui.base;

import android.util.Xml;

import com.zalbezo.needs.logic.Model.NDAddressModel;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @ClassName: PULLAddressParser
 * @Description: 分析地址PULL实现接口
 **/
public class PULLAddressParser implements AddressParser {

	/**
	 * 解析xml文件
	 */
	@Override
	public List<NDAddressModel> parse(InputStream is) throws Exception {
		List<NDAddressModel> addresslist = new ArrayList<NDAddressModel>();
		NDAddressModel address = null;
		// 创建一个xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");
		// Events are pulled until END_DOCUMENT, and each pass ends with the next() call at the
		// bottom of the loop.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				addresslist = new ArrayList<NDAddressModel>();
				break;
			case XmlPullParser.START_TAG:
				// Field tags only work inside a RECORD, because they write into the model opened
				// here.
				if (parser.getName().equals("RECORD")) {
					address = new NDAddressModel();
				} else if (parser.getName().equals("id")) {
					// Steps onto the element's text; the next() at the loop's end then moves past
					// it to the field's end tag. Numeric fields go through Integer.parseInt, so
					// non-numeric text throws NumberFormatException out of parse.
					eventType = parser.next();
					address.setId(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("name")) {
					eventType = parser.next();
					address.setName(parser.getText());
				} else if (parser.getName().equals("subname")) {
					eventType = parser.next();
					address.setSubname(parser.getText());
				} else if (parser.getName().equals("country_id")) {
					eventType = parser.next();
					// country_id, prov_id and city_id all write the same pid, so whichever comes
					// last in a record decides it; with all three in document order, city_id wins.
					address.setPid(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("prov_id")) {
					eventType = parser.next();
					address.setPid(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("city_id")) {
					eventType = parser.next();
					address.setPid(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("pinyin")) {
					eventType = parser.next();
					address.setPinyin(parser.getText());
				} else if (parser.getName().equals("areano")) {
					eventType = parser.next();
					address.setAreano(Integer.parseInt(parser.getText()));
				}
				break;
			case XmlPullParser.END_TAG:
				// The model is added only when its RECORD closes, and the reference is then
				// cleared so no later field writes into a record already in the list.
				if (parser.getName().equals("RECORD")) {
					addresslist.add(address);
					address = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return addresslist;
	}

	@Override
	public String serialize(List<NDAddressModel> list) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "RECORDS");

		for (NDAddressModel address : list) {
			serializer.startTag("", "RECORD");
			// An attribute must be written right after startTag and before any text, so id goes
			// first.
			serializer.attribute("", "id", "" + address.getId());

			serializer.startTag("", "name");
			serializer.text(address.getName());
			serializer.endTag("", "name");

			serializer.startTag("", "subname");
			serializer.text(address.getSubname());
			serializer.endTag("", "subname");

			serializer.startTag("", "country_id");
			// The same pid value is written under all three id tags.
			serializer.text("" + address.getPid());
			serializer.endTag("", "country_id");

			serializer.startTag("", "prov_id");
			serializer.text("" + address.getPid());
			serializer.endTag("", "prov_id");

			serializer.startTag("", "city_id");
			serializer.text("" + address.getPid());
			serializer.endTag("", "city_id");

			serializer.startTag("", "pinyin");
			serializer.text(address.getPinyin());
			serializer.endTag("", "pinyin");

			serializer.startTag("", "areano");
			serializer.text(address.getAreano() + "");
			serializer.endTag("", "areano");

			serializer.endTag("", "RECORD");
		}

		serializer.endTag("", "RECORDS");
		serializer.endDocument();
		return writer.toString();
	}

}
