/*
 * Forwards grid-adapter selections to the panel's ExpressionListener.
 */
package com.brinotro.xdd.yuan.expression;

import com.brinotro.xdd.yuan.ui.adapter.ExpressionGridAdapter;

final class ExpressionPanelRelay implements
		ExpressionGridAdapter.ExpressionListener {
	final ExpressionPanel panel;

	ExpressionPanelRelay(ExpressionPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onExpressionSelected(String name, int type) {
		// panel.listener is read on each call.
		panel.listener.onExpressionSelected(name, type);
	}
}
