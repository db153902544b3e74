/*
 * Notification strip with a text and an optional close icon, both read from styleable attributes.
 * Index 0 gives the text, and index 1 gives whether the close icon shows, defaulting to true. A
 * click on the close icon goes to TitleNotificationCloseListener.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

public class TitleNotificationBar extends RelativeLayout {
    private String text;
    private boolean closable;
    
    private TextView titleView;
    private ImageView closeView;

    public TitleNotificationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
    }

    public TitleNotificationBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes, text stays null and closable keeps its false default, so the close
        // icon is hidden.
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.j);
            if (null != a) {
                text = a.getString(0);
                closable = a.getBoolean(1,
                        true);
            } else {
                // With no typed array, the bar has no text and shows the close icon.
                text = null;
                closable = true;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated into this view, so the lookups below search its new children.
        inflater.inflate(R.layout.common_title_notification_bar, this);
        titleView = (TextView) findViewById(R.id.title_noti_text);
        closeView = (ImageView) findViewById(R.id.title_noti_close);
        
        closeView.setOnClickListener(new TitleNotificationCloseListener(this));
        titleView.setText(text);
        closable = (closable);
        if (closable) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

}
