/*
 * Data class that pairs a name with an Int icon and compares instances by both values.
 */
package com.lannotor.waves.bean

data class ShareBean(var name:String,var icon:Int)
