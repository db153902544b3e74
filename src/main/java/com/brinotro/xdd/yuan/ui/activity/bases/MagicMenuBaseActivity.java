/*
 * Base activity for screens with a drop-down menu on the title bar. It finds the TitleActionBar
 * lazily, shows the menu, and toggles it from the middle button. It also keeps the chosen item
 * across pause, resume and instance-state saves. focusedPosition is the shared value: -1 means
 * nothing is chosen yet, onPause copies the bar's selection into it, and onResume writes it back
 * to the bar.
 */
package com.brinotro.xdd.yuan.ui.activity.bases;

import android.os.Bundle;

import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * 处理顶部下拉菜单BaseActivity。包含菜单生成和重用后的菜单选中状态保存
 */
abstract public class MagicMenuBaseActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	public TitleActionBar titleActionBar;
	/**
	 * 下拉菜单当前选中项
	 */
	private int focusedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			// The saved key falls back to 0, not -1, so after a restore showMenu no longer applies
			// its menuSelection argument.
			focusedPosition = savedInstanceState.getInt("com.brinotro.xdddev.magic_menu.focused_position", 0);
		}
	}

	/**
	 * @param popupWindowResId TitleActionBar的View id
	 * @param items 菜单项目列表
	 * @param listener 当前菜单选中获取对象
	 * @param menuSelection 默认选中菜单项目
	 */
	protected final void showMenu(final int popupWindowResId, final String[] items, final BasePopupWindow.ResultListener listener,
	                              final int menuSelection) {
		if (titleActionBar == null) {
			findTitleActionBar(popupWindowResId);
		}
		// menuSelection is used only while nothing is chosen; with a restored 0 and a
		// menuSelection of 2, item 0 stays selected.
		if (focusedPosition == -1) {
			focusedPosition = menuSelection;
		}
		// A null or empty item array shows no menu.
		if (items != null && items.length > 0) {
			titleActionBar.showMenu(this, items, listener, focusedPosition);
		}
	}
	
	@Override
	public void onButtonClicked(int which) {
		if (which == TitleActionBar.ClickTarget.TARGET_MIDDLE) {
			if (titleActionBar != null) {
				titleActionBar.togglePopup();
			}
		}
	}

	protected final TitleActionBar findTitleActionBar(int popupWindowResId) {
		if (titleActionBar == null) {
			titleActionBar = (TitleActionBar) findViewById(popupWindowResId);
		}
		return titleActionBar;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (titleActionBar != null) {
			titleActionBar.setMenuSelection(focusedPosition);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (titleActionBar != null) {
			focusedPosition = titleActionBar.getMenuSelection();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when the bar was never looked up, so a later restore reads the default
		// 0.
		if(titleActionBar != null) {
			outState.putInt("com.brinotro.xdddev.magic_menu.focused_position", titleActionBar.getMenuSelection());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		focusedPosition = savedInstanceState.getInt("com.brinotro.xdddev.magic_menu.focused_position", 0);
	}

}
