/*
 * Base fragment that inflates the layout from getLayoutId. Once the view exists, it runs the
 * status bar setup, then initData, then setListener, in that order.
 */
package com.lannotor.waves.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

abstract class BaseFragment : Fragment() {
    val gson by lazy { Gson() }
    abstract fun getLayoutId(): Int

    /**
     * Holds the inflated layout returned from onCreateView.
     */
    private var mRootView: View? = null

    open fun initImmersionBar() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .navigationBarEnable(false)
                .autoStatusBarDarkModeEnable(true)
                .statusBarDarkFont(true)
                .keyboardEnable(false)
                .init();

    }

    protected open  fun initData() {}

    protected open  fun setListener() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView
    }

    /**
     * Runs after onCreateView, so subclasses can find views in initData and setListener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImmersionBar()
        initData()
        setListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * search and scrool do nothing by default and are meant to be overridden by subclasses.
     */
    open fun search(searchInfo: String) {

    }

    open fun scrool() {

    }
}
