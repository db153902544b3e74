/*
 * Shows a swipeable introduction of five pages with a row of indicator dots. Each page is inflated
 * on demand, with its image pushed down by an eighth of the screen width, and only the last page
 * shows a start button. Page changes, touches and clicks go to separate listener classes, which
 * drive updateIndicators and finishIntro. finishIntro runs its body once, records that the intro
 * has been shown, opens the sign-in screen and slides out.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.views.CircularImage;

/**
 * Shows the intro pages. Finishing writes "com.brinotro.xdd.show_intro" as false and opens
 * FirstSignInActivity.
 */
public class IntroductionActivity extends BaseActivity {

    /**
     * The page count, the adapter count and the number of dots all come from this array's length.
     */
    final int[] introImages = new int[]{R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4, R.drawable.intro_5};

    private int pageTopMargin;
    private LinearLayout dotsContainer;

    private final int indicatorSize = 50;

    int currentPage = 0;
    float pageOffset = 0;

    /**
     * Set by finishIntro so its body runs only once.
     */
    private boolean introFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        if (contentViewFailed) {
            return;
        }

        // 动态调整引导页面的上边距，让引导图所展示的内容在一个合适的位置
        pageTopMargin = DisplayUtil.getScreenWidth(this) / 8;

        ViewPager introFlipper = (ViewPager) findViewById(R.id.intro_flipper);
        dotsContainer = (LinearLayout) findViewById(R.id.intro_dots);

        introFlipper.setOnPageChangeListener(new IntroductionPageListener(this));
        introFlipper.setOnTouchListener(new IntroductionTouchListener(this));
        introFlipper.setClickable(true);
        introFlipper.setFocusable(true);
        introFlipper.setOnClickListener(new IntroductionNextClickListener(this));
        introFlipper.setAdapter(new IntroPagerAdapter());

        // 初始化指示器点
        dotsContainer.removeAllViews();
        // One dot per page, each 8dp square with a 10dp left margin.
        for (int i = 0; i < introImages.length; i++) {
            ImageView image = new CircularImage(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this, 8), DisplayUtil.dpToPx(this, 8));
            params.leftMargin = DisplayUtil.dpToPx(this, 10);
            image.setLayoutParams(params);

            dotsContainer.addView(image);
        }

        // 第一个默认选中
        updateIndicators(0);
    }

    /**
     * Back is ignored while the intro is showing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * The dot at the given index is shown as active and all others as inactive; an index outside
     * the range leaves every dot inactive.
     */
    void updateIndicators(int page) {

        int size = dotsContainer.getChildCount();
        for (int i = 0; i < size; i++) {

            if (i == page) ((ImageView) dotsContainer.getChildAt(i)).setImageResource(R.drawable.intro_indicator_active);
            else
                ((ImageView) dotsContainer.getChildAt(i)).setImageResource(R.drawable.intro_indicator_inactive);
        }
    }

    final class IntroPagerAdapter extends PagerAdapter {

        final IntroductionActivity activity = IntroductionActivity.this;

        private LayoutInflater inflater;

        private IntroPagerAdapter() {
            inflater = IntroductionActivity.this.getLayoutInflater();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is inflated each time; pages are not recycled.
            View view = inflater.inflate(R.layout.intro_activity_page, null);
            ImageView image = (ImageView) view.findViewById(R.id.intro_image);

            // Only the top margin is replaced and the other margins are kept; this is skipped if
            // the image has no layout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            if (null != params) {
                params.setMargins(params.leftMargin, pageTopMargin, params.rightMargin, params.bottomMargin);
                image.setLayoutParams(params);
            }

            image.setImageResource(introImages[position]);

            // 最后一页需要显示开始按钮，并添加点击事件
            if (position == introImages.length - 1) {
                TextView textView = (TextView) view.findViewById(R.id.intro_start);
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new IntroductionSkipClickListener(this));
            }

            // The image is kept as the tag so destroyItem can clear its bitmap.
            view.setTag(image);
            container.addView(view);
            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public final int getCount() {
            return introImages.length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;

            if (null != view) {
                ImageView image = (ImageView) view.getTag();
                // Drops the page's image before the view is removed.
                if (null != image) image.setImageBitmap(null);
                container.removeView(view);
            }

        }
    }

    /**
     * The synchronized method and the flag together keep two triggers from opening the sign-in
     * screen twice.
     */
    final synchronized void finishIntro() {
        if (!introFinished) {

            introFinished = true;
            // commit writes the preference synchronously before the next screen starts.
            XddApp.preferences.edit().putBoolean("com.brinotro.xdd.show_intro", false).commit();

            startActivity(new Intent(IntroductionActivity.this, FirstSignInActivity.class));
            finish();
            // Called right after startActivity and finish so the slide animation replaces the
            // default transition.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
