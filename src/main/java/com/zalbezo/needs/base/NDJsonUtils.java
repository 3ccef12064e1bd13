/*
 * Converts between JSON text and plain Java collections in both directions. toJsonObject and
 * toJsonValue walk a map recursively, turning nested Maps into JSONObjects, any Iterable into a
 * JSONArray and null into JSONObject.NULL. toMap and fromJsonValue reverse this, so a JSON null
 * comes back as a Java null. Failures are printed as a stack trace and answered with null or with
 * the input text.
 */
package com.zalbezo.needs.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between JSON text and maps. Nested objects become HashMaps and arrays ArrayLists.
 */
public class NDJsonUtils {

	/**
	 * Indents a JSON object or array; text that is not JSON comes back unchanged.
	 */
	public static String format(String json) {
		try {
			// nextValue reads only the first value, so a bare number or string is neither an
			// object nor an array and falls through to return the input as it was.
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject) {
				return ((JSONObject) value).toString(4);
			}
			if (value instanceof JSONArray) {
				return ((JSONArray) value).toString(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String fromHashMap(HashMap<String, Object> map) {
		return toJsonObject(map).toString();
	}

	/**
	 * Returns null when the text is not a JSON object.
	 */
	public static HashMap<String, Object> fromJson(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static JSONObject toJsonObject(Map<?, ?> map) {
		JSONObject object = new JSONObject();
		if (map == null) {
			return object;
		}
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			try {
				// Keys become text through String.valueOf; an entry whose value JSONObject rejects
				// is skipped and the rest still go in.
				object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	private static Object toJsonValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			return toJsonObject((Map<?, ?>) value);
		}
		if (value instanceof Iterable) {
			JSONArray array = new JSONArray();
			for (Object item : (Iterable<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		return value;
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// object.get returns JSONObject.NULL for a null member, and fromJsonValue turns that
			// into a null map value.
			map.put(key, fromJsonValue(object.get(key)));
		}
		return map;
	}

	private static Object fromJsonValue(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJsonValue(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
