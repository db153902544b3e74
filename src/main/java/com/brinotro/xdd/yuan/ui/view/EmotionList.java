/*
 * Holds the text emotions as an ordered list of lines read from an asset file into one eagerly
 * created instance. loadEmotions appends to that list, so it relies on a single call, made through
 * EmotionHelper.initEmotions. The static accessors read the same instance.
 */
package com.brinotro.xdd.yuan.ui.view;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class EmotionList {
	/** 存储表情数据的列表 **/
	private List<String> emotions = new ArrayList<String>();
	/** 全局唯一的EmotionList的实例 */
	private static EmotionList instance = new EmotionList();
	
	/**
	 * 加载表情的名字数组
	 */
	public static final synchronized void loadEmotions() {
		InputStream in = null;
		try {
			// 依次读取emotions包里的表情数据
			in = XddApp.appContext.getAssets().open("emotions/txt_emotions.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String line;
			// Each line, empty ones included, becomes one entry, kept in file order.
			while ((line = reader.readLine()) != null) {
				instance.emotions.add(line);
			}
		} catch (IOException e) {
			// Read errors become an unchecked AppException with code 40000, keeping the
			// IOException as cause.
			throw new AppException(40000, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	/**
	 * 获取EmotionList的实例
	 */
	public static EmotionList getInstance() {
		return instance;
	}
	
	/**
	 * Indexes outside 0 to getCount() - 1 throw IndexOutOfBoundsException from the list.
	 */
	public static String getEmotion(int index) {
		return instance.emotions.get(index);
	}
	
	public static int getCount() {
		return instance.emotions.size();
	}
}
