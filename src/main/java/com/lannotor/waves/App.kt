/*
 * Sets up process-wide state when the app starts. It initializes the chat UI kit, prunes
 * yesterday's ad record and seeds today's, tracks the foreground activity, listens for screen
 * on/off broadcasts, and initializes crash reporting and the QQ and WeChat SDKs. If a user is
 * logged in it also opens the chat websocket, and it installs the image loader used by rich text
 * views. The companion object holds the shared static fields that these steps fill in and other
 * code reads.
 */
package com.lannotor.waves

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lannotor.waves.manager.ScreenOnOffReceiver
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.socket.JWebSocketClient
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.TransformationScale
import com.lannotor.waves.widget.xrichtext.XRichText
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs
import com.tencent.tauth.Tencent
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class App : Application() {

    companion object {
        lateinit var api: IWXAPI
        var client: JWebSocketClient? = null
        var context: Context? = null
        var mTencent: Tencent? =null
        var currentActivity: Activity?=null
        var APP_ID: String = "YOUR_WECHAT_APP_ID"
        var APP_SECRET: String = "YOUR_WECHAT_APP_SECRET"

        /**
         * The same pattern builds both today's key and yesterday's key for the ad records in
         * SPUtils, so the two stay comparable.
         */
        var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMDD")
        var list = ArrayList<Activity>()
        /**
         * Computed once when the companion is first loaded, so it keeps the launch-day value for
         * the whole process, even after midnight.
         */
        var currentDate = simpleDateFormat.format(Date())
        var tokenRefresh:Boolean=true
        //省
        var province:String=""
        //市
        var city:String=""
        //id
        var cityId:String="1"
     //当前位置地址
        var nowprovince:String=""
     //当前位置地址
        var nowcity:String=""
    }

    /**
     * Only onActivityStarted and onActivityResumed write currentActivity, so it holds the last
     * activity that was started or resumed; the other callbacks leave it unchanged.
     */
    var callback: ActivityLifecycleCallbacks = object :
        ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun onCreate() {
        super.onCreate()
        TUIKit.init(this, -1, TUIKitConfigs.getConfigs())
        context = this@App

        addAdsInfo()

        registerActivityLifecycleCallbacks(callback)
        val filter = IntentFilter()
        //注册广播 屏幕点亮或熄灭时发出的广播
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        val receiver: BroadcastReceiver = ScreenOnOffReceiver()
        // Registered on the application itself, so the receiver gets screen broadcasts for as long
        // as the process lives.
        registerReceiver(receiver, filter)

        registerThird()
        // 已登录时启动即连接聊天长连接（登录时另行连接）
        if (UserInfoManager.hasLogin()) client = JWebSocketClient(URI.create(WavesConstant.WSBASEURL)).apply { connect() }

        //在此处调用图片缓存接口
        XRichText.getInstance().setImageLoader { imagePath, imageView, imageHeight ->
                Log.e("---", "imageHeight: $imageHeight")
                // For remote URLs the bitmap is fetched once first, and the visible loads start
                // only in onResourceReady, which runs on success. If that fetch fails, this branch
                // sets no placeholder or error image.
                if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                    Glide.with(applicationContext).asBitmap().load(imagePath).dontAnimate()
                        .into(object : SimpleTarget<Bitmap?>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                Glide.with(applicationContext).asBitmap().load(imagePath)
                                    .into(TransformationScale(imageView))
                                // A positive imageHeight overrides the scaled load with a
                                // fixed-height, center-cropped one. For example, 300 gives a
                                // full-width view 300 px tall with a 10 px bottom margin.
                                if (imageHeight > 0) {
                                    val params = RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        imageHeight
                                    )
                                    params.bottomMargin = 10
                                    imageView.layoutParams = params
                                    Glide.with(applicationContext).asBitmap().load(imagePath)
                                        .centerCrop().into(
                                            imageView
                                        )
                                }
                            }
                        })
                } else {
                    // Non-http paths get default_pic as placeholder and error image. A fixed
                    // height applies only when imageHeight is positive; otherwise the image is
                    // scaled through TransformationScale.
                    if (imageHeight > 0) {
                        val params = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            imageHeight
                        )
                        params.bottomMargin = 10
                        imageView.layoutParams = params
                        Glide.with(applicationContext).asBitmap()
                            .load(imagePath).centerCrop().placeholder(R.mipmap.default_pic)
                            .error(R.mipmap.default_pic).into(
                                imageView
                            )
                    } else {
                        Glide.with(applicationContext).asBitmap().load(imagePath)
                            .placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic)
                            .into(TransformationScale(imageView))
                    }
                }
        }
    }

    /**
     * Must run before anything reads api, because it is lateinit; onCreate calls it before the
     * websocket and image loader are set up. The WeChat API is created and then registered with
     * the same APP_ID.
     */
    private fun registerThird(){
        CrashReport.initCrashReport(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            true
        )

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)
        api = WXAPIFactory.createWXAPI(this, App.APP_ID, true)

        api.registerApp(App.APP_ID)
    }

    /**
     * Yesterday's key comes from subtracting one day with Calendar and formatting the result with
     * simpleDateFormat; that entry is then removed. Today's key is seeded with an empty string
     * only when it is absent. An existing entry for today keeps its value, so clicks recorded
     * earlier the same day survive a restart.
     */
    private fun addAdsInfo() {
        val dateTime = Calendar.getInstance()
        dateTime.add(Calendar.DATE, -1)
        //清除 昨天已经点击过的广告标题
        SPUtils.getInstance()
            .remove(simpleDateFormat.format(dateTime.time))
        //如果 当前没有 新的广告记录 就将它置空
        val current = SPUtils.getInstance().all.entries.filter { it.key == currentDate }.toList()
        // The filter over all entries matches only the exact currentDate key, so an empty result
        // means today has no record yet.
        if (current.isEmpty()) {
            SPUtils.getInstance().put(currentDate, "")
        }
        Log.i("sputils", SPUtils.getInstance().getString(currentDate).toString())
    }

}
