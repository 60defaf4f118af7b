/*
 * Pairs a post with a layout type, so a multi-item adapter can choose the row layout from
 * getItemType.
 */
package com.lannotor.waves.ui.forum

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannotor.waves.entity.PostEntity

class ForumPostEntity(
  var type: Int,
  var datas: PostEntity.PostsList.DataX
) : MultiItemEntity {

  override fun getItemType() = type

  companion object {
    var LEFTTEXTRIGHTPIC = 0
    var THREE = 1
    var ALLTEXT = 2
    var BANNER = 3
    var ZHONGJIE = 4
  }
}
