/*
 * The constructor builds the whole panel in code. It sets vertical padding, then adds the four
 * cells in order through addAction, giving each its own click listener object made with this
 * panel. setListener stores the EntryPanelListener in the package-visible listener field, where
 * those objects, in the same package and holding the panel, can reach it. show and hide switch
 * only between VISIBLE and GONE.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

/**
 * The chat screen's attachment panel below the input bar: four actions in a row (expression,
 * camera, photo, video), each an icon over its label. Clicks go to the EntryPanelListener.
 */
public class CustomEntryPanel extends LinearLayout {

    public interface EntryPanelListener {
        void onEmotionClick();

        void onCameraClick();

        void onPhotoClick();

        void onVideoClick();
    }

    /**
     * Null until setListener is called.
     */
    EntryPanelListener listener;

    public CustomEntryPanel(Context context) {
        this(context, null);
    }

    public CustomEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        // 12 dp in pixels, cut down to a whole number: density 2.75 gives 33.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        addAction(R.drawable.expression_emoji_mormal, R.string.views_entry_panel_emotion,
                new CustomEntryPanelPrimaryListener(this));
        addAction(R.drawable.camera_capture_switch_camera, R.string.views_entry_panel_camera,
                new CustomEntryPanelSecondaryListener(this));
        addAction(R.drawable.keyword_photo_selector, R.string.views_entry_panel_photo,
                new CustomEntryPanelTertiaryListener(this));
        addAction(R.drawable.keyword_video_selector, R.string.views_entry_panel_video,
                new CustomEntryPanelQuaternaryListener(this));
    }

    /** One equal-width cell; the whole cell takes the click. */
    private void addAction(int iconId, int labelId, View.OnClickListener onClick) {
        Context context = getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        // Centres the icon and the label across the cell's width.
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setClickable(true);
        cell.setOnClickListener(onClick);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        cell.addView(icon);
        TextView label = new TextView(context);
        label.setText(labelId);
        label.setGravity(Gravity.CENTER);
        cell.addView(label);
        // A width of 0 with weight 1 splits the row evenly: 1080 px across four cells gives 270
        // each.
        addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public final void setListener(EntryPanelListener listener) {
        this.listener = listener;
    }

    public final void show() {
        setVisibility(View.VISIBLE);
    }

    public final void hide() {
        setVisibility(View.GONE);
    }
}
