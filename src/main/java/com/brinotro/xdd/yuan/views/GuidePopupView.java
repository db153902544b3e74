package com.brinotro.xdd.yuan.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Guide overlay over a whole screen: a dimmed backdrop with a box of text and one or two buttons.
 * The content is set first (setContent or show with arguments) and the overlay goes on screen with
 * show(), once the screen's window is up. A tap on the backdrop closes it; taps on the box do not.
 */
public class GuidePopupView extends PopupWindow {

    private final Activity activity;
    private final TextView textView;
    private final Button okButton;
    private final Button skipButton;
    private boolean hasContent;

    public GuidePopupView(Context context) {
        super(context);
        activity = (Activity) context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        FrameLayout backdrop = new FrameLayout(context);
        backdrop.setBackgroundColor(0x99000000);
        backdrop.setOnClickListener(new GuideDismissClickListener(this));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable boxBackground = new GradientDrawable();
        boxBackground.setColor(0xFFFFFFFF);
        boxBackground.setCornerRadius(8 * density);
        box.setBackgroundDrawable(boxBackground);
        box.setOnClickListener(new GuideNoOpClickListener(this));

        textView = new TextView(context);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(16);
        box.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        skipButton = new Button(context);
        skipButton.setVisibility(View.GONE);
        buttons.addView(skipButton);
        okButton = new Button(context);
        buttons.addView(okButton);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        box.addView(buttons, buttonsParams);

        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        boxParams.leftMargin = boxParams.rightMargin = 2 * padding;
        backdrop.addView(box, boxParams);

        setContentView(backdrop);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so that Back closes the guide; the background lets it do so on old systems.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * One button. Its listener does the step's work; the overlay stays until it or the backdrop
     * closes it.
     */
    public final void setContent(String text, String buttonText, View.OnClickListener listener) {
        textView.setText(text);
        okButton.setText(buttonText);
        okButton.setOnClickListener(listener);
        skipButton.setVisibility(View.GONE);
        hasContent = true;
    }

    /**
     * Same as setContent; show() then puts it on screen.
     */
    public final void show(String text, String buttonText, View.OnClickListener listener) {
        setContent(text, buttonText, listener);
    }

    /**
     * Two buttons: the main one on the right, the skip one left of it.
     */
    public final void show(String text, String okText, View.OnClickListener okListener,
            String skipText, View.OnClickListener skipListener) {
        setContent(text, okText, okListener);
        skipButton.setText(skipText);
        skipButton.setOnClickListener(skipListener);
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without content, while already showing, or before the screen's window exists
     * (as in onCreate) or once the screen is finishing.
     */
    public final void show() {
        View anchor = activity.getWindow().getDecorView();
        if (!hasContent || isShowing() || activity.isFinishing()
                || anchor.getWindowToken() == null) {
            return;
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public final void dismissPopup() {
        if (isShowing()) {
            dismiss();
        }
    }
}
