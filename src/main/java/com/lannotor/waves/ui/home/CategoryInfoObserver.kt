/*
 * Appends the fetched categories after the school group. If a location pick set isPopClick, it
 * clears the flag and posts publishHome so the open pop can refresh; otherwise it opens the pop.
 */
package com.lannotor.waves.ui.home

import androidx.lifecycle.Observer
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse

class CategoryInfoObserver(private val parent: CategoryDataObserver) : Observer<BaseResponse<CategoryEntity>> {
    override fun onChanged(response: BaseResponse<CategoryEntity>) = with(parent.fragment) {
        categoryData.addAll(response.data.category_list)
        if (isPopClick) {
            isPopClick = false
            WaveViewModelManager.publishHome.postValue(true)
        } else {
            showPubLishPop()
        }
    }
}
