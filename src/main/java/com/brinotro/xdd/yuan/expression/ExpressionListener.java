/*
 * Callbacks from the expression panel for a selected expression and for the panel closing.
 */
package com.brinotro.xdd.yuan.expression;

/**
 * ClassName: ExpressionListener<br>
 */
public interface ExpressionListener {
	public void onExpressionSelected(final String name, final int type);
	public void onPanelToggled(final boolean open);
}
