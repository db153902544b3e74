/*
 * Header view for a pull-to-refresh list. It combines an inflated content layout whose height the
 * owner sets as the user drags with an arrow, a progress bar and a hint label that switch among
 * three states. The owner calls setVisibleHeight to grow or shrink the header and setState with 0,
 * 1 or 2 to change the arrow animation, spinner and label. The state field remembers the last
 * value, so each transition knows which state it came from. Labels come from string resources
 * unless setLabels replaces them.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

public class PullToRefreshListViewHeader extends LinearLayout {
    
    /**
     * Duration in milliseconds shared by both arrow rotations.
     */
    private final int animationDuration = 180;
    
    private LinearLayout contentView;
    /**
     * 状态 正常/向上/刷新 ：0，1，2
     */
    private int state = 0;
    
    private ImageView arrowImage;
    private ProgressBar progressbar;
    private TextView hintText;
    
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    
    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;
    
    public PullToRefreshListViewHeader(Context context) {
        super(context);
        initView(context);
    }
    
    public PullToRefreshListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        // The content starts at zero height, so the header stays collapsed until setVisibleHeight
        // is called.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_listview_header, null);
        addView(contentView, lp);
        // Bottom gravity keeps the content anchored to the lower edge of this layout as its height
        // changes.
        setGravity(Gravity.BOTTOM);
        
        arrowImage = (ImageView) findViewById(R.id.refresh_header_arrow);
        hintText = (TextView) findViewById(R.id.refresh_header_hint_textview);
        progressbar = (ProgressBar) findViewById(R.id.refresh_header_progressbar);
        
        // Turns the arrow half a turn counterclockwise about its own center. Fill-after keeps the
        // turned pose after the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(animationDuration);
        rotateUpAnimation.setFillAfter(true);
        
        // The reverse of rotateUpAnimation, taking the arrow from -180 back to 0 degrees.
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(animationDuration);
        rotateDownAnimation.setFillAfter(true);
        
        Resources resources = getResources();
        pullLabel = resources.getString(R.string.refresh_pull_label);
        refreshingLabel = resources.getString(R.string.refresh_refreshing_label);
        releaseLabel = resources.getString(R.string.refresh_release_label);
    }
    
    public final void setLabels(String refreshing, String pull, String release) {
        refreshingLabel = refreshing;
        pullLabel = pull;
        releaseLabel = release;
    }
    
    public final void setState(int status) {
        // Repeating the current state does nothing except re-apply the pull label in state 0, so
        // labels changed by setLabels can be shown by setting state 0 again.
        if (status == state) {
            if (state == 0) {
                hintText.setText(pullLabel);
            }
            return;
        }
        
        // Refreshing clears the arrow's animation, hides the arrow and shows the spinner. Any
        // other value shows the arrow and hides the spinner.
        if (status == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
        }
        
        switch (status) {
            case 0:
                // Only a return from state 1 plays the reverse turn. From state 2 the arrow is
                // reset without animation.
                if (state == 1) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (state == 2) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(pullLabel);
                break;
            case 1:
                if (state != 1) {
                    arrowImage.clearAnimation();
                    // Any running turn is cleared before the up rotation starts, so the two
                    // animations do not stack.
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(releaseLabel);
                }
                break;
            case 2:
                hintText.setText(refreshingLabel);
                break;
            // Unknown values still get the arrow-visible layout above and are stored as the new
            // state.
            default:
        }
        
        state = status;
    }
    
    public final void setVisibleHeight(int height) {
        // Negative heights clamp to 0, which collapses the header.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }
    
    public final int getVisibleHeight() {
        // Returns the laid-out height, which catches up with the value passed to setVisibleHeight
        // only after the next layout pass.
        return contentView.getHeight();
    }
    
}
