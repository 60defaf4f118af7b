/*
 * Hands the paged activity request from NetApi to NewActiveActivity as LiveData, which it observes
 * for each page.
 */
package com.lannotor.waves.ui.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.NewActiveEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

class NewActiveViewModel: ViewModel() {
    fun newActive(page:Int): LiveData<BaseResponse<NewActiveEntity>> = NetApi.api().newActive(page)
}
