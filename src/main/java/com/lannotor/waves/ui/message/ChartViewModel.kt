/*
 * Gives chat and notice screens one call per server request: each method passes its arguments
 * straight to the NetApi service and returns the LiveData that call gives back. The view model
 * keeps no state and caches nothing, so every call starts a new request and the caller observes
 * the returned LiveData for the response. Only notice adds a value of its own, the hidden ids
 * taken from AdsUtils.
 */
package com.lannotor.waves.ui.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.ChartHistoryEntity
import com.lannotor.waves.entity.CheckState
import com.lannotor.waves.entity.JoinRoomEntity
import com.lannotor.waves.entity.NoticeIndexEntity
import com.lannotor.waves.entity.SendMessageEntity
import com.lannotor.waves.entity.SystemNoticeEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi
import com.lannotor.waves.utils.AdsUtils

class ChartViewModel : ViewModel() {
    /**
     * The page argument selects which slice of the history with to_user_id is fetched.
     */
    fun chartHistory(
        to_user_id: String,
        page: Int
    ): LiveData<BaseResponse<ChartHistoryEntity>> {
        return NetApi.api().chartHistory(to_user_id, page)
    }

    fun joinRoom(to_user_id: String): LiveData<BaseResponse<JoinRoomEntity>> {
        return NetApi.api().joinRoom(to_user_id)
    }
    fun exitRoom(roomId: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().exitRoom(roomId)
    }

    fun sendMessage(
        to_user_id: String,
        content: String,
        type: Int,
        second: String,
        filesize: String
    ): LiveData<BaseResponse<SendMessageEntity>> {
        // The arguments go on in the order to_user_id, content, type, second, filesize, and the
        // service must take them in that same order.
        return NetApi.api().sendMessage(to_user_id, content, type,second,filesize)
    }

    fun notice(page: Int): LiveData<BaseResponse<NoticeIndexEntity>> {
        // The current hidden ids are read at call time, so every notice page request carries
        // whatever AdsUtils holds at that moment.
        return NetApi.api().notice(page,AdsUtils.getHideIds())
    }

    fun concern(concern_user_id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().concern(concern_user_id)
    }

    fun delete(type: String, id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().delete(type, id)
    }

    fun sysemNoticeList(): LiveData<BaseResponse<SystemNoticeEntity>> {
        return NetApi.api().sysemNoticeList()
    }


    fun deleteRoom(id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().deleteRoom(id)
    }
    /**
     * The id may be null and is handed on unchanged, so this method does not check it.
     */
    fun deleteCharItem(id: Int?): LiveData<BaseResponse<Any>> {
        return NetApi.api().deleteCharItem(id)
    }
    fun refuse(toUserId: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().refuse(toUserId)
    }


    fun unrefuse(toUserId: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().unrefuse(toUserId)
    }
    /**
     * The result arrives as a CheckState wrapped in BaseResponse for the given toUserId.
     */
    fun checkSend(toUserId: String): LiveData<BaseResponse<CheckState>>{
        return NetApi.api().checkSend(toUserId)
    }

}
