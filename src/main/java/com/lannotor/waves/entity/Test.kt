package com.lannotor.waves.entity

/**
 * posts_list is a plain class, so equals compares it by reference and two equal-looking pages
 * differ.
 */
data class Test(
    val posts_list: PostsList // 帖子列表
) {
    class PostsList(
        val current_page: Int, // 当前页码
        val data: List<Data>,
        val last_page: Int, // 总页数
        val per_page: Int, // 每页帖子数
        val total: Int // 总帖子数
    ) {
        /**
         * isbanner and islike are Int flags, not Boolean; like_user_ids packs every id into one
         * String.
         */
        class Data(
            val admin_id: Int, // 管理员ID
            val avatar: String, // 头像
            val browse_num: Int, // 浏览量
            val comment_num: Int, // 评论数
            val content: String, // 内容
            val covers: List<String>, // 封面图
            val createtime: Int, // 创建时间, 时间戳
            val createtime_text: String, // 创建时间,文本
            val id: Int, // id
            val image: String,
            val isbanner: Int, // 是否推荐
            val like_num: Int, // 点赞数
            val like_user_ids: String, // 点赞用户id
            val name: String, // 标题
            val nickname: String, // 昵称
            val order1: Int,
            val order2: Int, // 搜索排序
            val position: Int,
            val posts_id: Int, // 帖子id
            val status: Int, // 状态
            val updatetime: Int,
            val url: String,
            val user_id: Int, // 用户id
            val weigh: Int,
            val islike: Int // 是否点过赞
        )
    }
}
