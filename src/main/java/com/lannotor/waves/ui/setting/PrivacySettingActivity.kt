/*
 * Shows the user's privacy options as three on/off switches and a choice of who may message them,
 * and sends each change to the server. init asks FeedBackViewModel for the current settings and
 * fills the views once they arrive, keeping the result in userinfo. The switch handlers in
 * setListener read and flip that same userinfo, so they stay inactive until the first load has
 * filled it. Every change goes through changeInfo, which posts a path and value and ignores the
 * response.
 */
package com.lannotor.waves.ui.setting

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.PrivateInfoEntity
import com.lannotor.waves.utils.PopUtils
import kotlinx.android.synthetic.main.activity_privacy_setting.*

class PrivacySettingActivity : BaseActivity() {
    lateinit var feedBackViewModel: FeedBackViewModel
    // Labels for message_receive, whose value is used directly as an index, so 0, 1 and 2 pick the
    // first, second and third label.
    var chartPeopleDatas = arrayListOf("关闭", "所有人", "仅好友")
    // Set only by the privateInfo observer, then changed in place by the toggle handlers so the
    // next tap sends the opposite value.
    lateinit var userinfo:PrivateInfoEntity

    override fun init() {
        feedBackViewModel = ViewModelProvider.NewInstanceFactory().create(
            FeedBackViewModel::class.java
        )
        feedBackViewModel.privateInfo().observe(this,
            Observer {
                // A failed request leaves the switches as they are.
                userinfo = it.data ?: return@Observer
                // A message_receive outside 0..2 would throw here; a null one throws at the !!
                // check.
                t_persion.text = chartPeopleDatas[userinfo.message_receive!!]
                iv_switch.setImageResource(
                    if (userinfo.post_show == 1) R.mipmap.switch_open else R.mipmap.switch_close
                )
                switch_check_my.setImageResource(
                    if (userinfo.comment_show == 1) R.mipmap.switch_open else R.mipmap.switch_close
                )
                switch_not_friend.setImageResource(
                    if (userinfo.message_limit == 1) R.mipmap.switch_open else R.mipmap.switch_close
                )
            })
    }

    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // The toggle handlers do nothing until privateInfo has delivered userinfo.
        iv_switch.setOnClickListener {
            if (!::userinfo.isInitialized) return@setOnClickListener
            // The value sent is the new state, worked out before the local flip, e.g. post_show 0
            // sends "1" and then becomes 1 with the open image.
            changeInfo("api/user/postShow",if (userinfo.post_show == 0) "1" else "0")
            if (userinfo.post_show == 0) {
                userinfo.post_show = 1
                iv_switch.setImageResource(R.mipmap.switch_open)
            } else {
                userinfo.post_show = 0
                iv_switch.setImageResource(R.mipmap.switch_close)
            }
        }
        switch_check_my.setOnClickListener {
            if (!::userinfo.isInitialized) return@setOnClickListener
            // Same pattern as the post switch, for comment_show.
            changeInfo("api/user/commentShow",if (userinfo.comment_show == 0) "1" else "0")
            if (userinfo.comment_show == 0) {
                userinfo.comment_show = 1
                switch_check_my.setImageResource(R.mipmap.switch_open)
            } else {
                userinfo.comment_show = 0
                switch_check_my.setImageResource(R.mipmap.switch_close)
            }
        }
        switch_not_friend.setOnClickListener {
            if (!::userinfo.isInitialized) return@setOnClickListener
            // Same pattern again, for message_limit.
            changeInfo("api/user/messageLimit",if (userinfo.message_limit == 0) "1" else "0")
            if (userinfo.message_limit == 0) {
                userinfo.message_limit = 1
                switch_not_friend.setImageResource(R.mipmap.switch_open)
            } else {
                userinfo.message_limit = 0
                switch_not_friend.setImageResource(R.mipmap.switch_close)
            }
        }
        t1.setOnClickListener {
            // The callback gets the chosen index, which is shown and sent as text, e.g. picking
            // the third label sends "2".
            PopUtils.selectChartToMe(chartPeopleDatas) {
                t_persion.text = chartPeopleDatas[it]
                changeInfo("api/user/messageReceive",it.toString())
            }
        }

    }

    // Each call creates a new request and adds its own observer, tied to this activity's
    // lifecycle.
    private fun changeInfo(url:String,type:String) {
        // The response is not used; the UI is updated optimistically by the caller
        feedBackViewModel.setPrivateInfo(url,type).observe(this,
            Observer {
            })
    }

    override fun setContentView() = R.layout.activity_privacy_setting


}
