package com.brinotro.xdd.yuan.ui.activity.bases;

import java.util.List;

/**
 * 当前选中修改通知监听者。
 */
public interface SelectionListener {
	/**
	 * 当前选择的选项列表
	 * 
	 * @param itemList 确定的当前选择项
	 */
	void onItemsChosen(final List<String> itemList);
}
