/*
 * Shows bottom sheets, alert dialogs and popup menus on App.currentActivity and passes the user's
 * choice to a callback. All bottom sheets share the popupWindow field. showBottom dismisses
 * whatever that field holds, replaces it with a new focusable window built from the layout and
 * wires its cancel button. sharePop and selectPicture then attach their own item listeners to the
 * returned view. Confirmation dialogs go through sure and menus through menu.
 */
package com.lannotor.waves.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import com.lannotor.waves.App
import com.lannotor.waves.R

/**
 * 弹窗：底部弹出框、菜单和确认框，都显示在当前的 Activity 上，选择后回调。
 */
object PopUtils {

    //当前显示的底部弹出框（也供各页面自己的弹出框使用，取消时 dismiss）
    var popupWindow: PopupWindow = PopupWindow()

    /**
     * Read on each use, so every popup attaches to whichever activity App reports at that moment.
     */
    private val activity: Activity
        get() = App.currentActivity!!

    //从底部弹出
    private fun showBottom(layout: Int): View {
        val view = LayoutInflater.from(activity).inflate(layout, null, false)
        // Dismissing first makes a new sheet replace the one on screen instead of stacking over
        // it; because popupWindow is public, this also closes a window that a page stored there.
        popupWindow.dismiss()
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        view.findViewById<View>(R.id.tv_pop_cancel)!!.setOnClickListener { popupWindow.dismiss() }
        popupWindow.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        return view
    }

    /**
     * 分享：0 微信好友，1 朋友圈，2 QQ空间，3 QQ好友
     */
    fun sharePop(function: (Int) -> Unit) {
        val view = showBottom(R.layout.pop_share)
        // The array order fixes the index passed back: tapping tv_share_qq reports 3.
        arrayOf(R.id.tv_share_wx, R.id.tv_share_pyq, R.id.tv_share_qzone, R.id.tv_share_qq)
            .forEachIndexed { index, id ->
                view.findViewById<View>(id)!!.setOnClickListener {
                    popupWindow.dismiss()
                    function.invoke(index)
                }
            }
    }

    /**
     * 拍照或相册，回调点击的 view id（R.id.tv_camera / R.id.tv_select_pic）
     */
    fun selectPicture(function: (Int) -> Unit) {
        val view = showBottom(R.layout.pop_select_picture)
        // Here the callback gets the view id itself, not a position, so callers compare it with
        // R.id.tv_camera or R.id.tv_select_pic.
        arrayOf(R.id.tv_camera, R.id.tv_select_pic).forEach { id ->
            view.findViewById<View>(id)!!.setOnClickListener {
                popupWindow.dismiss()
                function.invoke(id)
            }
        }
    }

    /**
     * The negative button has no listener and only closes the dialog; function runs only from the
     * positive button, whose label is sure.
     */
    private fun sure(message: String, sure: String, function: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton(sure) { _, _ -> function.invoke() }
            .show()
    }

    //还未认证学生身份
    fun showVerify(function: () -> Unit) {
        sure("认证学生身份后才可以发布、评论和提及，是否去认证？", "去认证", function)
    }

    //退出编辑
    fun showPublishBackSure(function: () -> Unit) {
        sure("退出后编辑的内容将不会保存，确定退出吗？", "退出", function)
    }

    //删除聊天消息
    fun deleteChartItem(function: () -> Unit) {
        sure("确定删除这条消息吗？", "删除", function)
    }

    //树洞昵称
    fun showEditTreeUserName(function: (String) -> Unit) {
        val editText = EditText(activity)
        editText.hint = "请输入昵称"
        AlertDialog.Builder(activity)
            .setTitle("修改昵称")
            .setView(editText)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val name = editText.text.toString().trim()
                // A blank or whitespace-only name is dropped without a callback, and the dialog
                // still closes.
                if (name.isNotEmpty()) {
                    function.invoke(name)
                }
            }
            .show()
    }

    //从列表中选一项，回调选中的下标
    fun selectChartToMe(items: ArrayList<String>, function: (Int) -> Unit) {
        AlertDialog.Builder(activity)
            .setItems(items.toTypedArray()) { _, which -> function.invoke(which) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun menu(view: View, menuRes: Int, function: (MenuItem) -> Unit): PopupMenu {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.menuInflater.inflate(menuRes, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            function.invoke(it)
            true
        }
        return popupMenu
    }

    /**
     * type 0：编辑、删除（我的发布）；1：取消收藏（我的收藏）；2：反馈、分享（帖子详情）
     */
    fun showEditAndDelete(view: View, type: Int, function: (MenuItem) -> Unit) {
        // Any type other than 1 or 2, including 0, falls back to the edit and delete menu.
        menu(
            view, when (type) {
                1 -> R.menu.menu_cancel_collect
                2 -> R.menu.menu_post_more
                else -> R.menu.menu_edit_delete
            }, function
        ).show()
    }

    fun showDeleteComment(view: View, function: () -> Unit) {
        menu(view, R.menu.menu_delete) { function.invoke() }.show()
    }

    //聊天：屏蔽（已屏蔽时为取消屏蔽）、举报
    fun showChartPop(isrefuse: Int, view: View, function: (MenuItem) -> Unit) {
        val popupMenu = menu(view, R.menu.menu_chart, function)
        // Only the value 1 changes the title; any other value keeps the title from the menu
        // resource.
        if (isrefuse == 1) {
            popupMenu.menu.findItem(R.id.chart_pingbi).title = "取消屏蔽"
        }
        popupMenu.show()
    }

    //弹出框是否盖住状态栏
    fun fitPopupWindowOverStatusBar(popupWindow: PopupWindow, needFullScreen: Boolean) {
        // From Android 10 on, the public setter is used. Earlier versions set the private
        // mLayoutInScreen field by reflection, and a failure there is only printed, leaving the
        // window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupWindow.setIsLaidOutInScreen(needFullScreen)
        } else {
            try {
                val field = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
                field.isAccessible = true
                field.set(popupWindow, needFullScreen)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
