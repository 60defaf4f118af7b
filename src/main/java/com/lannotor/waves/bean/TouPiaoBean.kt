/*
 * Holds a vote name, a vote type that defaults to 1 and a required list of option strings.
 */
package com.lannotor.waves.bean

import java.util.ArrayList

data class TouPiaoBean(
    var vote_name :String="",
    var vote_type :Int=1,
    var vote_option: ArrayList<String>// 内容
)
