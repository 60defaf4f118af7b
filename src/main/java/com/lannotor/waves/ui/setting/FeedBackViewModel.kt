/*
 * Groups settings requests, each forwarding its arguments to the matching NetApi call and
 * returning the result unchanged. opinionSubmit alone returns a Retrofit Call, which sends nothing
 * until the caller enqueues or executes it; the other four return LiveData for observing.
 */
package com.lannotor.waves.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.ConfigEntity
import com.lannotor.waves.entity.PrivateInfoEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi
import retrofit2.Call

class FeedBackViewModel : ViewModel() {


    fun opinionSubmit(mobile: String, content: String, images: String): Call<BaseResponse<Any>> {
        return NetApi.api().opinionSubmit(mobile, content, images)
    }


    fun setPrivateInfo(url: String, type: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().setPrivateInfo(url, type)
    }

    fun privateInfo(): LiveData<BaseResponse<PrivateInfoEntity>> {
        return NetApi.api().privateInfo()
    }

    fun logout(): LiveData<BaseResponse<Any>> {
        return NetApi.api().logout()
    }

    fun aboutUs(): LiveData<BaseResponse<ConfigEntity>> {
        return NetApi.api().aboutUs()
    }

}
