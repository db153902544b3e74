/*
 * Title bar with left, middle and right sections. Callers fill it through configure or the
 * single-section setters, and it reports taps on any section as a ClickTarget value to a
 * ButtonClickListener. After a setter changes visibility or content, relayoutTitle remeasures the
 * bar, sizes the left and right click areas to their sections and gives the middle equal side
 * margins so the title stays centered. A popup can be attached to the middle section: the bar
 * listens to its visibility to show and flip a drop arrow, and showMenu builds one MagicMenuPopup
 * and reuses it for that role. Views are looked up in onFinishInflate, so configure and the
 * setters need inflation to have finished.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;
import com.brinotro.xdd.yuan.ui.widget.MagicMenuPopup;
import com.brinotro.xdd.yuan.util.DisplayUtil;

public class TitleActionBar extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
        BasePopupWindow.VisibilityListener {
    
    /**
     * Receives TARGET_LEFT, TARGET_MIDDLE or TARGET_RIGHT from onClick.
     */
    public static interface ButtonClickListener {
        public void onButtonClicked(int buttonId);
    }
    
    /**
     * Shared by all instances and loaded from resources by a constructor outside edit mode while
     * it is still 0. relayoutTitle uses it as the width of a hidden side.
     */
    private static int buttonMargin = 0;
    
    public static final class ClickTarget {
        public static final int TARGET_LEFT = 1;
        public static final int TARGET_MIDDLE = 2;
        public static final int TARGET_RIGHT = 3;
        /**
         * values() returns a copy, so callers cannot change this array.
         */
        private static final int[] VALUES = new int[] {TARGET_LEFT, TARGET_MIDDLE, TARGET_RIGHT};
        
        public static int[] values() {
            return VALUES.clone();
        }
        
        protected ClickTarget() {
            ;
        }
    }
    
    /**
     * Layout mode: 2 hides both sides, 3 shows only the left, 4 shows only the right, and any
     * other value (1 by default) shows both.
     */
    private int titleMode;
    
    private View titleWrapper;
    
    private View leftContainer;
    private Button leftButton;
    private ImageView leftIcon;
    private ImageView backArrow;
    
    private View middleContainer;
    private TextView middleTitle;
    private TextView middleSubtitle;
    private ImageView middleIcon;
    
    private View rightContainer;
    private Button rightButton;
    private ImageView rightIcon;
    
    /**
     * Click areas laid over the sections. relayoutTitle sets their widths and configure attaches
     * this bar as their click listener.
     */
    private View leftClickable;
    private View rightClickable;
    private View middleClickable;
    
    private ImageView dropArrow;
    
    private ButtonClickListener actionListener;
    
    /**
     * Popup opened from the middle section. It stays null until setPopup assigns one.
     */
    private BasePopupWindow popup;
    
    /**
     * Menu built by showMenu and reused on later calls.
     */
    private MagicMenuPopup actionMenu;
    
    public TitleActionBar(Context context) {
        this(context, null);
    }
    
    public TitleActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TitleActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 左右按钮都显示
        titleMode = 1;
        popup = null;
        actionMenu = null;
        // The resource lookup is skipped when the view runs in the layout editor's edit mode.
        if (!isInEditMode()) {
            if (buttonMargin == 0) {
                buttonMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.title_button_margin);
            }
        }
    }
    
    public final void togglePopup() {
        if (null != popup) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.show();
            }
        }
    }
    
    public final void dismissPopup() {
        if (null != popup && popup.isShowing()) {
            popup.dismiss();
        }
    }
    
    public final void setMenuSelection(int position) {
        if (null != actionMenu) {
            actionMenu.selectItem(position);
        }
    }
    
    public final int getMenuSelection() {
        // Returns 0 when no menu has been shown yet.
        return null != actionMenu ? actionMenu.getSelectedIndex() : 0;
    }
    
    public final void showMenu(BaseActivity ctx, String[] items, BasePopupWindow.ResultListener listener,
            int currentSelection) {
        // The first call creates the menu with this bar. Later calls dismiss the open menu and
        // refill it with the new items and selection.
        if (null == actionMenu) {
            actionMenu = new MagicMenuPopup(ctx, this);
        } else {
            actionMenu.dismissPopup();
        }
        actionMenu.setItems(items, currentSelection);
        actionMenu.setOnSelectListener(listener);
        setPopup(actionMenu);
    }
    
    private void configureDropArrow(boolean flag) {
        dropArrow.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
    
    private void setDropArrowDirection(boolean isUp) {
        dropArrow
                .setImageResource(isUp ? R.drawable.title_drop_down_arrow
                        : R.drawable.title_drop_down_arrow_up);
    }
    
    /**
     * A popup is active when one is set and has not been dismissed.
     */
    public final boolean isPopupActive() {
        return null != popup && !popup.isDismissed();
    }
    
    /**
     * When a popup is already set, this only dismisses it and keeps the existing one. Otherwise it
     * stores p and, if p is non-null, highlights the middle click area, registers as its
     * visibility listener, shows the drop arrow and relays out.
     */
    public final void setPopup(BasePopupWindow p) {
        if (null != this.popup) {
            popup.dismissPopup();
        } else {
            popup = p;
            if (null != popup) {
                middleClickable.setBackgroundResource(R.drawable.titlebar_button_color_selector);
                popup.setVisibilityListener(this);
                configureDropArrow(true);
                setDropArrowDirection(true);
                relayoutTitle();
            }
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleWrapper = findViewById(R.id.common_title_wrapper);
        leftContainer = findViewById(R.id.common_title_left);
        leftButton = (Button) findViewById(R.id.common_title_left_button);
        leftIcon = (ImageView) findViewById(R.id.common_title_left_image);
        backArrow = (ImageView) findViewById(R.id.common_back_arrow);
        middleContainer = findViewById(R.id.common_title_middle);
        middleTitle = (TextView) findViewById(R.id.common_title_middle_tv);
        middleIcon = (ImageView) findViewById(R.id.common_title_middle_iv);
        middleSubtitle = (TextView) findViewById(R.id.common_title_middle_tv_sub);
        rightContainer = findViewById(R.id.common_title_right);
        rightButton = (Button) findViewById(R.id.common_title_right_button);
        rightIcon = (ImageView) findViewById(R.id.common_title_right_iv);
        
        // The wrapper's touch listener returns true, so touches on the bar area are consumed
        // instead of passing to views behind it.
        titleWrapper.setOnTouchListener(this);
        
        leftClickable = findViewById(R.id.common_title_left_clickable);
        rightClickable = findViewById(R.id.common_title_right_clickable);
        middleClickable = findViewById(R.id.common_title_middle_clickable);
        dropArrow = (ImageView) findViewById(R.id.common_title_drop_arrow);
        // The drop arrow stays hidden until a popup is attached.
        configureDropArrow(false);
    }
    
    public final void setTitle(int titleMode2, String leftText, int leftIcon2, String titleText,
            String rightText) {
        // Passes no title icon and no right icon. titleMode2 chooses the visible sides, and
        // leftIcon2 chooses the left image.
        configure(titleMode2, leftText, leftIcon2, titleText, 0, rightText, 0);
    }
    
    private void setBackArrowVisible(boolean flag) {
        if ((flag && backArrow.getVisibility() != View.VISIBLE)
                || (!flag && backArrow.getVisibility() == View.VISIBLE)) {
            backArrow.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }
    
    private void relayoutTitle() {
        int left = 0;
        int right = 0;
        int rightButtonWidth;
        int leftButtonWidth;
        // Remeasures first so that the side sections report their current widths before those
        // widths are copied to the click areas.
        titleWrapper.measure(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.dpToPx(getContext(),
                44));
        // A hidden side counts as buttonMargin wide.
        leftButtonWidth = buttonMargin;
        if (leftContainer.getVisibility() == View.VISIBLE) {
            leftButtonWidth = leftContainer.getMeasuredWidth();
            leftClickable.setVisibility(View.VISIBLE);
            LayoutParams lp = (LayoutParams) leftClickable.getLayoutParams();
            lp.width = leftButtonWidth;
            leftClickable.setLayoutParams(lp);
        } else {
            leftClickable.setVisibility(View.GONE);
        }
        rightButtonWidth = buttonMargin;
        if (rightContainer.getVisibility() == View.VISIBLE) {
            rightButtonWidth = rightContainer.getMeasuredWidth();
            rightClickable.setVisibility(View.VISIBLE);
            LayoutParams lp = (LayoutParams) rightClickable.getLayoutParams();
            lp.width = rightButtonWidth;
            rightClickable.setLayoutParams(lp);
        } else {
            rightClickable.setVisibility(View.GONE);
        }
        // Both middle margins use the wider side so the title stays centered. For example, a 120px
        // left and an 80px right give 120px margins on each side.
        left = Math.max(leftButtonWidth, rightButtonWidth);
        right = left;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) middleContainer.getLayoutParams();
        
        if (lp != null) {
            lp.setMargins(left, lp.topMargin, right, lp.bottomMargin);
            middleContainer.setLayoutParams(lp);
            LayoutParams lp2 = (LayoutParams) middleClickable.getLayoutParams();
            // The middle click area spans the width the sides leave. On a 1080px screen with sides
            // of 120 and 80 it is 880px, wider than the margined title container.
            lp2.width = DisplayUtil.getScreenWidth(getContext()) - leftButtonWidth - rightButtonWidth;
            LayoutParams lp3 = (LayoutParams) dropArrow.getLayoutParams();
            // The arrow sits to the right of the icon when the icon is visible, and otherwise to
            // the right of the text wrapper.
            lp3.addRule(RelativeLayout.RIGHT_OF, middleIcon.getVisibility() == View.VISIBLE ? middleIcon.getId()
                    : R.id.common_title_middle_text_wrapper);
            dropArrow.setLayoutParams(lp3);
            middleClickable.setLayoutParams(lp2);
        }
    }
    
    private void setTitleContent(String text, int iconId) {
        // A positive icon id wins over text. With neither, nothing changes.
        if (iconId > 0) {
            middleIcon.setImageResource(iconId);
            middleIcon.setVisibility(View.VISIBLE);
            middleTitle.setVisibility(View.GONE);
            middleSubtitle.setVisibility(View.GONE);
        } else if (text != null) {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            middleIcon.setVisibility(View.INVISIBLE);
            middleTitle.setVisibility(View.VISIBLE);
            EmotionHelper.setEmoticonText(middleTitle, text);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) middleTitle.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            middleTitle.setLayoutParams(lp);
            // The title text is fixed at 22dp.
            middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            middleSubtitle.setVisibility(View.GONE);
        }
    }
    
    // 设置标题栏的左、中、右三部分
    public final void configure(int mode, String leftText, int leftIconId, String title,
            int titleIconId, String rightText, int rightIconId) {
        titleMode = mode;
        
        // 默认情况 title 显示
        if (titleMode == 2) {
            // 左右都不显示
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
        } else if (titleMode == 3) {
            // 只显示左边
            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
        } else if (titleMode == 4) {
            // 只显示右边
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
        } else {
            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.VISIBLE);
        }
        
        // Click listeners and the clear middle background are reset on each call, which undoes the
        // highlight that setPopup applied.
        middleContainer.setVisibility(View.VISIBLE);
        leftClickable.setOnClickListener(this);
        rightClickable.setOnClickListener(this);
        middleClickable.setOnClickListener(this);
        middleClickable.setBackgroundColor(getContext().getResources().getColor(R.color.clear));
        // Content is applied only for the sides of modes 1, 3 and 4. Mode 2, and any other mode,
        // leaves both sides' content as it was.
        if (mode == 1) {
            setLeftButton(leftText, leftIconId, false);
            setRightButton(rightText, rightIconId, false);
        } else if (mode == 3) {
            setLeftButton(leftText, leftIconId, false);
        } else if (mode == 4) {
            setRightButton(rightText, rightIconId, false);
        }
        setTitleContent(title, titleIconId);
        // The relayout runs last, after visibility and text have settled, so widths are measured
        // from the new content.
        relayoutTitle();
    }
    
    // 只设置 右边按钮
    private void setRightButton(String rightText, int rightIconId, boolean update) {
        // An icon id above 0 wins over text. With neither, the right side is left as it was.
        if (rightIconId > 0) {
            rightContainer.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(rightIconId);
            rightIcon.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else if (rightText != null) {
            rightContainer.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            EmotionHelper.setEmoticonText(rightButton, rightText);
        }
        if (update) {
            relayoutTitle();
        }
    }
    
    private void setLeftButton(String leftText, int leftIconId, boolean update) {
        // The left side always changes: icon first, then text, then a default back label when both
        // are absent. The back arrow shows in every case except the menu icon.
        if (leftIconId > 0) {
            leftIcon.setImageResource(leftIconId);
            leftIcon.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.GONE);
            // 菜单图标时隐藏返回箭头
            if (leftIconId == R.drawable.ic_menu) {
                setBackArrowVisible(false);
            } else {
                setBackArrowVisible(true);
            }
        } else if (leftText != null) {
            leftIcon.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            EmotionHelper.setEmoticonText(leftButton, leftText);
            setBackArrowVisible(true);
        } else {
            leftIcon.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.common_back);
            setBackArrowVisible(true);
        }
        if (update) {
            relayoutTitle();
        }
    }
    
    /**
     * Changes only the visibility of the right section and its click area. The middle margins stay
     * as last computed.
     */
    public final void setRightVisible(boolean flag) {
        rightContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightClickable.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        // Taps are ignored while no listener is set. Any view of a section maps to that section's
        // target, but configure attaches this listener only to the three click areas.
        if (actionListener != null) {
            if (v == leftContainer || v == leftButton || v == leftIcon || v == leftClickable) {
                actionListener.onButtonClicked(ClickTarget.TARGET_LEFT);
            } else if (v == rightContainer || v == rightButton || v == rightIcon
                    || v == rightClickable) {
                actionListener.onButtonClicked(ClickTarget.TARGET_RIGHT);
            } else if (v == middleContainer || v == middleIcon || v == middleTitle
                    || v == middleClickable) {
                actionListener.onButtonClicked(ClickTarget.TARGET_MIDDLE);
            }
        }
    }
    
    public final void setActionListener(ButtonClickListener listener) {
        actionListener = listener;
    }
    
    public final void setRightEnabled(boolean flag) {
        rightButton.setEnabled(flag);
        rightIcon.setEnabled(flag);
        rightClickable.setEnabled(flag);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the title wrapper.
        return true;
    }
    
    // 设置logo
    public final void showLogo() {
        // The logo replaces the title text without a relayout.
        setTitleContent(null, R.drawable.title_bar_logo);
    }
    
    // 隐藏返回箭头
    public final void hideBackArrow() {
        setBackArrowVisible(false);
        relayoutTitle();
    }
    
    // 左边显示首页图标
    public final void showHomeIcon() {
        // Passing true makes the setter relay out at once.
        setLeftButton(null, R.drawable.ic_homepage, true);
    }
    
    // 显示聊天图片
    public final void showChatIcon() {
        setRightButton(null, R.drawable.ic_chat, true);
    }
    
    public final void setTitleText(String text) {
        // Unlike the side text setters, this does not relay out.
        setTitleContent(text, 0);
    }
    
    public final void setLeftText(String text) {
        setLeftButton(text, 0, true);
    }
    
    public final void setRightText(String text) {
        setRightButton(text, 0, true);
    }
    
    @Override
    public final void onVisibilityChanged(BasePopupWindow p, boolean flag) {
        // The arrow shows while the popup is not dismissed, and its image follows the negated
        // visibility flag.
        configureDropArrow(!p.isDismissed());
        setDropArrowDirection(!flag);
    }
    
}
