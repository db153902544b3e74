/*
 * Base for animation sets whose child animations keep their own interpolators, with a public
 * index. AnimationStyle holds two integer style constants.
 */
package com.brinotro.xdd.yuan.views.animation;

import android.view.animation.AnimationSet;

public abstract class AnimationHolder extends AnimationSet {
	public int index;
	
	protected AnimationHolder() {
		super(false);
	}
	
	public static final class AnimationStyle {
		protected AnimationStyle() {}
		
		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
		private static final int[] VALUES = {VALUE_ONE, VALUE_TWO};
	}
}
