// Stand-in for XTabLayout (com.androidkun.xtablayout): a FrameLayout holding a Material
// TabLayout, which does the work; XTabLayout.Tab and OnTabSelectedListener wrap Material's.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends FrameLayout {

    private final TabLayout tabLayout;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inner TabLayout is built without attrs, so the tab attributes set in XML, which
        // XTabLayout reads for its indicator, text colours and mode, have no effect here.
        tabLayout = new TabLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The wrapper of a Material tab, made once per tab. */
    private static Tab wrap(TabLayout.Tab tab) {
        if (tab == null) return null;
        if (!(tab.getTag() instanceof Tab)) tab.setTag(new Tab(tab));
        return (Tab) tab.getTag();
    }

    @NonNull
    public Tab newTab() {
        return wrap(tabLayout.newTab());
    }

    public void addTab(@NonNull Tab tab) {
        tabLayout.addTab(tab.tab);
    }

    @Nullable
    public Tab getTabAt(int index) {
        return wrap(tabLayout.getTabAt(index));
    }

    public void addOnTabSelectedListener(@NonNull final OnTabSelectedListener listener) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                listener.onTabSelected(wrap(tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                listener.onTabUnselected(wrap(tab));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                listener.onTabReselected(wrap(tab));
            }
        });
    }

    public static final class Tab {
        final TabLayout.Tab tab;

        Tab(TabLayout.Tab tab) {
            this.tab = tab;
        }

        @NonNull
        public Tab setText(@Nullable CharSequence text) {
            tab.setText(text);
            return this;
        }

        @NonNull
        public Tab setText(@StringRes int resId) {
            tab.setText(resId);
            return this;
        }

        public int getPosition() {
            return tab.getPosition();
        }

        public void select() {
            tab.select();
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
