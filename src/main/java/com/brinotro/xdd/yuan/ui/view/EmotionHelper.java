/*
 * Loads the emotion tables once, answers count, text and image lookups by a numeric type code, and
 * turns emoji characters and "0x…;" tokens in text into EmotionSpan images sized to the text.
 * replaceEmoticons decorates an editable builder in place, and EmotionTextWatcher relies on it.
 * buildEmoticonText first rewrites emoji characters to text and then builds a new spannable
 * string. Lookups assume initEmotions has already run.
 */
package com.brinotro.xdd.yuan.ui.view;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmotionHelper {
	/** 表示是否已经将表情映射表和表情实例初始化 */
	public static boolean initialized = false;
	
	/**
	 * 加载表情的映射数组
	 */
	public static final synchronized void initEmotions() {
		// The class-level lock and the flag make concurrent first calls load once. The flag is set
		// before loading, so a call after a failed load does not retry.
		if (!initialized) {
			initialized = true;
			EmotionIndex.init();
			EmotionList.loadEmotions();
		}
	}
	
	/**
	 * 获取表情的个数
	 * @param emotionType 表情的类型
	 * @return 表情的个数
	 */
	public static int getCount(int emotionType) {
		// Types 2 and 5 both read EmotionIndex but count different tables; any code other than 2,
		// 3 or 5 yields 0.
		if (emotionType == 2) {
			return EmotionIndex.getInstance().getCount();
		} else if (emotionType == 5) {
			return EmotionIndex.getInstance().texts.length;
		} else if (emotionType == 3) {
			//返回文本表情列表的个数
			return EmotionList.getInstance().getCount();
		}
		return 0;
	}
	
	/**
	 * 返回文本表情列表中的表情
	 * @param id 表情的序号
	 * @return 表情的名字
	 */
	public static String getEmotionName(int id) {
		return EmotionList.getInstance().getEmotion(id);
	}

	/**
	 * 返回表情的文本
	 * @param emotionType 表情的类型
	 * @return 表情的文本
	 */
	public static String getEmotionText(int emotionType, int id) {
		if (emotionType == 5) {
			return EmotionIndex.getInstance().texts[id];
		} else if (emotionType == 3) {
			return EmotionList.getInstance().getEmotion(id);
		}
		return "";
	}
	
	/**
	 * 返回表情的图片资源ID
	 * @param emotionType 表情的类型
	 * @return 图片资源ID，没有时为0
	 */
	public static int getEmotionImage(int emotionType, int id) {
		// Type 4 falls through to 0, like unknown codes, so callers treat 0 as "no image".
		if (emotionType == 2) {
			return EmotionIndex.getInstance().getResourceId(id);
		} else if (emotionType == 4) {
			//此类型没有对应的图片
		} else if (emotionType == 5) {
			return EmotionIndex.getInstance().images[id];
		}
		return 0;
	}
	
	//将文本中的Emoji表情和(0xe...;)格式的表情替换为图片
	public static void replaceEmoticons(SpannableStringBuilder sb, float size) {
		//1 Emoji表情处理
		String emoticonsPattern = "[\ud83c\udc04-\ud83c\udd9a]|([\ud83c\udde8-\ud83c\uddfa][\ud83c\udde7-\ud83c\uddfa])|[\ud83c\ude01-\ud83d\udec0]|\u00A9|\u00AE|\u3030|\u303D|\u3297|\u3299|[\u2122-\u2B55]|([#-9]\u20e3)";
		Pattern emoticonsCodePattern = Pattern.compile(emoticonsPattern);
		
		//2 字符串(0xe300;)方式处理表情
		String strExpressionPattern = "(0xe.+?;)";
        Pattern exapattern = Pattern.compile(strExpressionPattern, Pattern.CASE_INSENSITIVE);
		
        // Emoji run first, then tokens. An exception stops the remaining matches but keeps the
        // spans already set, and the method returns normally.
        try {
        	applySpans(sb, 4, emoticonsCodePattern, size);
        	applySpans(sb, 2, exapattern, size);
        } catch (Exception e) {
        	Logger.error("dealExpression", e);
        }
	}
	
	/**
	 * Type 2 looks up the matched text itself; any other type looks up its first Unicode code
	 * point.
	 */
	private static void applySpans(SpannableStringBuilder sb, int type, Pattern pattern, float size) {
		Matcher localMatcher = pattern.matcher(sb);
		while (localMatcher.find()) {
			String group = localMatcher.group();
			if (localMatcher.start() >= 0) {
				int resId = 0;
				if (type == 2) {
					resId = EmotionIndex.getInstance().getResourceId(group);
				} else {
					//以Unicode码点查找表情
					Integer codePoint;
					//判断是否存在选择符
					if (group.matches("([\u00A9-\u2B50]\ufe0f)|([#-9]\u20e3)")) {
						// A match that is one character followed by U+FE0F or U+20E3 is looked up
						// by its first character, without the trailing mark.
						codePoint = group.codePointAt(0);
					} else {
						// codePointAt joins a surrogate pair, so characters outside the BMP give
						// their full code point, not a lone half.
						codePoint = sb.toString().codePointAt(localMatcher.start());
					}
					resId = EmotionIndex.getInstance().getResourceId(codePoint);
				}
				// A zero id means no image, so the matched text stays visible as plain characters.
				if (resId != 0) {
					Drawable drawable = XddApp.appContext.getResources().getDrawable(resId);
					// The drawable is a square whose side is the text size truncated to whole
					// pixels, for example 42.7 giving 42 × 42.
					drawable.setBounds(0, 0, (int)size, (int)size);
					EmotionSpan span = new EmotionSpan(drawable);
					// The span covers the whole match, so a pair or keycap sequence is replaced by
					// one image.
					int end = localMatcher.start() + group.length();
					sb.setSpan(span, localMatcher.start(), end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	
	//将文本中的Emoji表情和(0xe...;)格式的表情替换为图片
	public static SpannableString buildEmoticonText(CharSequence source, float size) {
		// Null input returns null rather than an empty string.
		if (source == null) return null;
		// Emoji characters known to EmotionIndex become their text form first, so the patterns
		// below see the rewritten string.
		SpannableString sb = new SpannableString(replaceEmojiChars(source.toString()));
		//1 Emoji表情处理
		String emoticonsPattern = "[\ud800\udc00-\ud83c\udd9b]|([\ud800\udde8-\ud83c\uddfa][\ud800\udde7-\ud83c\uddfa])|[\ud83c\ude01-\udbff\udfff]|([\u2122-\u3299]\ufe0f)|([#-9]\u20e3)";
		// This pattern spans wider ranges than the one in replaceEmoticons, so the two methods can
		// decorate different characters.
		Pattern emoticonsCodePattern = Pattern.compile(emoticonsPattern);
		
		//2 字符串(0xe300;)方式处理表情
		String strExpressionPattern = "(0xe.+?;)";
        Pattern exapattern = Pattern.compile(strExpressionPattern, Pattern.CASE_INSENSITIVE);
        
        try {
        	applySpansToString(sb, 4, emoticonsCodePattern, size);
        	applySpansToString(sb, 2, exapattern, size);
        } catch (Exception e) {
        	Logger.error("dealExpression", e);
        }
        return sb;
	}
	
	/**
	 * Same lookup as applySpans, but on an immutable-text SpannableString.
	 */
	private static void applySpansToString(SpannableString sb, int type, Pattern pattern, float size) {
		Matcher localMatcher = pattern.matcher(sb);
		while (localMatcher.find()) {
			String group = localMatcher.group();
			if (localMatcher.start() >= 0) {
				int resId = 0;
				if (type == 2) {
					resId = EmotionIndex.getInstance().getResourceId(group);
				} else {
					//以Unicode码点查找表情
					Integer codePoint;
					//判断是否存在选择符
					if (group.matches("([\u00A9-\u2B50]\ufe0f)|([#-9]\u20e3)")) {
						codePoint = group.codePointAt(0);
					} else {
						codePoint = sb.toString().codePointAt(localMatcher.start());
					}
					resId = EmotionIndex.getInstance().getResourceId(codePoint);
				}
				if (resId != 0) {
					Drawable drawable = XddApp.appContext.getResources().getDrawable(resId);
					drawable.setBounds(0, 0, (int)size, (int)size);
					EmotionSpan span = new EmotionSpan(drawable);
					int end = localMatcher.start() + group.length();
					sb.setSpan(span, localMatcher.start(), end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	
	/**
	 * 将emoji字符替换为对应的文本
	 * @param source 原字符串
	 * @return 替换后的字符串
	 */
	private static String replaceEmojiChars(String source) {
		// Scans the original string char by char, so replacement text is never rescanned. Each
		// half of a surrogate pair is looked up separately.
		int len = source.length();
		String ret = source.toString();
		for (int j = 0; j < len; j ++) {
			char ch = source.charAt(j);
			String emojiText = EmotionIndex.getInstance().getEmojiText(ch);
			if (emojiText != null) {
				// replace swaps every occurrence at once, so a repeated character later finds
				// nothing left to change.
				ret = ret.replace(String.valueOf(ch), emojiText);
			}
		}
		return ret;
	}
	
	public static void setEmoticonText(TextView textView, CharSequence text) {
		try {
			// Uses the view's text size in pixels for image size. On IndexOutOfBoundsException it
			// falls back to the raw text with no images.
			textView.setText(buildEmoticonText(text, textView.getTextSize()));
		} catch (IndexOutOfBoundsException ex) {
			textView.setText(text);
		}
	}
}
