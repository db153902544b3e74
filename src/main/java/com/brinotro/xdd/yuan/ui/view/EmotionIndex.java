package com.brinotro.xdd.yuan.ui.view;

import com.brinotro.xdd.yuan.R;

import java.util.HashMap;

/**
 * The emoji set of the expression panel (type 5, one page of 28). Each emoji is kept as its
 * Unicode code point, whose text views draw themselves, together with its old SoftBank code (the
 * private-use char U+E000..U+E5FF of older keyboards, also written as a "0xe415;" token) and an
 * image resource (a placeholder shape).
 */
public final class EmotionIndex {
	/** Unicode code points, in panel order. */
	private static final int[] CODE_POINTS = {
		0x1F604, 0x1F60A, 0x1F603, 0x263A, 0x1F609, 0x1F60D, 0x1F618,
		0x1F61A, 0x1F633, 0x1F60C, 0x1F601, 0x1F61C, 0x1F61D, 0x1F612,
		0x1F60F, 0x1F613, 0x1F614, 0x1F61E, 0x1F616, 0x1F625, 0x1F630,
		0x1F628, 0x1F623, 0x1F622, 0x1F62D, 0x1F602, 0x1F632, 0x2764 };
	/** The SoftBank codes of the same emoji. */
	private static final int[] SOFTBANK_CODES = {
		0xE415, 0xE056, 0xE057, 0xE414, 0xE405, 0xE106, 0xE418,
		0xE417, 0xE40D, 0xE40A, 0xE404, 0xE105, 0xE409, 0xE40E,
		0xE402, 0xE108, 0xE403, 0xE058, 0xE407, 0xE401, 0xE40F,
		0xE40B, 0xE406, 0xE413, 0xE411, 0xE412, 0xE410, 0xE022 };
	/** The images of the same emoji. */
	private static final int[] IMAGES = {
		R.drawable.em_ic_1f604, R.drawable.em_ic_1f60a, R.drawable.em_ic_1f603,
		R.drawable.em_ic_263a, R.drawable.em_ic_1f609, R.drawable.em_ic_1f60d,
		R.drawable.em_ic_1f618, R.drawable.em_ic_1f61a, R.drawable.em_ic_1f633,
		R.drawable.em_ic_1f60c, R.drawable.em_ic_1f601, R.drawable.em_ic_1f61c,
		R.drawable.em_ic_1f61d, R.drawable.em_ic_1f612, R.drawable.em_ic_1f60f,
		R.drawable.em_ic_1f613, R.drawable.em_ic_1f614, R.drawable.em_ic_1f61e,
		R.drawable.em_ic_1f616, R.drawable.em_ic_1f625, R.drawable.em_ic_1f630,
		R.drawable.em_ic_1f628, R.drawable.em_ic_1f623, R.drawable.em_ic_1f622,
		R.drawable.em_ic_1f62d, R.drawable.em_ic_1f602, R.drawable.em_ic_1f632,
		R.drawable.em_ic_heart };

	private static final EmotionIndex instance = new EmotionIndex();

	/** Each emoji as the panels hand it on: "0x" and its code point in hex, e.g. "0x1f604". */
	public String[] texts = new String[0];
	/** Image resource of each emoji. */
	public int[] images = new int[0];

	private final HashMap<Integer, Integer> byCodePoint = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> bySoftbankCode = new HashMap<Integer, Integer>();

	/**
	 * Fills the tables; later calls do nothing.
	 */
	public static synchronized void init() {
		if (instance.texts.length != 0) {
			return;
		}
		int count = CODE_POINTS.length;
		String[] texts = new String[count];
		for (int i = 0; i < count; i++) {
			// The panels' listeners read "0x" and the code point in hex, and insert the emoji.
			texts[i] = "0x" + Integer.toHexString(CODE_POINTS[i]);
			instance.byCodePoint.put(CODE_POINTS[i], i);
			instance.bySoftbankCode.put(SOFTBANK_CODES[i], i);
		}
		instance.images = IMAGES;
		instance.texts = texts;
	}

	public static EmotionIndex getInstance() {
		return instance;
	}

	public final int getCount() {
		return texts.length;
	}

	/** The image of the emoji at a panel position. */
	public final int getResourceId(int index) {
		return images[index];
	}

	/** The image of a Unicode emoji, or 0. */
	public final int getResourceId(Integer codePoint) {
		Integer index = byCodePoint.get(codePoint);
		return index != null ? images[index] : 0;
	}

	/** The image of a "0xe415;" token, or 0 for a token that is not in the set. */
	public final int getResourceId(String token) {
		String hex = token.trim();
		if (hex.endsWith(";")) {
			hex = hex.substring(0, hex.length() - 1);
		}
		if (hex.length() > 2 && (hex.startsWith("0x") || hex.startsWith("0X"))) {
			try {
				Integer index = bySoftbankCode.get(Integer.parseInt(hex.substring(2), 16));
				return index != null ? images[index] : 0;
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The Unicode text of an old SoftBank emoji char, e.g. U+E415 gives the smiling face; null for
	 * any other char.
	 */
	public final String getEmojiText(char ch) {
		Integer index = bySoftbankCode.get((int) ch);
		return index != null ? new String(Character.toChars(CODE_POINTS[index])) : null;
	}
}
