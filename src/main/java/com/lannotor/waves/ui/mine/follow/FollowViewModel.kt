/*
 * Forwards each request straight to the call of the same name on NetApi.api() and returns that
 * LiveData unchanged. Callers observe the result and check BaseResponse.code themselves. The class
 * keeps no fields, so nothing is cached between calls. FollowTuijianFragment calls recommend,
 * concern and unconcern.
 */
package com.lannotor.waves.ui.mine.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.entity.JoinRoomEntity
import com.lannotor.waves.entity.RecommendListEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

class FollowViewModel : ViewModel() {
    //获取粉丝列表和关注列表
    fun fansList(nickname: String, type: Int, page: Int): LiveData<BaseResponse<FansAndFollowEntity>> {
        return NetApi.api().fansList(nickname, type, page)
    }

    //推荐列表
    fun recommend(nickname: String, page: Int): LiveData<BaseResponse<RecommendListEntity>> {
        return NetApi.api().recommend(nickname, page)
    }
    //关注用户
    fun concern(concern_user_id:String):LiveData<BaseResponse<Any>>{
        return NetApi.api().concern(concern_user_id)
    }
    //取消关注
    fun unconcern(concern_user_id: String):LiveData<BaseResponse<Any>>{
        return NetApi.api().unconcern(concern_user_id)
    }
    //进入房间      用户id
    fun joinRoom(to_user_id:String): LiveData<BaseResponse<JoinRoomEntity>> {
        return NetApi.api().joinRoom(to_user_id)
    }
}
