package com.jalvedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.utils.LangUtils;

/**
 * The row of tab items: an icon, a label and a badge each. A tap on an item tells the listener its
 * index; the focused item stands out from the bar.
 */
public class TabBarContentView extends LinearLayout {
    static final int COLOR_BAR      = 0xFF263238;
    static final int COLOR_FOCUSED  = 0xFF4A6572;

    public interface OnTabSelectionListener {
        void onTabSelected(TabBarContentView tabBar, int tabIndex);
    }

    private OnTabSelectionListener listener;

    public TabBarContentView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void addTab(Drawable icon, String label) {
        // The tab's index is fixed when it is added, so tabs must only be appended, never removed
        // or reordered.
        final int index = getChildCount();
        TabItem item = new TabItem(getContext(), icon, label);
        item.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (listener != null)
                    listener.onTabSelected(TabBarContentView.this, index);
            }
        });
        // Width 0 with weight 1 gives every tab the same share of the row.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TabItem getTabItem(int index) {
        // Null for an index with no tab.
        return (TabItem) getChildAt(index);
    }

    public void setFocusedTab(int index) {
        // An index outside the tabs leaves every tab unfocused.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setBackgroundColor(i == index ? COLOR_FOCUSED : COLOR_BAR);
    }

    public void setOnTabSelectionListener(OnTabSelectionListener listener) {
        this.listener = listener;
    }

    public static class TabItem extends FrameLayout {
        private final TextView textView;
        private final BadgeView badgeView;

        TabItem(Context context, Drawable icon, String label) {
            super(context);
            // Padding in pixels.
            setPadding(4, 6, 4, 6);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            column.addView(iconView);
            textView = new TextView(context);
            textView.setText(label);
            textView.setTextColor(0xFFFFFFFF);
            column.addView(textView);
            // The icon sits above the label, centered in the column.
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            badgeView = new BadgeView(context);
            // Added after the column, so the badge is drawn over it at the top right.
            addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }

        public TextView getTextView() {
            return textView;
        }

        public BadgeView getBadgeView() {
            return badgeView;
        }
    }

    /**
     * A tab's badge: white text on red, hidden while it has no value.
     */
    public static class BadgeView extends TextView {
        BadgeView(Context context) {
            super(context);
            setBackgroundColor(0xFFD32F2F);
            setTextColor(0xFFFFFFFF);
            setPadding(6, 0, 6, 0);
            setVisibility(GONE);
        }

        public void setBadgeValue(String value) {
            setText(value);
            // Null or empty hides the badge.
            setVisibility(LangUtils.isEmpty(value) ? GONE : VISIBLE);
        }
    }
}
