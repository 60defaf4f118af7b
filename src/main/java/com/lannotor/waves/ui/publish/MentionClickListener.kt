/*
 * Handles the mention button on the post detail screen: a logged-out user is sent to login, a user
 * whose stored school id is "0" must first pass the verification popup, and anyone else goes
 * straight to the person picker, started for result with request code 1.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.lannotor.waves.App
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils

class MentionClickListener(private val activity: PostDetailActivity) : View.OnClickListener{
    override fun onClick(view: View) {
        if (!UserInfoManager.hasLogin()) {
            App.list.add(activity)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        val id = SPUtils.getInstance().getString(WavesConstant.SCHOOLID).toString()
        if (id == null || "0".equals(id)){
            PopUtils.showVerify {
                UserInfoManager.verifySchool().observe(activity, Observer {
                    // A verification result of 0 stops here; any other value, null included, opens
                    // the picker.
                    if (it != null && it == 0)
                        return@Observer
                    activity.startActivityForResult(Intent(activity, SelectDiscussPersonActivity::class.java),1)
                })
            }
        }else{
            activity.startActivityForResult(Intent(activity, SelectDiscussPersonActivity::class.java),1)
        }
    }
}
