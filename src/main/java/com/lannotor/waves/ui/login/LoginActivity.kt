/*
 * Hosts the login screens; pressing back leaves the whole flow by posting 0 to jumpInfo and
 * finishing every activity in App.list.
 */
package com.lannotor.waves.ui.login

import android.app.Activity
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.manager.UserInfoManager

class LoginActivity : BaseActivity() {
    override fun init() {
    }
    override fun onBackPressed() {
        super.onBackPressed()
        UserInfoManager.jumpInfo.postValue(0)
        for (item in App.list) {
            item.finish()
        }
        App.list.clear()
        finish()
    }

    override fun setContentView(): Int = R.layout.activity_login

}
