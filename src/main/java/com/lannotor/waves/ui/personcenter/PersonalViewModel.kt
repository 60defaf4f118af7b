/*
 * Forwards each request to the matching NetApi.api() method and returns its result unchanged,
 * keeping no state of its own. Most methods return LiveData that the caller observes, as
 * OtherPersonalLunFragment does with myComment. changeGallery and changeHead instead return a
 * Retrofit Call, which sends nothing until the caller executes or enqueues it.
 */
package com.lannotor.waves.ui.personcenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lannotor.waves.entity.BannerListEntity
import com.lannotor.waves.entity.JoinRoomEntity
import com.lannotor.waves.entity.LocationEntity
import com.lannotor.waves.entity.MyCommentEntity
import com.lannotor.waves.entity.TaskEntity
import com.lannotor.waves.entity.UserInfoEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi
import com.lannotor.waves.utils.AdsUtils

import retrofit2.Call

class PersonalViewModel: ViewModel() {

    /**
     * get_service_tool defaults to the string "0" and is passed through as text, not as a number;
     * id may be null.
     */
    fun userInfo(
        id:String?,
        get_service_tool: String = "0"
    ): LiveData<BaseResponse<UserInfoEntity>>{
        return NetApi.api().userInfo(id,get_service_tool)
    }
    fun checkNickname(nickname:String): LiveData<BaseResponse<Any>> {
        return NetApi.api().checkNickname(nickname)
    }
    fun changeNickName(nickname: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().changeNickName(nickname)
    }
    fun changeintro(intro: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().changeintro(intro)
    }

    fun changeGallery(background: String): Call<BaseResponse<Any>> {
        return NetApi.api().changeGallery(background)
    }

    fun changeHead(avatar: String): Call<BaseResponse<Any>> {
        return NetApi.api().changeHead(avatar)
    }


    fun changeGender(s: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().changeGender(s)
    }
    fun changeBirthday(it: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().changeBirthday(it)
    }

    fun changeSchoolName(id: Int): LiveData<BaseResponse<Any>> {
        return NetApi.api().changeSchoolName(id)
    }

    fun changeMobile(
        mobile: String,
        captcha: String
    ): LiveData<BaseResponse<Any>> {
        return NetApi.api().changeMobile(mobile,captcha)

    }

    fun getTaskData(
        type:Int,
        page:Int,
        ): LiveData<BaseResponse<TaskEntity>> {
        return NetApi.api().getTaskData(type,page)

    }

    /**
     * Every call also sends banner_hide_ids from AdsUtils.getHideIds(), read at the moment of the
     * call. user_id and name default to empty strings, so a caller that passes only user_id and
     * page, like OtherPersonalLunFragment, sends an empty name.
     */
    fun myComment(
        user_id:String = "",
        name: String = "",
        page: Int,
    ): LiveData<BaseResponse<MyCommentEntity>> {
        return NetApi.api().myComment(user_id,name, page = page, banner_hide_ids = AdsUtils.getHideIds())
    }

    /**
     * type and limit both default to 1 when the caller passes only position.
     */
    fun bannerInfo(position: Int,
                   type: Int =1,
                   limit: Int = 1): LiveData<BaseResponse<BannerListEntity>> {
        return NetApi.api().bannerInfo(position,type, limit)
    }
    fun joinRoom(to_user_id: String):LiveData<BaseResponse<JoinRoomEntity>>{
        return NetApi.api().joinRoom(to_user_id)
    }

    /**
     * ext defaults to "86" unless the caller passes another value; both go to the API as strings.
     */
    fun sendSmsMessage(mobile: String, ext: String = "86"): LiveData<BaseResponse<Any>> {
        return NetApi.api().sendSmsMessage(mobile, ext)
    }

    fun checkCode(mobile: String, captcha: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().checkCode(mobile,captcha)
    }

    fun concern(concern_user_id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().concern(concern_user_id)
    }

    fun unconcern(concern_user_id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().unconcern(concern_user_id)
    }

    /**
     * A null id is handed on to the API call as is.
     */
    fun deleteComment(id: Int?): LiveData<BaseResponse<Any>> {
        return NetApi.api().deleteComment(id)
    }
    fun countryInfo(level: Int): LiveData<BaseResponse<LocationEntity>> {
        return NetApi.api().countryInfo(level)
    }

    fun bindWeChart(openId: String?): LiveData<BaseResponse<Any>> {
        return NetApi.api().bindWeChart(openId)
    }



}
