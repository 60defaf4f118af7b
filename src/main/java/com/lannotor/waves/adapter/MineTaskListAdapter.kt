/*
 * Binds each task entry: Glide loads its image into iv_stu_v, and its name goes into tv_1 in the
 * colour Color.parseColor reads from font_color, which must be in a form it accepts, such as
 * "#FF8800".
 */
package com.lannotor.waves.adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.TaskList

class MineTaskListAdapter : BaseQuickAdapter<TaskList, BaseViewHolder>(R.layout.item_mine_task) {

    override fun convert(helper: BaseViewHolder?, item: TaskList?) {
        Glide.with(mContext).load(item?.image).into(helper?.getView<ImageView>(R.id.iv_stu_v)!!)
        helper?.setText(R.id.tv_1, item?.name)
        helper?.setTextColor(R.id.tv_1, Color.parseColor(item?.font_color))
    }
}
