/*
 * Base activity that fixes the order of setup steps in onCreate. It also hides the soft keyboard
 * when a touch goes down outside the focused EditText.
 */
package com.lannotor.waves.base

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.R

abstract class BaseActivity : AppCompatActivity() {
    val gson by lazy { Gson() }
    /**
     * Order matters: resetTheme runs before the layout is inflated so a theme change can apply,
     * and init and setListener run only after the content view and the bar exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetTheme()
        setContentView(setContentView())
        initBar()
        init()
        setListener()
    }

    open fun resetTheme() {}

    open fun initBar() {
        ImmersionBar.with(this)
                .reset()
                .fullScreen(true)
                .autoStatusBarDarkModeEnable(true)
                .statusBarColor(R.color.white)
                .navigationBarEnable(false)
                .keyboardEnable(false)
                .init()
    }

    abstract fun setContentView(): Int

    abstract fun init()

    open fun setListener() {}

    /**
     * Only ACTION_DOWN checks focus and may hide the keyboard, and the event is still passed on so
     * the tap keeps its normal effect.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //点击的是输入框区域，保留点击EditText的事件
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Every other action goes to the window first, and falls back to onTouchEvent when no view
        // consumes it.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * 判断当前点击位置是否为edittext
     */
    open fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // The EditText's bounds are taken from its window location plus its size. For a field at
        // left 100, top 200, 300 wide and 50 tall, a touch at (150, 220) lies inside and returns
        // false, so the keyboard stays open. Edges are exclusive, and a null or non-EditText focus
        // never hides it.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }
}
