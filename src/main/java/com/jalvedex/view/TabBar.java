package com.jalvedex.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The bar at the bottom of EntryActivity that holds the row of tabs.
 */
public class TabBar extends FrameLayout {
    private final TabBarContentView tabsView;

    public TabBar(Context context) {
        super(context);
        // The same color as an unfocused tab, so only the focused tab stands out.
        setBackgroundColor(TabBarContentView.COLOR_BAR);
        tabsView = new TabBarContentView(context);
        // The tabs fill the bar's width and only the height they need.
        addView(tabsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TabBarContentView getTabsView() {
        return tabsView;
    }
}
