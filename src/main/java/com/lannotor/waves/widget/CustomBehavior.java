/*
 * An AppBarLayout behavior that lets a new touch stop a running fling of the bar. The XML
 * constructor puts its own OverScroller into the superclass's private scroller field by
 * reflection, so mScroller can see and abort the flings the parent runs. The no-argument
 * constructor skips this and leaves mScroller null.
 */
package com.lannotor.waves.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class CustomBehavior extends AppBarLayout.Behavior {
    private OverScroller mScroller;

    public CustomBehavior() {
        super();
    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);

    }

    //拿到mScroller
    private void getParentScroller(Context context) {
        if (mScroller != null)
            return;
        mScroller = new OverScroller(context);
        Field scrollerField = null;
        try {
            // The field is looked up three classes above the runtime class, so a subclass of this
            // behavior would shift the lookup. Any failure is ignored, and mScroller is then not
            // the scroller the parent uses.
            scrollerField = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
        }
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        //fling过程中用户去接触屏幕
        if (mScroller != null && mScroller.computeScrollOffset()) {
            mScroller.abortAnimation();
        }

        // During a fling with the bar fully expanded (offset 0), the target's non-touch nested
        // scroll is stopped.
        if (type == ViewCompat.TYPE_NON_TOUCH && this.getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
        }
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);


    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();

        return super.onTouchEvent(parent, child, ev);
    }


}
