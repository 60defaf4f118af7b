/*
 * Holds a name, a type and a sort, both defaulting to 1, plus a required list of option strings.
 */
package com.lannotor.waves.bean

import java.util.ArrayList

data class TouPiaoDto(
    var name :String="",//名称
    var type :Int=1,
    var option :ArrayList<String>, // 内容
    var sort: Int = 1//默认值为1
)
