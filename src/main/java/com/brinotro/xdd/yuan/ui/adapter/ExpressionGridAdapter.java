/*
 * Pages the expression picker. Each page is a grid with 4 rows and either 5 columns (type 3, text
 * expressions) or 7 columns (other types, icons), filled from EmotionHelper. For type 5 the first
 * page is the ExpressionLayout passed in, and every other page is inflated fresh on each request.
 * Each cell gets a click listener that reports its expression text back through the shared
 * ExpressionListener.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.ExpressionLayout;

public final class ExpressionGridAdapter extends BaseAdapter {

	public static interface ExpressionListener {
		/**
		 * 表情选中处理
		 * 
		 * @param data
		 *            表情
		 */
		void onExpressionSelected(String data, int type);
	}

	ExpressionListener listener;

	/**
	 * Inflation uses the application context, so no Activity is needed.
	 */
	private LayoutInflater inflater = LayoutInflater.from(XddApp.appContext);

	public int mode;

	public int expressionType;

	/**
	 * This value is passed to setRows and multiplies the per-page count. It is the row count of
	 * every page, while the two values below set the column counts.
	 */
	private int columnCount = 4;
	private int textColumnCount = 5; // 每行显示的个数
	private int iconColumnCount = 7; // 每行显示的个数

	private ExpressionLayout firstPage;

	/**
	 * 表情适配器
	 * 
	 * @param listener
	 *            表情选中事件监听器
	 * @param mode
	 *            使用场景，决定表情项背景
	 */
	public ExpressionGridAdapter(ExpressionListener listener, int mode, ExpressionLayout firstPage) {
		this.listener = listener;
		this.mode = mode;
		// expressionType starts at 5. It is a public field, and getCount and getView read it on
		// every call.
		expressionType = 5; // 加载表情类别
		this.firstPage = firstPage;
	}

	/**
	 * This is ceiling division of the expression count by the cells per page. Example: 60 icon
	 * expressions at 4 × 7 = 28 per page gives 60 / 28 = 2, plus 1 for the remainder of 4, so 3
	 * pages.
	 */
	public final int getCount() {
		int rtn = EmotionHelper.getCount(expressionType) / (columnCount * (expressionType == 3 ? textColumnCount : iconColumnCount));
		if (EmotionHelper.getCount(expressionType) % (columnCount * (expressionType == 3 ? textColumnCount : iconColumnCount)) != 0) {
			rtn++;
		}
		return rtn;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	private Drawable getItemBackground() {
		Drawable drawable;
		// Modes 1 and 2 use the comment background; any other mode uses the submit background.
		switch (mode) {
		case 1:
		case 2:
			drawable = XddApp.appContext.getResources().getDrawable(R.drawable.comment_expression_item_background);
			break;
		default:
			drawable = XddApp.appContext.getResources().getDrawable(R.drawable.submit_expression_item_background);
			break;
		}
		return drawable;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// 第一页直接使用传入的布局
		if (position == 0 && expressionType == 5) {
			return firstPage;
		}
		View retVal = null;
		ExpressionLayout buffer = (ExpressionLayout) inflater.inflate(R.layout.expression_page, parent, false);
		retVal = buffer;
		// This local shadows the field; the field is reached through this.columnCount as the row
		// count.
		int columnCount = expressionType == 3 ? textColumnCount : iconColumnCount;
		buffer.setColumns(columnCount);
		buffer.setRows(this.columnCount);

		String exp = null;

		// The loop covers the page's slice and stops at the total. Example: page 2 with 28 per
		// page runs from 56 up to 83, or stops sooner if there are fewer expressions.
		for (int i = position * columnCount * this.columnCount; i < EmotionHelper.getCount(expressionType)
				&& i < position * columnCount * this.columnCount + columnCount * this.columnCount; i++) {

			exp = EmotionHelper.getEmotionText(expressionType, i);
			int pic = 0;

			if (expressionType == 3) {

				View expressionLayout = inflater.inflate(R.layout.expression_char_item, buffer, false);
				expressionLayout.setBackgroundDrawable(getItemBackground());

				TextView buf = (TextView) expressionLayout.findViewById(R.id.Expression_Item_Text);
				// The cell shows the name for index i, while the listener receives the expression
				// text exp.
				buf.setText(EmotionHelper.getEmotionName(i));
				expressionLayout.setOnClickListener(new TextExpressionClickListener(this, exp));
				buffer.addView(expressionLayout);

			} else {
				View expressionLayout = inflater.inflate(R.layout.expression_icon_item, buffer, false);
				expressionLayout.setBackgroundDrawable(getItemBackground());

				pic = EmotionHelper.getEmotionImage(expressionType, i); // 获取图像资源
				ImageView picBuf = (ImageView) expressionLayout.findViewById(R.id.Expression_Item_Icon);
				picBuf.setImageResource(pic);
				expressionLayout.setOnClickListener(new IconExpressionClickListener(this, exp, pic));
				buffer.addView(expressionLayout);
			}
		}
		return retVal;
	}
}
