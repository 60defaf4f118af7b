package com.lannotor.waves.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.forum.ForumFragment
import com.lannotor.waves.ui.home.HomeFragment
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.message.MessageFragment
import com.lannotor.waves.ui.mine.MineFragment
import com.lannotor.waves.ui.search.SearchFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 主页：底部五个标签 首页 0、论坛 1、搜索 2、消息 3、我的 4
 */
class MainActivity : BaseActivity() {

    private val tabIds = intArrayOf(R.id.nav_home, R.id.nav_forum, R.id.nav_search, R.id.nav_message, R.id.nav_mine)

    private val fragments = arrayOfNulls<Fragment>(5)

    override fun setContentView(): Int = R.layout.activity_main

    override fun init() {
        nav_main.setOnNavigationItemSelectedListener {
            val index = tabIds.indexOf(it.itemId)
            // 消息、我的 需要登录：游客去登录页，从登录页返回时回到首页
            if (index >= 3 && !UserInfoManager.hasLogin()) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnNavigationItemSelectedListener false
            }
            showTab(index)
            true
        }
        WaveViewModelManager.homeSearchJump.observe(this, Observer { nav_main.selectedItemId = tabIds[it] })
        UserInfoManager.jumpInfo.observe(this, Observer { nav_main.selectedItemId = tabIds[it] })
        showTab(0)
    }

    private fun createTab(index: Int): Fragment = when (index) {
        0 -> HomeFragment()
        1 -> ForumFragment()
        2 -> SearchFragment()
        3 -> MessageFragment()
        else -> MineFragment()
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach { it?.let { transaction.hide(it) } }
        val fragment = fragments[index] ?: createTab(index).also {
            fragments[index] = it
            transaction.add(R.id.main_container, it)
        }
        transaction.show(fragment).commitNow()
    }
}
