/*
 * Builds an expression picker inside a parent view. The picker is hidden at first and has three
 * tabs, a gallery of pages, an indicator and previous/next buttons. The constructor inflates the
 * layout and builds one 7×4 page of 28 emotion icons. It then wraps that page in an
 * ExpressionGridAdapter, links the indicator to the adapter's count, and attaches helper
 * listeners. Those helpers read the package-private fields gallery, indicator, listener and
 * adapterListener at call time. Tab codes are 1 (close), 5 (emoji) and 3 (char). Selections reach
 * the caller's ExpressionListener through relay objects.
 */
package com.brinotro.xdd.yuan.expression;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.ui.adapter.ExpressionGridAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.ExpressionGallery;
import com.brinotro.xdd.yuan.ui.widget.ExpressionLayout;
import com.brinotro.xdd.yuan.ui.widget.IndicatorLevelDrawable;

/**
 * ClassName: ExpressionPanel<br>
 */
public final class ExpressionPanel {

    /**
     * Root view of the panel; show() and hide() only switch its visibility.
     */
    private View panelView;
    
    /** 提交新鲜事和评论的类型 */
    private int mode;
    private ViewGroup parentView;
    
	private View backTab;
	private View emojiTab;
	private View charTab;
	
	/**
	 * Package-private so the previous, next and selection listeners can read and move the current
	 * page.
	 */
	ExpressionGallery gallery;
	private ExpressionGridAdapter expressionAdapter;
	
	private ExpressionLayout expressionPage;
	
	/**
	 * Read by ExpressionPanelRelay on every selection.
	 */
	ExpressionListener listener;
	private ImageView indicatorView;
	/**
	 * Replaced with a new object on each tab switch, so helpers must read this field each time
	 * instead of keeping their own reference.
	 */
	IndicatorLevelDrawable indicator;
	
	/**
	 * Target of the icon click listeners, set at the end of the constructor.
	 */
	ExpressionGridAdapter.ExpressionListener adapterListener;

    /**
	 * @param parent
	 *            the parent view where the expression panel to be placed on
	 */
	public ExpressionPanel(ExpressionListener listener, ViewGroup parent, final int mode) {
		this.parentView = parent;
		this.listener = listener;
        this.mode = mode;
		
		LayoutInflater inflater = LayoutInflater.from(XddApp.appContext);
		
		// The parent is passed only for layout parameters, with attachToRoot false. The view is
		// then made GONE before it is added by hand, so the panel never appears until show() is
		// called.
		panelView = inflater.inflate(R.layout.common_publish_expression,
				parentView, false);
		panelView.setVisibility(View.GONE);
		parent.addView(panelView);
		
		// parts of the panel
		backTab = panelView.findViewById(R.id.Expression_back);
		emojiTab = panelView.findViewById(R.id.Expression_Emoji);
		charTab = panelView.findViewById(R.id.Expression_Char);
		
		gallery = (ExpressionGallery) panelView.findViewById(R.id.Expression_Section_Container);
		
		// Must run before the adapter is created, because the adapter receives expressionPage.
		buildExpressionPages();
		
		expressionAdapter = new ExpressionGridAdapter(new ExpressionSelectRelay(this, listener), mode, expressionPage);
		gallery.setAdapter(expressionAdapter);
		gallery.setSelection(0);
		// keep the page indicator in sync with the gallery selection
		gallery.setOnItemSelectedListener(new SectionSelectListener(this));
		
		indicatorView = (ImageView) panelView.findViewById(R.id.Promotion_Indicator);
		// Sized from the adapter's page count, with level 0 to match setSelection(0) above.
		indicator = new IndicatorLevelDrawable(expressionAdapter.getCount());
		indicator.setLevel(0);
		indicatorView.setImageDrawable(indicator);

		panelView.findViewById(R.id.Expression_Pre).setOnClickListener(new PrevPageClickListener(this));
		panelView.findViewById(R.id.Expression_Next).setOnClickListener(new NextPageClickListener(this));
		
		// Tab 1 closes the panel. Tabs 5 and 3 switch the expression set. mode only matters for
		// tab 1.
		backTab.setOnClickListener(new TabClickListener(1, mode));
		emojiTab.setOnClickListener(new TabClickListener(5, mode));
		charTab.setOnClickListener(new TabClickListener(3, mode));
		
		adapterListener = new ExpressionPanelRelay(this);
		// Starts with the emoji tab drawn as selected.
		updateTabs(5);
	}
	
	@SuppressWarnings("deprecation")
	private void buildExpressionPages()
	{
		LayoutInflater inflater = LayoutInflater.from(XddApp.appContext);
		
		// Inflated with no parent; the 7 columns × 4 rows set here give the 28 cells filled by the
		// loop below.
		expressionPage = (ExpressionLayout) inflater.inflate(R.layout.expression_page, null, false);
		expressionPage.setColumns(7);
		expressionPage.setRows(4);
		
		// Each index i takes its text and image from EmotionHelper for type 5, so the page always
		// shows the first 28 emoji.
		for(int i=0; i<28; i++)
		{
			View item = inflater.inflate(R.layout.expression_icon_item, expressionPage, false);
			String contents = EmotionHelper.getEmotionText(5, i);
			Drawable background;
			// Modes 1 and 2 use the comment item background; every other mode uses the submit
			// background.
			switch (mode) {
			case 1:
			case 2:
				background = XddApp.appContext.getResources().getDrawable(R.drawable.comment_expression_item_background);
				break;
			default:
				background = XddApp.appContext.getResources().getDrawable(R.drawable.submit_expression_item_background);
				break;
			}
			item.setBackgroundDrawable(background);
			int resID = EmotionHelper.getEmotionImage(5, i);
			ImageView image = (ImageView) item.findViewById(R.id.Expression_Item_Icon);
			image.setImageResource(resID);
			
			// single item click
			item.setOnClickListener(new ExpressionItemClickListener(this, contents, resID));
			
			expressionPage.addView(item);
		}
	}
	
	public final void show()
	{
		panelView.setVisibility(View.VISIBLE);
	}

	public final void hide()
	{
		panelView.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the View visibility constant (VISIBLE, INVISIBLE or GONE) rather than a boolean;
	 * callers should compare it with View.VISIBLE.
	 */
	public final int isVisible()
	{
		return panelView.getVisibility();
	}
	
	private final class TabClickListener implements View.OnClickListener {
		private int tabType;
		private int tabMode;

		public TabClickListener(int type, int tabmode) {
			tabType = type;
			tabMode = tabmode;
		}

		@Override
		public final void onClick(View v) {
			if (tabType == 1) {
				hide();
				// Only mode 0 tells the listener that the panel closed; in other modes the panel
				// hides without a callback.
				if (tabMode == 0) {
					listener.onPanelToggled(false);
				}
			} else {
				// The new type can change the page count, so the gallery returns to page 0 and a
				// new indicator is sized to the new count.
				updateTabs(tabType);
				// refresh the expression grid view.
				expressionAdapter.expressionType = tabType;
				expressionAdapter.notifyDataSetChanged();
				gallery.setSelection(0, true);
				indicator = new IndicatorLevelDrawable(expressionAdapter
						.getCount());
				indicator.setLevel(0);
				indicatorView.setImageDrawable(indicator);
			}
		}
	}
	
	// update all tabs to show the selected one.
	private void updateTabs(int type) {
		ImageView split;
		// Each tab's block sets its background, title colour (-1 is opaque white when active,
		// 0xFF2C4359 when normal) and icon. The order of the blocks matters: the emoji block sets
		// the back tab's right splitter active again after the back block reset it. The char block
		// does the same for the emoji right splitter. For type 3 the emoji right splitter is first
		// set normal, then active. Reordering the blocks would leave the wrong splitter lit.
		if (type == 1) {
			applyTabStyle(backTab, R.drawable.expression_button_active, 0);
			((TextView) backTab.findViewById(R.id.Expression_close_Title))
					.setTextColor(-1);
			applyTabStyle(backTab.findViewById(R.id.Expression_close_img),
					0, R.drawable.expression_sina_active);
			split = (ImageView) backTab.findViewById(R.id.Expression_close_LeftSplitter);
			split.setImageResource(R.drawable.expression_insert_active);
			split = (ImageView) backTab.findViewById(R.id.Expression_close_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_active);
		} else {
			applyTabStyle(backTab, R.drawable.expression_button_normal, 0);
			((TextView) backTab.findViewById(R.id.Expression_close_Title))
					.setTextColor(0xFF2C4359);
			applyTabStyle(backTab.findViewById(R.id.Expression_close_img), 0,
					R.drawable.expression_sina_mormal);
			split = (ImageView) backTab.findViewById(R.id.Expression_close_LeftSplitter);
			split.setImageResource(R.drawable.expression_insert_normal);
			split = (ImageView) backTab.findViewById(R.id.Expression_close_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_normal);
		}
		if (type == 5) {
			applyTabStyle(emojiTab, R.drawable.expression_button_active, 0);
			((TextView) emojiTab.findViewById(R.id.Expression_Emoji_Title))
					.setTextColor(-1);
			applyTabStyle(emojiTab.findViewById(R.id.Expression_Emoji_Icon), 0,
					R.drawable.expression_emoji_active);
			split = (ImageView) backTab.findViewById(R.id.Expression_close_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_active);
			split = (ImageView) emojiTab.findViewById(R.id.Expression_Emoji_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_active);
		} else {
			applyTabStyle(emojiTab, R.drawable.expression_button_normal, 0);
			((TextView) emojiTab.findViewById(R.id.Expression_Emoji_Title))
					.setTextColor(0xFF2C4359);
			applyTabStyle(emojiTab.findViewById(R.id.Expression_Emoji_Icon), 0,
					R.drawable.expression_emoji_mormal);
			split = (ImageView) emojiTab.findViewById(R.id.Expression_Emoji_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_normal);
		}
		if (type == 3) {
			applyTabStyle(charTab, R.drawable.expression_button_active, 0);
			((TextView) charTab.findViewById(R.id.Expression_Char_Title))
					.setTextColor(-1);
			View temVew = charTab.findViewById(R.id.Expression_Char_Icon);
			split = (ImageView) emojiTab.findViewById(R.id.Expression_Emoji_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_active);
			split = (ImageView) charTab.findViewById(R.id.Expression_Char_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_active);
			applyTabStyle(temVew, 0, R.drawable.expression_fh_active);
		} else {
			applyTabStyle(charTab, R.drawable.expression_button_normal, 0);
			((TextView) charTab.findViewById(R.id.Expression_Char_Title))
					.setTextColor(0xFF2C4359);
			View temVew = charTab.findViewById(R.id.Expression_Char_Icon);
			applyTabStyle(temVew, 0, R.drawable.expression_fh_mormal);
			split = (ImageView) charTab.findViewById(R.id.Expression_Char_RightSplitter);
			split.setImageResource(R.drawable.expression_insert_normal);
		}
	}
	
	private static void applyTabStyle(View original, int background, int icon)
	{
		// Setting a background resource can replace the view's padding with the drawable's
		// padding. The padding is saved here and restored below.
		int padding_left = original.getPaddingLeft();
		int padding_top = original.getPaddingTop();
		int padding_right = original.getPaddingRight();
		int padding_bottom = original.getPaddingBottom();
		
		// A value of 0 leaves that attribute unchanged. A non-zero icon requires the view to be an
		// ImageView; any other view throws ClassCastException.
		if (background != 0)
			original.setBackgroundResource(background);
		if (icon != 0)
			((ImageView) original).setImageResource(icon);
		
		original.setPadding(padding_left, padding_top, padding_right, padding_bottom);
	}
}
