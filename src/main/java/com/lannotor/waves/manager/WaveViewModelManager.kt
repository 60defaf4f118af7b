/*
 * Holds process-wide MutableLiveData instances shared between screens, so one part of the app can
 * post a value and any observer elsewhere receives it. As fields of a singleton object they live
 * for the whole process, and a newly attached observer immediately gets the last value set.
 */
package com.lannotor.waves.manager

import androidx.lifecycle.MutableLiveData

import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.entity.School

object WaveViewModelManager {

    /**
     * Fields declared var can be reassigned; observers attached to the replaced instance would
     * then stop receiving values.
     */
    var wx = MutableLiveData<String>()

    var refreshForum = MutableLiveData<Boolean>()

    var formalForum = MutableLiveData<ArrayList<Any>>()

    var tiaosao = MutableLiveData<ArrayList<Any>>()

    //选择二级分类
    val publish = MutableLiveData<ArrayList<CategoryEntity.Category.SonCategory>>()

    val publishHome = MutableLiveData<Boolean>()

    val holeHead = MutableLiveData<String>()

    val selectPerson = MutableLiveData<FansAndFollowEntity.Datas.Data>()

    //图片
    var pictures = MutableLiveData<ArrayList<String>>()

    var schoolInfo = MutableLiveData<School>()

    var secondCategory = MutableLiveData<CategoryEntity.Category.SonCategory>()

    var messageListLiveData = MutableLiveData<String>()

    var messageCountLiveData = MutableLiveData<String>()

    var messageReceiveLiveData = MutableLiveData<String>()

    var messageSendResponse = MutableLiveData<String>()

    var homeSearchJump = MutableLiveData<Int>()


}
