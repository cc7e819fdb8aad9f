/*
 * Lazily created singleton holding a bookId-to-language map that round-trips as JSON through
 * shared preferences. readFromSp replaces the whole map, so entries put before it are lost unless
 * saved first.
 */
package com.ralritia.books.download.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.utils.SharePrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 已下载图书的语言类型（bookId → lanType），以 JSON 存在配置文件的 "lan_type_map" 中
 */
public class LanTypeUtils {
	private static final String KEY = "lan_type_map";
	private static LanTypeUtils instance;

	public Map<String, String> sLanTypeMap = new HashMap<>();

	private LanTypeUtils() {
	}

	public static synchronized LanTypeUtils getInstance() {
		if (instance == null) {
			instance = new LanTypeUtils();
		}
		return instance;
	}

	public void readFromSp() {
		String json = SharePrefUtil.getString(MainApplication.getContext(), KEY, "{}");
		// With nothing stored, the "{}" default parses to an empty map.
		sLanTypeMap = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
		}.getType());
	}

	public void saveToSp() {
		SharePrefUtil.saveString(MainApplication.getContext(), KEY, new Gson().toJson(sLanTypeMap));
	}

	/**
	 * Writes the entire map back, not just this entry; a repeated bookId overwrites its old type.
	 */
	public void saveToSp(String bookId, String lanType) {
		sLanTypeMap.put(bookId, lanType);
		saveToSp();
	}
}
