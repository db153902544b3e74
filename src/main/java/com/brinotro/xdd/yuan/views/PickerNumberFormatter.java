/*
 * Formats picker values with at least two digits and a leading zero, so 7 becomes "07". It reuses
 * one buffer and one argument array on every call.
 */
package com.brinotro.xdd.yuan.views;

import java.util.Formatter;

/**
 * <p>实现NumberPicker.Formatter接口的对象。</p>
 */
final class PickerNumberFormatter implements NumberPicker.Formatter {
	@Override
	public String format(int i) {
		formatArgs[0] = Integer.valueOf(i);
		// Empties the shared buffer so the result holds only the current value.
		builder.delete(0, builder.length());
		formatter.format("%02d", formatArgs);
		return formatter.toString();
	}

	final StringBuilder builder = new StringBuilder();
	final Formatter formatter = new Formatter(builder);
	final Object[] formatArgs = new Object[1];
}
