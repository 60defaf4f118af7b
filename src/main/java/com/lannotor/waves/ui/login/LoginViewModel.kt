/*
 * Exposes the login and registration server calls to the screens. Every method passes its
 * arguments unchanged to the matching call on NetApi.api() and returns that call's LiveData, so
 * callers observe the response rather than receiving it directly. The view model keeps no state of
 * its own, so its methods can be called in any order.
 */
package com.lannotor.waves.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.entity.LoginEntity
import com.lannotor.waves.entity.RegisterEntity
import com.lannotor.waves.entity.ZoneCodeEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

class LoginViewModel : ViewModel() {

    fun area(level: Int, pid: Int, recommend: Int): LiveData<BaseResponse<AreaDataEntity>> {
        return NetApi.api().area( level, pid, recommend)
    }

    fun login(
        mobile: String, password: String, openid: String,mobile_prefix: Int
    ): LiveData<BaseResponse<LoginEntity>> {
        return NetApi.api().login(mobile, password, openid,mobile_prefix)
    }

    /**
     * Only the first five values are required. Location, openid and unionid default to empty
     * strings, and the prefix defaults to "86". Here the prefix is a String, while login and
     * mobileLogin take it as an Int.
     */
    fun register(
        avatar: String,
        mobile: String,
        nickname: String,
        intro: String,
        password: String,
        continent:String="",
        country:String="",
        city:String="",
        openid:String="",
        unionid:String="",
        mobile_prefix: String="86"
    ): LiveData<BaseResponse<RegisterEntity>> {
        return NetApi.api().register(
            avatar,
            mobile,
            nickname,
            intro,
            password,
            continent,
            country,
            city,
            openid,
            unionid,mobile_prefix
        )
    }

    /**
     * As in register, the prefix ext defaults to "86" and is passed on as a String.
     */
    fun sendSmsMessage(mobile: String, ext:String="86"): LiveData<BaseResponse<Any>> {
        return NetApi.api().sendSmsMessage(mobile,ext)
    }

    fun checkCode(mobile: String, captcha: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().checkCode(mobile, captcha)
    }

    fun changePass(newpassword: String, captcha: String, mobile: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().changePass(newpassword, captcha, mobile)
    }

    fun mobileLogin(mobile: String, captcha: String,mobile_prefix: Int): LiveData<BaseResponse<LoginEntity>> {
        return NetApi.api().mobileLogin(mobile, captcha,mobile_prefix)
    }

    fun zoneCode(): LiveData<BaseResponse<List<ZoneCodeEntity.Data>>> {
        return NetApi.api().zoneCode()
    }
}
