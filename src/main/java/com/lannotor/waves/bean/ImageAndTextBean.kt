package com.lannotor.waves.bean

/**
 * Only vote has a default, -1; text and image must be supplied.
 */
class ImageAndTextBean(
    var text: String,//文字
    var image: String,//图片
    var vote :Int =-1// 投票
)
