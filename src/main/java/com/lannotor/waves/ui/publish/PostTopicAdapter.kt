/*
 * Adapter over String items that inflates item_post_topic rows; convert binds nothing, so rows
 * keep their layout defaults.
 */
package com.lannotor.waves.ui.publish

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R

class PostTopicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_post_topic) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
    }
}
