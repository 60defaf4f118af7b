/*
 * View model with a single call that passes AdsUtils.getHideIds to NetApi's initSearchInfo and
 * returns its response as LiveData.
 */
package com.lannotor.waves.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.SearchHotEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi
import com.lannotor.waves.utils.AdsUtils

class SearchViewModel: ViewModel() {


    fun initSearchInfo(): LiveData<BaseResponse<SearchHotEntity>> {
        return NetApi.api().initSearchInfo(AdsUtils.getHideIds())
    }
}
