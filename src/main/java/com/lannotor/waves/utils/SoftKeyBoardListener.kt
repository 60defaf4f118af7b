/*
 * Watches the decor view's visible frame on every global layout. It reports a keyboard show or
 * hide when the visible height shrinks or grows by more than 200 pixels against the last recorded
 * height. The first layout only records a baseline, and the listener receives the size of the
 * change.
 */
package com.lannotor.waves.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * 软键盘弹出、收起的监听：根布局可见高度变化超过 200px 即视为键盘弹出或收起
 */
class SoftKeyBoardListener(activity: Activity) {

    private val rootView: View = activity.window.decorView
    private var rootViewVisibleHeight = 0
    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val visibleHeight = r.height()
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
            // The baseline moves only when a change passes the threshold, so smaller shifts add
            // up: a drop from 2000 to 1150 reports keyBoardShow(850) and makes 1150 the new
            // baseline.
            if (rootViewVisibleHeight - visibleHeight > 200) {
                onSoftKeyBoardChangeListener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                rootViewVisibleHeight = visibleHeight
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                onSoftKeyBoardChangeListener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                rootViewVisibleHeight = visibleHeight
            }
        }
    }

    fun setListener(listener: OnSoftKeyBoardChangeListener) {
        onSoftKeyBoardChangeListener = listener
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }
}
