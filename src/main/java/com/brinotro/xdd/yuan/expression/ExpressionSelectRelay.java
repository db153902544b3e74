/*
 * Adapter callback that forwards each selection unchanged to the ExpressionListener given at
 * construction.
 */
package com.brinotro.xdd.yuan.expression;

import com.brinotro.xdd.yuan.ui.adapter.ExpressionGridAdapter;

final class ExpressionSelectRelay implements ExpressionGridAdapter.ExpressionListener {
	final ExpressionListener listener;
	final ExpressionPanel panel;

	ExpressionSelectRelay(ExpressionPanel panel, ExpressionListener expressionListener) {
		this.panel = panel;
		listener = expressionListener;
	}

	@Override
	public final void onExpressionSelected(String name, int type) {
		// Uses the listener captured in the constructor, not panel.listener.
		listener.onExpressionSelected(name, type);
	}
}
