/*
 * Holds one page of messages between two users: paging fields plus a list of Data items with
 * sender, receiver, content, size and type.
 */
package com.lannotor.waves.entity

data class ChartHistoryEntity(
    val messge_list: MessgeList
){
    class MessgeList(
        val current_page: Int,
        val data: List<Data>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    ){
        /**
         * Only isPlay and id are var, so an item can change in place, such as toggling isPlay,
         * while every other field stays fixed.
         */
        class Data(
            //是否播放
            var isPlay:Boolean=false,
            val avatar: String,
            val content: String,
            //时间戳
            val createtime: Int,
            val createtime_text: String,
            //大小
            val filesize: Int,
            val from_user_id: Int,
            var id: String,
            val nickname: String,
            val second: String,
            val to_user_id: Int,
            //消息类型
            val type: Int
        )
    }
}
