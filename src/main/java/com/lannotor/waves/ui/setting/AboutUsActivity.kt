/*
 * Screen that styles the status bar, fetches configuration through FeedBackViewModel.aboutUs and
 * copies its config_list fields into text views; tapping fl closes it.
 */
package com.lannotor.waves.ui.setting

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.ConfigEntity
import com.lannotor.waves.net.BaseResponse
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity:BaseActivity(){
    override fun setContentView()=R.layout.activity_about_us

    // Clears earlier ImmersionBar settings, colours the status bar with c_3bb0ff and lets the
    // library choose dark or light icons; navigation bar and keyboard handling stay off.
    override fun initBar() {
        ImmersionBar.with(this)
                .reset()
                .autoStatusBarDarkModeEnable(true)
                .statusBarColor(R.color.c_3bb0ff)
                .navigationBarEnable(false)
                .keyboardEnable(false)
                .init()
    }
    lateinit var feedBackViewModel: FeedBackViewModel


    override fun init() {
        // NewInstanceFactory just constructs the model, so it is not kept in this activity's
        // ViewModelStore and a new one is made each time init runs.
        feedBackViewModel=ViewModelProvider.NewInstanceFactory().create(FeedBackViewModel::class.java)

        feedBackViewModel.aboutUs().observe(this,object : Observer<BaseResponse<ConfigEntity>> {
            override fun onChanged(response: BaseResponse<ConfigEntity>) {
                // Every label except the version is filled from this one config_list object.
                val info=response.data.config_list
                tv_name.text= info.name
                t2.text=info.about_intro
                t4.text=info.about_service
                t6.text=info.about_user
                t8.text=info.about_private
                tv_tel.text=info.about_tel
                tv_mobile.text=info.about_mobile
                tv_fax.text=info.about_fax
                tv_email.text=info.about_email
                tv_address.text=info.about_address
                // The version label is a fixed string, not read from the response.
                tv_version.text="版本:1.0"
            }

        })
    }

    override fun setListener() {
        super.setListener()
        fl.setOnClickListener {
            finish()
        }
    }
}
