/*
 * Orders strings largest first by swapping the arguments of String.compareTo; replaceIds sorts ids
 * descending with it.
 */
package com.brinotro.xdd.yuan.data;

import java.util.Comparator;

final class ReverseStringComparator implements Comparator {

	final ItemStore _this;

	ReverseStringComparator(ItemStore c) {
		_this = c;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		String e1 = (String) o1;
		String e2 = (String) o2;
		return e2.compareTo(e1);
	}
}
