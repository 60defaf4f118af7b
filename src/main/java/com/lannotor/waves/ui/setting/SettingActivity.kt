/*
 * Settings menu that opens the about, feedback, privacy and account screens, shows the cache size
 * and logs the user out. init creates the FeedBackViewModel used by logout and shows the current
 * cache size. Clearing the cache recomputes the size straight away so the label matches. Logout
 * waits for the server reply before it closes the socket, blanks the stored user id and token,
 * signals UserInfoManager and closes the screen.
 */
package com.lannotor.waves.ui.setting

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.ClearUtil
import com.lannotor.waves.utils.SPUtils
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    lateinit var feedBackViewModel:FeedBackViewModel
    override fun init() {
        feedBackViewModel = ViewModelProvider.NewInstanceFactory().create(
            FeedBackViewModel::class.java
        )
        // ClearUtil returns display-ready text that goes straight into the label.
        tv_cache.text = ClearUtil.getTotalCacheSize(this)
    }

    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_logout.setOnClickListener {
            finish()
        }
        t3.setOnClickListener {
            ClearUtil.clearAllCache(this)
            tv_cache.text = ClearUtil.getTotalCacheSize(this)
        }
        t1.setOnClickListener {
            startActivity(Intent(this,AboutUsActivity::class.java))
        }
        t2.setOnClickListener {
            startActivity(Intent(this,FeedbackActivity::class.java))
        }
        t4.setOnClickListener {
            startActivity(Intent(this,PrivacySettingActivity::class.java))
        }
        t5.setOnClickListener {
            startActivity(Intent(this,ModifyActivity::class.java))
        }
        // A view keeps only one click listener, so this one replaces the finish-only listener set
        // above, and a logout tap runs this request.
        tv_logout.setOnClickListener {
            feedBackViewModel.logout().observe(this,Observer{

                // Close the socket off the main thread
                Thread{
                    App.client?.closeBlocking()
                }.start()
                // The id and token are overwritten with empty strings rather than removed.
                SPUtils.getInstance().put(WavesConstant.USERID,"")
                SPUtils.getInstance().put(WavesConstant.TOKEN,"")
                // postValue is used, so observers of jumpInfo get 0 on the main thread after this
                // callback returns.
                UserInfoManager.jumpInfo.postValue(0)
                finish()

            })
        }
    }

    override fun setContentView() = R.layout.activity_setting
}
