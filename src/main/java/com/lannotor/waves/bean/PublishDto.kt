package com.lannotor.waves.bean

import java.util.ArrayList

/**
 * Only covers and isvote have defaults; vote_list accepts elements of any type.
 */
class PublishDto(
    var id: String,
    var name: String,// 标题
    var content: ArrayList<ImageAndTextBean>,// 内容
    var covers :String="",//封面
    var type :Int ,
    var category_id_1 :String,
    var category_id_2 :String,
    var school_id :String,//学校id
    var continent_id :String, //洲
    var country_id :String,//国家
    var city_id :String,//城市
    var isvote :Int=0, // 是否投票
    var vote_list: ArrayList<Any>//投票选项

)
