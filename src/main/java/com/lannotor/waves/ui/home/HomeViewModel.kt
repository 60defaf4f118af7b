/*
 * Gives the home screen one method per backend request. Each method forwards its arguments to
 * NetApi.api() and returns the resulting LiveData of BaseResponse unchanged. The class holds no
 * fields, so nothing is cached here, and callers must observe the LiveData they get back.
 */
package com.lannotor.waves.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.entity.AreaIdEntity
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.CheckTokenEntity
import com.lannotor.waves.entity.ConfigEntity
import com.lannotor.waves.entity.SchoolEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

class HomeViewModel : ViewModel() {
    fun getAreaId(country: String, city: String): LiveData<BaseResponse<AreaIdEntity>> {
        return NetApi.api().getAreaId(country, city)
    }

    fun categoryInfo(): LiveData<BaseResponse<CategoryEntity>> {
        return NetApi.api().categoryInfo("")
    }

    /**
     * checkToken and refreshToken both answer with a CheckTokenEntity response, so one observer
     * type can handle either.
     */
    fun checkToken(): LiveData<BaseResponse<CheckTokenEntity>> {
        return NetApi.api().checkToken()
    }

    fun refreshToken(): LiveData<BaseResponse<CheckTokenEntity>> {
        return NetApi.api().refreshToken()
    }

    /**
     * All three filters default to empty strings, so callers can pass by name only the ones they
     * set.
     */
    fun schoolListInfo(
        city_id: String = "",
        name: String = "",
        recommend: String = ""
    ): LiveData<BaseResponse<SchoolEntity>> {
        return NetApi.api().schoolListInfo(city_id, name, recommend)
    }

    /**
     * level, pid and recommend are forwarded as given, with no check of their range.
     */
    fun area(
        level: Int,
        pid: Int,
        recommend: Int
    ): LiveData<BaseResponse<AreaDataEntity>> {
        return NetApi.api().area(level, pid, recommend)
    }

    fun areaRecommendHot(
        id: Int,
        recommend: Int
    ): LiveData<BaseResponse<AreaDataEntity>> {
        return NetApi.api().areaRecommendHot(id, recommend)
    }

    fun aboutUs(): LiveData<BaseResponse<ConfigEntity>> {
        return NetApi.api().aboutUs()
    }

    fun areaRecommend(recommend: Int): LiveData<BaseResponse<AreaDataEntity>> {
        return NetApi.api().areaRecommend(recommend)
    }
}
