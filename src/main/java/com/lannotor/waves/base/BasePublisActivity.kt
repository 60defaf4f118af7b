/*
 * Base activity with the same onCreate order and status bar setup as BaseActivity, but without the
 * keyboard-hiding touch handling.
 */
package com.lannotor.waves.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.R

abstract class BasePublisActivity : AppCompatActivity() {
    val gson by lazy { Gson() }
    /**
     * resetTheme, then inflating the layout, then initBar, init and setListener; subclasses can
     * rely on views existing by init.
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
}
