/*
 * Receives WeChat SDK callbacks, which onCreate routes to this activity through handleIntent. A
 * share result just closes the activity. Any other response is treated as a login authorization:
 * its code is exchanged for an access token over HTTP, and the returned openid is posted to a
 * shared LiveData for observers elsewhere. Each handled path ends in finish.
 */
package com.lannotor.waves.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lannotor.waves.App
import com.lannotor.waves.entity.WxEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.RetrofitClient
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this activity as the handler sends the parsed request or response to onReq or
        // onResp.
        App.api.handleIntent(intent, this)
    }

    //sdk微信请求回调
    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(data: BaseResp?) {
        if (data is SendMessageToWX.Resp) {
            //分享结果
            finish()
        } else {
            //登录结果
            val authResp = data as SendAuth.Resp
            try {
                // The base host comes from the system property waves.wx, or the public WeChat API
                // host if it is unset. The app id, secret and authorization code are appended as
                // query parameters with grant_type set to authorization_code.
                val wxRes =
                System.getProperty("waves.wx", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=" +
                    App.APP_ID +
                    "&secret=" +
                    App.APP_SECRET +
                    "&code=" +
                    authResp.code +
                    "&grant_type=authorization_code"
                // The call runs asynchronously, so the activity closes only inside these
                // callbacks.
                RetrofitClient.serviceApi.openId(wxRes).enqueue(object : Callback<WxEntity> {
                    override fun onFailure(call: Call<WxEntity>, t: Throwable) {
                        finish()
                    }

                    override fun onResponse(call: Call<WxEntity>, response: Response<WxEntity>) {
                        // A response with an error status or an empty body posts null, so
                        // observers must handle a null openid.
                        WaveViewModelManager.wx.postValue(response.body()?.openid)
                        finish()
                    }

                })
            } catch (e: Exception) {
                // An exception while building or enqueuing the request closes the activity without
                // posting anything.
                finish()
            }
        }
    }
}
