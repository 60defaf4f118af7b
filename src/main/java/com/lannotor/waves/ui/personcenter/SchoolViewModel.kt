/*
 * Gives screens LiveData for the school list, school search, tec, confirm and verification detail
 * requests. Each method passes its arguments straight to NetApi.api() and returns that result, and
 * the class keeps no state.
 */
package com.lannotor.waves.ui.personcenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.SchoolEntity
import com.lannotor.waves.entity.StudentVerfityDetailEntity
import com.lannotor.waves.entity.TecEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

class SchoolViewModel : ViewModel(){
    /**
     * SchoolListActivity relies on these empty-string defaults by calling this with no arguments.
     */
    fun schoolListInfo(cityId:String ="",name:String ="",recommend:String =""): LiveData<BaseResponse<SchoolEntity>> {
        return NetApi.api().schoolListInfo(cityId,name,recommend)
    }
    fun searchschoolListInfo(posts_name:String): LiveData<BaseResponse<SchoolEntity>> {
        return NetApi.api().searchschoolListInfo(posts_name)
    }
    fun tec(id:Int, name:String =""): LiveData<BaseResponse<TecEntity>> {
        return NetApi.api().tec(id,name)
    }


    fun confirm(name:String, school_id:Int, major:String,no:String): LiveData<BaseResponse<Any>> {
        return NetApi.api().confirm(name, school_id, major,no)
    }
    /**
     * This is the only method whose name differs from the NetApi call it forwards to.
     */
    fun detail(): LiveData<BaseResponse<StudentVerfityDetailEntity>> {
        return NetApi.api().schoolVerifyDetail()
    }

}
