package com.brinotro.xdd.yuan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tabs in a list of their own and never put
 * their indicators into the TabWidget, where HomeActivity looks for them. These shadows replace
 * them and implement nothing, so TabHost's real code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
