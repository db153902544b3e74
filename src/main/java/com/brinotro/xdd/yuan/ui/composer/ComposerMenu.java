/*
 * Builds a popup menu of publishing entries chosen by the current profile's role, and shows or
 * hides it with animations. Construction loads both animations, inflates the layout, fills a paged
 * grid adapter and hooks up the page indicator. show() and hide() first tell the toggle listener,
 * then start an animation whose listener changes visibility: the menu becomes visible when the
 * show animation starts and gone when the hide animation ends. The pager stays hidden until the
 * show animation ends, and then its current page plays its grid layout animation. Item clicks go
 * through the adapter to the listener set with setItemListener.
 */
package com.brinotro.xdd.yuan.ui.composer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ComposerMenu extends LinearLayout {

    /**
     * Owned by this instance. Each construction loads both and binds their listeners to this
     * menu.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    private ViewPager pager;
    private CirclePageIndicator indicator;

    /**
     * Created once in initViews and never replaced, so setItemListener can always reach it after
     * construction.
     */
    private ComposerPagerAdapter adapter;

    /**
     * Told of each toggle before the animation starts; may be null, in which case show and hide
     * just animate.
     */
    private OnMenuToggleListener menuToggleListener;

    public ComposerMenu(Context context) {
        super(context);
        this.initViews(context);
    }

    public ComposerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public final void show() {
        if (menuToggleListener != null) {
            menuToggleListener.onMenuToggled(true);
        }
        startAnimation(showAnimation);
    }

    public final void hide() {
        if (menuToggleListener != null) {
            menuToggleListener.onMenuToggled(false);
        }
        startAnimation(hideAnimation);
    }

    /**
     * Visibility changes only when the show animation starts and when the hide animation ends, so
     * this still returns true while the hide animation runs.
     */
    public final boolean isMenuShown() {
        return getVisibility() == View.VISIBLE;
    }

    private void initViews(Context context) {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.composer_popup_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.composer_popup_out);

        showAnimation.setAnimationListener(new ShowAnimationListener());
        hideAnimation.setAnimationListener(new HideAnimationListener());

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.composer_menu, this);

        this.pager = (ViewPager) view.findViewById(R.id.composer_menu_pager);

        // May be null; then, as for an admin, the entry list stays empty.
        Profile currentProfile = ProfileStore.getCurrentProfile();

        // entries depend on the role of the current profile; admins get none
        List<ComposerEntry> entries = new ArrayList<ComposerEntry>();
        // Everyone but an admin gets the post and survey entries; teachers add five more (seven in
        // total), doctors add two more (four in total), and any other role keeps just the two.
        if (currentProfile != null && !currentProfile.isAdmin()) {
            String postTitle = getContext().getString(R.string.publish_title_entry_post);
            entries.add(new ComposerEntry(R.id.composer_entry_post, R.drawable.composer_icon_post,
                    postTitle));
            String postSurveyTitle = getContext().getString(R.string.publish_title_entry_post_survey);
            entries.add(new ComposerEntry(R.id.composer_entry_post_survey,
                    R.drawable.composer_icon_post_survey, postSurveyTitle));
            if (currentProfile.isTeacher()) {
                String meetingTitle = getContext().getString(R.string.publish_title_entry_post_meeting);
                entries.add(new ComposerEntry(R.id.composer_entry_post_meeting,
                        R.drawable.composer_icon_post_meeting, meetingTitle));
                String trendsTitle = getContext().getString(R.string.publish_title_entry_trends);
                entries.add(new ComposerEntry(R.id.composer_entry_trends,
                        R.drawable.composer_icon_trends, trendsTitle));
                String homeworkTitle = getContext().getString(R.string.publish_title_entry_homework);
                entries.add(new ComposerEntry(R.id.composer_entry_homework,
                        R.drawable.composer_icon_homework, homeworkTitle));
                String foodTitle = getContext().getString(R.string.publish_title_entry_food);
                entries.add(new ComposerEntry(R.id.composer_entry_food,
                        R.drawable.composer_icon_food, foodTitle));
                String courseTitle = getContext().getString(R.string.publish_title_entry_course);
                entries.add(new ComposerEntry(R.id.composer_entry_course,
                        R.drawable.composer_icon_course, courseTitle));
            } else if (currentProfile.isDoctor()) {
                String foodTitle = getContext().getString(R.string.publish_title_entry_food);
                entries.add(new ComposerEntry(R.id.composer_entry_food,
                        R.drawable.composer_icon_food, foodTitle));
                String childRearingTitle = getContext().getString(R.string.publish_title_entry_child_rearing);
                entries.add(new ComposerEntry(R.id.composer_entry_child_rearing,
                        R.drawable.composer_icon_child_rearing, childRearingTitle));
            }
        }

        // An empty list still gives the adapter one page, with no items on it.
        this.adapter = new ComposerPagerAdapter(context, entries);
        this.pager.setAdapter(this.adapter);

        this.indicator = (CirclePageIndicator) view.findViewById(R.id.composer_menu_indicator);
        this.indicator.setViewPager(this.pager);
        // The dots show only with more than one page; the seven teacher entries fit one page of
        // eight, so this needs at least nine entries.
        this.indicator.setVisibility(this.adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public final void setMenuToggleListener(OnMenuToggleListener menuToggleListener) {
        this.menuToggleListener = menuToggleListener;
    }

    /**
     * Hands the listener to the adapter, which reports entry ids from grid clicks and -1 from
     * clicks on a page outside the grid.
     */
    public final void setItemListener(OnComposerItemListener listener) {
        if (this.adapter != null) {
            this.adapter.setItemListener(listener);
        }
    }

    private final class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public final void onAnimationStart(Animation animation) {
            ComposerMenu.this.setVisibility(View.VISIBLE);
            // The pager is hidden during the popup animation so its grid can play its own layout
            // animation once the popup has finished.
            ComposerMenu.this.pager.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            ComposerMenu.this.pager.setVisibility(View.VISIBLE);
            // The page view is null if the adapter has not yet built the current page.
            GridView pageView = ComposerMenu.this.adapter.getPageView(ComposerMenu.this.pager
                    .getCurrentItem());
            if (pageView != null)
                pageView.startLayoutAnimation();
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }

    private final class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Hiding only at the end lets the hide animation play on a visible view.
            ComposerMenu.this.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Called with true before the show animation and false before the hide animation.
     */
    public interface OnMenuToggleListener {
        public void onMenuToggled(boolean menuShown);
    }

}
