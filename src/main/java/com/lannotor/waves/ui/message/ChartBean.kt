package com.lannotor.waves.ui.message

/**@Package:com.lannotor.waves.ui.message @Description:聊天 */

data class ChartBean(var content: String, var type: Int = 1, var second: String = "0", var fileSize: String = "",
                     var to_user_id: String, var nickname: String, var avatar: String, var tmp_id: Long,
                     var user_id: String)
