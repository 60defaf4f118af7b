/*
 * Wraps one comment record with a view-type code that a multi-type list adapter reads to choose
 * the row layout.
 */
package com.lannotor.waves.ui.mine

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannotor.waves.entity.MyCommentEntity

class MyNewCommentEntity(
    var type: Int,
    var datas: MyCommentEntity.CommentList.Data
) : MultiItemEntity {
    companion object{
        var LEFTTEXTRIGHTPIC =0
        var THREE =1
        var ALLTEXT =2
        var BANNER =3
        var ZHONGJIE =4
    }
    /**
     * Returns the stored type unchanged. The companion codes run from 0 to 4.
     */
    override fun getItemType(): Int {
        return type
    }
}
